// Stand-in for the kwai ad SDK's entry point KsAdSDK (com.kwad.sdk.api). init remembers the app id;
// loads fill the position ids registered for it in com.kwai.standin.AdNetworks under "kwai", any
// other id fails with onError. Videos play as placeholders over the given activity.
package com.kwad.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

import com.kwai.standin.AdNetworks;

import java.util.ArrayList;
import java.util.List;

public final class KsAdSDK {
    static final String NETWORK = "kwai";
    /** The SDK's code for a position id the app does not own. */
    static final int ERROR_SLOT = 40003;
    private static Context sContext;
    private static String sAppId;
    private static KsLoadManager sLoadManager;

    private KsAdSDK() {
    }

    public static synchronized boolean init(Context context, SdkConfig config) {
        sContext = context;
        sAppId = config.getAppId();
        sLoadManager = new Loader();
        AdNetworks.track(context);
        return true;
    }

    /** Throws while the SDK is not initialised. */
    public static synchronized KsLoadManager getLoadManager() {
        if (sLoadManager == null) {
            throw new IllegalStateException("KsAdSDK is not initialised");
        }
        return sLoadManager;
    }

    public static synchronized Context getContext() {
        return sContext;
    }

    public static String getSDKVersion() {
        return "3.3.5";
    }

    static synchronized boolean fills(long posId) {
        return AdNetworks.knows(NETWORK, sAppId, String.valueOf(posId));
    }

    private static class Loader implements KsLoadManager {
        @Override
        public void loadFullScreenVideoAd(final KsScene scene, final FullScreenVideoAdListener listener) {
            AdNetworks.answer(NETWORK, new Runnable() {
                @Override
                public void run() {
                    if (!fills(scene.getPosId())) {
                        listener.onError(ERROR_SLOT, "no ad for pos id " + scene.getPosId());
                        return;
                    }
                    List<KsFullScreenVideoAd> ads = new ArrayList<>();
                    ads.add(new Video());
                    listener.onFullScreenVideoAdLoad(ads);
                }
            });
        }

        @Override
        public void loadRewardVideoAd(final KsScene scene, final RewardVideoAdListener listener) {
            AdNetworks.answer(NETWORK, new Runnable() {
                @Override
                public void run() {
                    if (!fills(scene.getPosId())) {
                        listener.onError(ERROR_SLOT, "no ad for pos id " + scene.getPosId());
                        return;
                    }
                    List<KsRewardVideoAd> ads = new ArrayList<>();
                    ads.add(new Video());
                    listener.onRewardVideoAdLoad(ads);
                }
            });
        }
    }

    /** One placeholder video serving both ad kinds; each may be shown once. */
    private static class Video implements KsFullScreenVideoAd, KsRewardVideoAd {
        private FullScreenVideoAdInteractionListener fullListener;
        private RewardAdInteractionListener rewardListener;
        private boolean shown;

        @Override
        public boolean isAdEnable() {
            return !shown;
        }

        @Override
        public int getECPM() {
            // Always 0 in this stub, whereas the SDK reports the loaded ad's eCPM price.
            return 0;
        }

        @Override
        public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
            this.fullListener = listener;
        }

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            this.rewardListener = listener;
        }

        /**
         * The play config is ignored in this stub, whereas the SDK applies its playback options,
         * such as landscape orientation.
         */
        @Override
        public void showFullScreenVideoAd(Activity activity, KsVideoPlayConfig config) {
            play(activity, false);
        }

        @Override
        public void showRewardVideoAd(Activity activity, KsVideoPlayConfig config) {
            play(activity, true);
        }

        private void play(Activity activity, final boolean reward) {
            if (shown) {
                return;
            }
            shown = true;
            AdNetworks.playVideo(activity, Color.rgb(0xd8, 0x43, 0x15), reward ? "reward video" : "full screen video",
                    new AdNetworks.VideoEvents() {
                        @Override
                        public void shown() {
                            if (reward && rewardListener != null) {
                                rewardListener.onVideoPlayStart();
                            } else if (!reward && fullListener != null) {
                                fullListener.onVideoPlayStart();
                            }
                        }

                        @Override
                        public void clicked() {
                            if (reward && rewardListener != null) {
                                rewardListener.onAdClicked();
                            } else if (!reward && fullListener != null) {
                                fullListener.onAdClicked();
                            }
                        }

                        @Override
                        public void completed() {
                            if (reward && rewardListener != null) {
                                rewardListener.onRewardVerify();
                                rewardListener.onVideoPlayEnd();
                            } else if (!reward && fullListener != null) {
                                fullListener.onVideoPlayEnd();
                            }
                        }

                        @Override
                        public void skipped() {
                            if (!reward && fullListener != null) {
                                fullListener.onSkippedVideo();
                            }
                        }

                        @Override
                        public void closed() {
                            if (reward && rewardListener != null) {
                                rewardListener.onPageDismiss();
                            } else if (!reward && fullListener != null) {
                                fullListener.onPageDismiss();
                            }
                        }
                    });
        }
    }
}
