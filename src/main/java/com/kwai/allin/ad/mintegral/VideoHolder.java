package com.kwai.allin.ad.mintegral;

import com.kwai.allin.ad.OnADVideoListener;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;

/**
 * A Mintegral full-screen (interstitial) video kept per slot with its handler and listener.
 */
public class VideoHolder extends MintegralHolder {
    private MTGInterstitialVideoHandler mtgInterstitialVideoHandler;
    private OnADVideoListener onADListener;

    public MTGInterstitialVideoHandler getMTGInterstitialVideoHandler() {
        return mtgInterstitialVideoHandler;
    }

    public void setMTGInterstitialVideoHandler(MTGInterstitialVideoHandler handler) {
        this.mtgInterstitialVideoHandler = handler;
    }

    public OnADVideoListener getOnADListener() {
        return onADListener;
    }

    public void setOnADListener(OnADVideoListener listener) {
        this.onADListener = listener;
    }

    /**
     * callFrom is always updated, but a null listener leaves the current one in place.
     */
    public void updateListener(int callFrom, OnADVideoListener listener) {
        setCallFrom(callFrom);
        if (listener != null) {
            this.onADListener = listener;
        }
    }
}
