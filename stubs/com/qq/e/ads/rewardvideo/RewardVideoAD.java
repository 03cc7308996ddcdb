// Stand-in for the gdt ad SDK's RewardVideoAD (com.qq.e.ads.rewardvideo): loadAD answers through
// the listener; showAD plays a placeholder video over the resumed activity (end = reward).
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;

import com.kwai.standin.AdNetworks;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    /** A loaded video may be shown for 30 minutes. */
    private static final long VALID_MILLIS = 30 * 60 * 1000L;
    private final Context context;
    private final String posId;
    private final RewardVideoADListener listener;
    private long expireTimestamp;
    private boolean loaded;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
        AdNetworks.track(context);
    }

    public void loadAD() {
        AdNetworks.answer(GDTADManager.NETWORK, new Runnable() {
            @Override
            public void run() {
                if (!GDTADManager.getInstance().fills(posId)) {
                    listener.onError(new AdError(GDTADManager.ERROR_SLOT, "no ad for pos id " + posId));
                    return;
                }
                loaded = true;
                expireTimestamp = SystemClock.elapsedRealtime() + VALID_MILLIS;
                listener.onADLoad();
                listener.onVideoCached();
            }
        });
    }

    /** elapsedRealtime after which the loaded video may no longer be shown. */
    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    /**
     * This stub gives true whenever no ad is loaded, even before the first loadAD, whereas the SDK
     * reports whether this ad has been shown.
     */
    public boolean hasShown() {
        return !loaded;
    }

    public void showAD() {
        Activity host = context instanceof Activity ? (Activity) context : AdNetworks.topActivity();
        showAD(host);
    }

    public void showAD(Activity host) {
        if (!loaded || host == null) {
            listener.onError(new AdError(5002, "video not ready or no activity"));
            return;
        }
        loaded = false;
        AdNetworks.playVideo(host, Color.rgb(0x45, 0x27, 0xa0), "reward video", new AdNetworks.VideoEvents() {
            @Override
            public void shown() {
                listener.onADShow();
                listener.onADExpose();
            }

            @Override
            public void clicked() {
                listener.onADClick();
            }

            @Override
            public void completed() {
                listener.onReward();
                listener.onVideoComplete();
            }

            @Override
            public void skipped() {
            }

            @Override
            public void closed() {
                listener.onADClose();
            }
        });
    }
}
