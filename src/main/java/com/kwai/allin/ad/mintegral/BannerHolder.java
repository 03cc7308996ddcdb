package com.kwai.allin.ad.mintegral;

import android.app.Activity;

import com.kwai.allin.ad.OnADListener;
import com.kwai.allin.ad.Position;
import com.mintegral.msdk.out.BannerSize;
import com.mintegral.msdk.out.MTGBannerView;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * A Mintegral banner view kept per slot, with its size, place, params and the activity it was
 * last shown on (weakly held).
 */
public class BannerHolder extends MintegralHolder {
    private MTGBannerView bannerView;
    private BannerSize bannerSize;
    private Position position;
    private Map<String, Object> params;
    private OnADListener onADListener;
    private WeakReference<Activity> weakActivity;

    public MTGBannerView getBannerView() {
        return bannerView;
    }

    public void setBannerView(MTGBannerView bannerView) {
        this.bannerView = bannerView;
    }

    public BannerSize getBannerSize() {
        return bannerSize;
    }

    public void setBannerSize(BannerSize bannerSize) {
        this.bannerSize = bannerSize;
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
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

    /**
     * Null until the banner was first shown.
     */
    public WeakReference<Activity> getWeakActivity() {
        return weakActivity;
    }

    public void setWeakActivity(Activity activity) {
        this.weakActivity = new WeakReference<>(activity);
    }
}
