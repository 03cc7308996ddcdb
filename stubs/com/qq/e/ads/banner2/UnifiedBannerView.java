// Stand-in for the gdt ad SDK's UnifiedBannerView (com.qq.e.ads.banner2): after loadAD the view
// holds a placeholder banner (tap = click, X = close) or reports onNoAD for an unknown slot id.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.kwai.standin.AdNetworks;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
    private final String posId;
    private final UnifiedBannerADListener listener;
    private boolean destroyed;
    private boolean exposed;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        AdNetworks.answer(GDTADManager.NETWORK, new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (!GDTADManager.getInstance().fills(posId)) {
                    listener.onNoAD(new AdError(GDTADManager.ERROR_SLOT, "no ad for pos id " + posId));
                    return;
                }
                removeAllViews();
                View ad = AdNetworks.placeholder(getContext(), Color.rgb(0x00, 0x83, 0x8f), "banner", false);
                AdNetworks.onTap(ad, AdNetworks.TAG_BODY, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onADClicked();
                    }
                });
                AdNetworks.onTap(ad, AdNetworks.TAG_CLOSE, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onADClosed();
                    }
                });
                addView(ad);
                listener.onADReceive();
                if (isAttachedToWindow()) {
                    expose();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getChildCount() > 0) {
            expose();
        }
    }

    private void expose() {
        if (!exposed && !destroyed) {
            exposed = true;
            listener.onADExposure();
        }
    }

    /**
     * The interval is ignored, so this stub banner never refreshes by itself, unlike the SDK's
     * banner, which reloads at the interval set.
     */
    public void setRefresh(int seconds) {
    }

    public void destroy() {
        destroyed = true;
    }
}
