// Stand-in for the mintegral ad SDK's MTGInterstitialVideoHandler
// (com.mintegral.msdk.interstitialvideo.out): load answers through the listener; show plays a
// placeholder video over the activity.
package com.mintegral.msdk.interstitialvideo.out;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

import com.kwai.standin.AdNetworks;
import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;

public class MTGInterstitialVideoHandler {
    private final Context context;
    private final String placementId;
    private final String unitId;
    private InterstitialVideoListener listener;
    private boolean ready;

    public MTGInterstitialVideoHandler(Context context, String placementId, String unitId) {
        this.context = context;
        this.placementId = placementId;
        this.unitId = unitId;
    }

    /**
     * The mute setting is ignored in this stub, so the placeholder video plays the same either
     * way; the SDK's handler applies it to playback.
     */
    public void playVideoMute(int mute) {
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        AdNetworks.answer(MIntegralSDK.NETWORK, new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (!MIntegralSDKFactory.getMIntegralSDK().fills(unitId)) {
                    listener.onVideoLoadFail("no ad for unit id " + unitId);
                    return;
                }
                ready = true;
                listener.onLoadSuccess(placementId, unitId);
                listener.onVideoLoadSuccess(placementId, unitId);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        Activity host = context instanceof Activity ? (Activity) context : AdNetworks.topActivity();
        if (!ready || host == null) {
            if (listener != null) {
                listener.onShowFail("not ready");
            }
            return;
        }
        ready = false;
        final boolean[] complete = {false};
        AdNetworks.playVideo(host, Color.rgb(0x4e, 0x34, 0x2e), "full screen video", new AdNetworks.VideoEvents() {
            @Override
            public void shown() {
                if (listener != null) {
                    listener.onAdShow();
                }
            }

            @Override
            public void clicked() {
                if (listener != null) {
                    listener.onVideoAdClicked(placementId, unitId);
                }
            }

            @Override
            public void completed() {
                complete[0] = true;
                if (listener != null) {
                    listener.onVideoComplete(placementId, unitId);
                    listener.onEndcardShow(placementId, unitId);
                }
            }

            @Override
            public void skipped() {
            }

            @Override
            public void closed() {
                if (listener != null) {
                    listener.onAdClose(complete[0]);
                }
            }
        });
    }
}
