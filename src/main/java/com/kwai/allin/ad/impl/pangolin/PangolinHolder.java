package com.kwai.allin.ad.impl.pangolin;

import android.text.TextUtils;

import com.kwai.allin.ad.ADConstant;
import com.kwai.allin.ad.config.ADConfigManagerV2;

/**
 * Common state of a loaded Pangolin ad kept in one of Pangolin's per-slot maps: its slot, the
 * caller's source, whether it loaded, and when, for the cache expiry.
 */
public abstract class PangolinHolder {

    /**
     * Minutes a loaded ad stays usable. changeExpTime shrinks it.
     */
    private static int cacheExpTime = 58;

    protected final String slotId;
    protected int callFrom;
    private boolean loadSuccess;
    /**
     * Starts at construction, so the cache age counts from creation until setLoadSuccess is
     * called.
     */
    private long loadSuccessTimeTemp = System.currentTimeMillis();
    private String adSwitch;

    protected PangolinHolder(String slotId) {
        this.slotId = slotId;
    }

    public String getSlotId() {
        return slotId;
    }

    public int getCallFrom() {
        return callFrom;
    }

    public void setCallFrom(int callFrom) {
        this.callFrom = callFrom;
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

    /**
     * Integer division shared by all Pangolin holders: 58 / 2 gives 29 minutes.
     */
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

    /**
     * Read once per holder and cached as text. A config failure is cached as "false", so expiry
     * stays off for this holder.
     */
    private boolean clearCacheADSwitch() {
        if (TextUtils.isEmpty(adSwitch)) {
            try {
                adSwitch = String.valueOf(ADConfigManagerV2.getInstance().getChannelConfig()
                        .isClearExpCacheAD(ADConstant.AD_CHANNEL_PANGOLIN_ID));
            } catch (Throwable t) {
                adSwitch = "false";
                t.printStackTrace();
            }
        }
        return "true".equalsIgnoreCase(adSwitch);
    }
}
