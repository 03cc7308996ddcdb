// Stand-in for the bytedance ad SDK's loader and ad objects (com.bytedance.sdk.openadsdk): loads
// answer on the main thread through the listener given, with a placeholder ad for a slot id
// registered for the app id (com.kwai.standin.AdNetworks, network "bytedance"), else onError.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.kwai.standin.AdNetworks;

import java.util.ArrayList;
import java.util.List;

/**
 * Each load passes its answer to AdNetworks.answer under TTAdSdk.NETWORK, and that answer first
 * checks the slot's code id against the app id through AdNetworks.knows, giving onError with
 * ERROR_SLOT for an unknown id before any ad is built. The ad objects take placeholder views from
 * AdNetworks and turn their first time on screen and taps on tagged parts into listener calls. The
 * videos run through AdNetworks.playVideo and pass each of its events on to the listener.
 * ExpressAd stops all listener calls once destroy has set its flag. Splash keeps the flag over, so
 * only the first of skip and time-over reaches the listener.
 */
class StandInAdNative implements TTAdNative {
    /** The SDK's code for a slot id the app does not own. */
    static final int ERROR_SLOT = 40006;
    static final String ERROR_SLOT_MSG = "code id is not known for this app";

    private final Context context;
    private final String appId;

    StandInAdNative(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    private boolean knows(AdSlot slot) {
        return AdNetworks.knows(TTAdSdk.NETWORK, appId, slot.getCodeId());
    }

    @Override
    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpressAd(adSlot, listener, false);
    }

