package com.kwai.allin.ad.mintegral;

import com.kwai.allin.ad.OnADListener;
import com.mintegral.msdk.out.MTGInterstitialHandler;

/**
 * A Mintegral interstitial kept per slot with its handler and listener.
 */
public class InterstitialHolder extends MintegralHolder {
    private MTGInterstitialHandler mtgInterstitialHandler;
    private OnADListener onADListener;

    public MTGInterstitialHandler getMTGInterstitialHandler() {
        return mtgInterstitialHandler;
    }

    public void setMTGInterstitialHandler(MTGInterstitialHandler handler) {
        this.mtgInterstitialHandler = handler;
    }

    public OnADListener getOnADListener() {
        return onADListener;
    }

    public void setOnADListener(OnADListener listener) {
        this.onADListener = listener;
    }

    /**
     * callFrom is always updated, but a null listener leaves the current one in place.
     */
    public void updateListener(int callFrom, OnADListener listener) {
        setCallFrom(callFrom);
        if (listener != null) {
            this.onADListener = listener;
        }
    }
}
