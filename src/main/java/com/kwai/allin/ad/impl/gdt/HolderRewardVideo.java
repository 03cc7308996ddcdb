/*
 * Holds a loaded reward video proxy for a slot, along with its load flag, and judges its expiry
 * from the proxy's own expire timestamp.
 */
package com.kwai.allin.ad.impl.gdt;

import android.os.SystemClock;

public class HolderRewardVideo extends GdtHolder {

    private final RewardVideoAdProxy temp;
    private final String slotId;
    private boolean isLoadSuccess;

    public HolderRewardVideo(String slotId, RewardVideoAdProxy interactionAd) {
        this.slotId = slotId;
        this.temp = interactionAd;
    }

    public RewardVideoAdProxy getTemp() {
        return temp;
    }

    public String getSlotId() {
        return slotId;
    }

    public boolean isLoadSuccess() {
        return isLoadSuccess;
    }

    @Override
    public void setLoadSuccess(boolean isLoadSuccess) {
        // Stores the flag only; the age timestamp in GdtHolder is not touched.
        this.isLoadSuccess = isLoadSuccess;
    }

    @Override
    public int getCacheExpTime() {
        return 0;
    }

    @Override
    public boolean isCacheAdExp() {
        // Without a proxy the ad is always treated as expired.
        boolean isCacheAdExp = true;
        if (temp != null) {
            // Compares against elapsedRealtime and treats the ad as expired one second before its
            // expire timestamp.
            isCacheAdExp = clearCacheADSwitch() && SystemClock.elapsedRealtime() > temp.getExpireTimestamp() - 1000L;
        }
        return isCacheAdExp;
    }
}