    @Override
    public void loadInteractionExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpressAd(adSlot, listener, true);
    }

    private void loadExpressAd(final AdSlot adSlot, final NativeExpressAdListener listener,
            final boolean interaction) {
        AdNetworks.answer(TTAdSdk.NETWORK, new Runnable() {
            @Override
            public void run() {
                if (!knows(adSlot)) {
                    listener.onError(ERROR_SLOT, ERROR_SLOT_MSG);
                    return;
                }
                List<TTNativeExpressAd> ads = new ArrayList<>();
                ads.add(new ExpressAd(context, adSlot, interaction));
                listener.onNativeExpressAdLoad(ads);
            }
        });
    }

    @Override
    public void loadFullScreenVideoAd(final AdSlot adSlot, final FullScreenVideoAdListener listener) {
        AdNetworks.answer(TTAdSdk.NETWORK, new Runnable() {
            @Override
            public void run() {
                if (!knows(adSlot)) {
                    listener.onError(ERROR_SLOT, ERROR_SLOT_MSG);
                    return;
                }
                listener.onFullScreenVideoAdLoad(new FullScreenVideo());
                listener.onFullScreenVideoCached();
            }
        });
    }

    @Override
    public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
        AdNetworks.answer(TTAdSdk.NETWORK, new Runnable() {
            @Override
            public void run() {
                if (!knows(adSlot)) {
                    listener.onError(ERROR_SLOT, ERROR_SLOT_MSG);
                    return;
                }
                listener.onRewardVideoAdLoad(new RewardVideo());
                listener.onRewardVideoCached();
            }
        });
    }

    /** An answer slower than the timeout is replaced by onTimeout at the timeout. */
    @Override
    public void loadSplashAd(final AdSlot adSlot, final SplashAdListener listener, int timeout) {
        if (AdNetworks.latency(TTAdSdk.NETWORK) > timeout) {
            AdNetworks.later(new Runnable() {
                @Override
                public void run() {
                    listener.onTimeout();
                }
            }, timeout);
            return;
        }
        AdNetworks.answer(TTAdSdk.NETWORK, new Runnable() {
            @Override
            public void run() {
                if (!knows(adSlot)) {
                    listener.onError(ERROR_SLOT, ERROR_SLOT_MSG);
                    return;
                }
                listener.onSplashAdLoad(new Splash(context));
            }
        });
    }

    /** Banner (tap X = dislike) or interstitial (tap X = dismiss). */
    static class ExpressAd implements TTNativeExpressAd {
        private final View view;
        private final boolean interstitial;
        private final float width;
        private final float height;
        private TTNativeExpressAd.ExpressAdInteractionListener listener;
        private TTAdDislike.DislikeInteractionCallback dislike;
        private boolean destroyed;

        ExpressAd(Context context, AdSlot slot, boolean interstitial) {
            this.interstitial = interstitial;
            this.width = slot.getExpressViewAcceptedWidth();
            this.height = slot.getExpressViewAcceptedHeight();
            this.view = AdNetworks.placeholder(context,
                    interstitial ? Color.rgb(0xef, 0x6c, 0x00) : Color.rgb(0x15, 0x65, 0xc0),
                    interstitial ? "interstitial" : "banner", false);
            AdNetworks.onceOnScreen(view, new Runnable() {
                @Override
                public void run() {
                    if (listener != null && !destroyed) {
                        listener.onAdShow(view, 1);
                    }
                }
            });
            AdNetworks.onTap(view, AdNetworks.TAG_BODY, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && !destroyed) {
                        listener.onAdClicked(view, 1);
                    }
                }
            });
            AdNetworks.onTap(view, AdNetworks.TAG_CLOSE, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (destroyed) {
                        return;
                    }
                    if (ExpressAd.this.interstitial) {
                        AdNetworks.detach(view);
                        if (listener instanceof AdInteractionListener) {
                            ((AdInteractionListener) listener).onAdDismiss();
                        }
                    } else if (dislike != null) {
                        dislike.onSelected(0, "not interested");
                    }
                }
            });
        }

        @Override
        public View getExpressAdView() {
            return view;
        }

        @Override
        public void render() {
            // In this stub render always ends in onRenderSuccess with the slot's accepted size,
            // where the SDK can also report a failed render.
            AdNetworks.later(new Runnable() {
                @Override
                public void run() {
                    if (listener != null && !destroyed) {
                        listener.onRenderSuccess(view, width, height);
                    }
                }
            }, 0);
        }

        @Override
        public void destroy() {
            destroyed = true;
        }

        @Override
        public void setSlideIntervalTime(int millis) {
        }

        @Override
        public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void setExpressInteractionListener(AdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
            this.dislike = callback;
        }

        @Override
        public void showInteractionExpressAd(Activity activity) {
            if (!destroyed) {
                AdNetworks.overlay(activity, view);
            }
        }
    }

    static class FullScreenVideo implements TTFullScreenVideoAd {
        private FullScreenVideoAdInteractionListener listener;

        @Override
        public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showFullScreenVideoAd(Activity activity) {
            AdNetworks.playVideo(activity, Color.rgb(0x6a, 0x1b, 0x9a), "full screen video",
                    new AdNetworks.VideoEvents() {
                        @Override
                        public void shown() {
                            if (listener != null) {
                                listener.onAdShow();
                            }
                        }

                        @Override
                        public void clicked() {
                            if (listener != null) {
                                listener.onAdVideoBarClick();
                            }
                        }

                        @Override
                        public void completed() {
                            if (listener != null) {
                                listener.onVideoComplete();
                            }
                        }

                        @Override
                        public void skipped() {
                            if (listener != null) {
                                listener.onSkippedVideo();
                            }
                        }

                        @Override
                        public void closed() {
                            if (listener != null) {
                                listener.onAdClose();
                            }
                        }
                    });
        }
    }

    static class RewardVideo implements TTRewardVideoAd {
        private RewardAdInteractionListener listener;
        private TTAppDownloadListener downloadListener;

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void setDownloadListener(TTAppDownloadListener listener) {
            this.downloadListener = listener;
        }

        @Override
        public void showRewardVideoAd(Activity activity) {
            if (downloadListener != null) {
                downloadListener.onIdle();
            }
            AdNetworks.playVideo(activity, Color.rgb(0x8e, 0x24, 0xaa), "reward video",
                    new AdNetworks.VideoEvents() {
                        @Override
                        public void shown() {
                            if (listener != null) {
                                listener.onAdShow();
                            }
                        }

                        @Override
                        public void clicked() {
                            if (listener != null) {
                                listener.onAdVideoBarClick();
                            }
                        }

                        @Override
                        public void completed() {
                            if (listener != null) {
                                listener.onVideoComplete();
                                // The reward is fixed here as verified, amount 1, named "reward",
                                // with no error, where the SDK passes on what its server verified
                                // for the slot.
                                listener.onRewardVerify(true, 1, "reward", 0, "");
                            }
                        }

                        @Override
                        public void skipped() {
                            if (listener != null) {
                                listener.onSkippedVideo();
                            }
                        }

                        @Override
                        public void closed() {
                            if (listener != null) {
                                listener.onAdClose();
                            }
                        }
                    });
        }
    }

    /** Shows once on screen, its time is over after AdNetworks.SPLASH_MILLIS, skip or X skips. */
    static class Splash implements TTSplashAd {
        private final View view;
        private AdInteractionListener listener;
        private boolean over;
        private final Runnable timeOver = new Runnable() {
            @Override
            public void run() {
                if (!over) {
                    over = true;
                    if (listener != null) {
                        listener.onAdTimeOver();
                    }
                }
            }
        };

        Splash(Context context) {
            view = AdNetworks.placeholder(context, Color.rgb(0x2e, 0x7d, 0x32), "splash", true);
            AdNetworks.onceOnScreen(view, new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdShow(view, 1);
                    }
                    AdNetworks.later(timeOver, AdNetworks.SPLASH_MILLIS);
                }
            });
            AdNetworks.onTap(view, AdNetworks.TAG_BODY, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked(view, 1);
                    }
                }
            });
            View.OnClickListener skip = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!over) {
                        over = true;
                        AdNetworks.cancel(timeOver);
                        if (listener != null) {
                            listener.onAdSkip();
                        }
                    }
                }
            };
            AdNetworks.onTap(view, AdNetworks.TAG_SKIP, skip);
            AdNetworks.onTap(view, AdNetworks.TAG_CLOSE, skip);
        }

        @Override
        public View getSplashView() {
            return view;
        }

        @Override
        public void setSplashInteractionListener(AdInteractionListener listener) {
            this.listener = listener;
        }
    }
}
