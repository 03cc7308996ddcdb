package com.kwai.allin.ad.impl.gdt;

import android.app.Activity;

import com.kwai.allin.ad.OnADListener;
import com.kwai.allin.ad.Position;
import com.qq.e.ads.banner2.UnifiedBannerView;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * A GDT banner view kept per slot: where it goes, who hears about it, the show-time params and
 * the activity it was last put on (weakly, so a closed activity is not kept alive).
 */
public class HolderBanner extends GdtHolder {
    private final String slotId;
    private final UnifiedBannerView tempBanner;
    private final Position position;
    private OnADListener onADListener;
    private int callFrom;
    private boolean isLoadSuccess;
    private Map<String, Object> params;
    private WeakReference<Activity> weakAct;

    public HolderBanner(String slotId, UnifiedBannerView banner, Position position, OnADListener listener, int callFrom) {
        this.slotId = slotId;
        this.tempBanner = banner;
        this.position = position;
        this.onADListener = listener;
        this.callFrom = callFrom;
    }

    public String getSlotId() {
        return slotId;
    }

    public UnifiedBannerView getTempBanner() {
        return tempBanner;
    }

    public Position getPosition() {
        return position;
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

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public void addActivity(Activity activity) {
        this.weakAct = new WeakReference<>(activity);
    }

    /**
     * Null until the banner was first shown.
     */
    public WeakReference<Activity> getWeakAct() {
        return weakAct;
    }

    @Override
    public int getCacheExpTime() {
        return bannerExpTime;
    }
}
