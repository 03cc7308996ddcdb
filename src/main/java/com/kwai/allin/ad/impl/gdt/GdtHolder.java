/*
 * Base for cached ads that decides whether a cached ad has expired. An ad counts as expired only
 * when the channel config enables clearing expired cached ads and the time since setLoadSuccess
 * exceeds the subclass's lifetime in minutes.
 */
package com.kwai.allin.ad.impl.gdt;

import android.text.TextUtils;

import com.kwai.allin.ad.config.ADConfigManagerV2;

public abstract class GdtHolder {

    protected static int bannerExpTime = 43;
    protected static int interactionExpTime = 28;
    private String adSwitch;
    private long loadSuccessTimeTemp = System.currentTimeMillis();

    /**
     * Restarts the age clock from now; isCacheAdExp measures from this time.
     */
    public void setLoadSuccess(boolean isLoadSuccess) {
        loadSuccessTimeTemp = System.currentTimeMillis();
    }


    /**
     * Shrinks both static lifetimes by integer division; for example, sec 2 gives 43/2 = 21 and
     * 28/2 = 14. sec 0 throws ArithmeticException.
     */
    public static void changeExpTime(int sec) {
        bannerExpTime = bannerExpTime / sec;
        interactionExpTime = interactionExpTime / sec;
    }

    public boolean isCacheAdExp() {
        // Minutes are converted to milliseconds; for example, 30 minutes gives 1,800,000 ms.
        return clearCacheADSwitch() && System.currentTimeMillis() - loadSuccessTimeTemp > getCacheExpTime() * 60 * 1000;
    }

    /**
     * Reads the config once and caches it as a string; if the lookup throws, it caches "false", so
     * clearing stays off.
     */
    public boolean clearCacheADSwitch() {
        if (TextUtils.isEmpty(adSwitch)) {
            try {
                final boolean clearExpCacheAD = ADConfigManagerV2.getInstance().getChannelConfig().isClearExpCacheAD(4);
                adSwitch = String.valueOf(clearExpCacheAD);
            } catch (Throwable t) {
                adSwitch = "false";
                t.printStackTrace();
            }
        }
        return "true".equalsIgnoreCase(adSwitch);
    }

    /**
     * 单位：分钟
     */
    public abstract int getCacheExpTime();

}
