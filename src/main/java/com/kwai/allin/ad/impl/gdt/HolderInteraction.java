package com.kwai.allin.ad.impl.gdt;

import com.kwai.allin.ad.OnADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;

/**
 * A GDT interstitial kept per slot. The holder exists before its ad object, which setAD links once
 * it is made.
 */
public class HolderInteraction extends GdtHolder {
    private final String slotId;
    private OnADListener onADListener;
    private int callFrom;
    private boolean isLoadSuccess;
    private UnifiedInterstitialAD temp;

    public HolderInteraction(String slotId, OnADListener listener, int callFrom) {
        this.slotId = slotId;
        this.onADListener = listener;
        this.callFrom = callFrom;
    }

    public String getSlotId() {
        return slotId;
    }

    public void setAD(UnifiedInterstitialAD ad) {
        this.temp = ad;
    }

    public UnifiedInterstitialAD getTemp() {
        return temp;
    }

    public OnADListener getOnADListener() {
        return onADListener;
    }

    public int getCallFrom() {
        return callFrom;
    }

    /**
     * callFrom is always updated, but a null listener leaves the current one in place.
     */
    public void updateListener(int callFrom, OnADListener listener) {
        this.callFrom = callFrom;
        if (listener != null) {
            this.onADListener = listener;
        }
    }

    public boolean isLoadSuccess() {
        return isLoadSuccess;
    }

    /**
     * Also restarts the base expiry clock.
     */
    @Override
    public void setLoadSuccess(boolean isLoadSuccess) {
        super.setLoadSuccess(isLoadSuccess);
        this.isLoadSuccess = isLoadSuccess;
    }

    @Override
    public int getCacheExpTime() {
        return interactionExpTime;
    }
}
