package com.kwai.allin.ad.mintegral;

import android.text.TextUtils;

import com.kwai.allin.ad.ADConstant;
import com.kwai.allin.ad.config.ADConfigManagerV2;

/**
 * Common state of a Mintegral ad kept per slot: its slot, the caller's source, the ad type, whether
 * it loaded, and when, for the cache expiry.
 */
public abstract class MintegralHolder {

    /**
     * Minutes a loaded ad stays usable.
     */
    private static int cacheExpTime = 58;

    private String slotId;
    private int callFrom;
    private int type;
    private boolean loadSuccess;
    private long loadSuccessTimeTemp = System.currentTimeMillis();
    private String adSwitch;

    public String getSlotId() {
        return slotId;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public int getCallFrom() {
        return callFrom;
    }

    public void setCallFrom(int callFrom) {
        this.callFrom = callFrom;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isLoadSuccess() {
        return loadSuccess;
    }

    /**
     * Restarts the expiry clock, whatever the argument.
     */
    public void setLoadSuccess(boolean loadSuccess) {
        this.loadSuccess = loadSuccess;
        loadSuccessTimeTemp = System.currentTimeMillis();
    }

    public static void changeExpTime(int times) {
        cacheExpTime = cacheExpTime / times;
    }

    /**
     * Expired only while the config's clear-expired-cache switch for this channel is on and the
     * ad is older than the cache time.
     */
    public boolean isCacheAdExp() {
        return clearCacheADSwitch()
                && System.currentTimeMillis() - loadSuccessTimeTemp > cacheExpTime * 60 * 1000L;
    }

    private boolean clearCacheADSwitch() {
        if (TextUtils.isEmpty(adSwitch)) {
            try {
                adSwitch = String.valueOf(ADConfigManagerV2.getInstance().getChannelConfig()
                        .isClearExpCacheAD(ADConstant.AD_CHANNEL_ID_MINTEGRAL));
            } catch (Throwable t) {
                adSwitch = "false";
                t.printStackTrace();
            }
        }
        return "true".equalsIgnoreCase(adSwitch);
    }
}
