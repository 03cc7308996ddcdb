// Stand-in for the mintegral ad SDK's MTGBannerView (com.mintegral.msdk.out): after load the view
// holds a placeholder banner (tap = click, X = close when allowed) or reports onLoadFailed for an
// unknown unit id.
package com.mintegral.msdk.out;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.kwai.standin.AdNetworks;
import com.mintegral.msdk.MIntegralSDK;

public class MTGBannerView extends FrameLayout {
    private String unitId;
    private boolean allowClose;
    private BannerAdListener listener;
    private boolean released;
    private boolean impressed;

    public MTGBannerView(Context context) {
        super(context);
    }

    /**
     * Only the unit id is kept here: the BannerSize and placement id are ignored, whereas the
     * SDK's banner uses the size for its layout.
     */
    public void init(BannerSize size, String placementId, String unitId) {
        this.unitId = unitId;
    }

    public void setAllowShowCloseBtn(boolean allow) {
        this.allowClose = allow;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * The interval is ignored, so this stub banner never reloads by itself, unlike the SDK's
     * banner, which refreshes at the interval set.
     */
    public void setRefreshTime(int seconds) {
    }

    public void load() {
        AdNetworks.answer(MIntegralSDK.NETWORK, new Runnable() {
            @Override
            public void run() {
                if (released || listener == null) {
                    return;
                }
                if (!MIntegralSDKFactory.getMIntegralSDK().fills(unitId)) {
                    listener.onLoadFailed("no ad for unit id " + unitId);
                    return;
                }
                removeAllViews();
                View ad = AdNetworks.placeholder(getContext(), Color.rgb(0x28, 0x35, 0x93), "banner", false);
                AdNetworks.onTap(ad, AdNetworks.TAG_BODY, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null && !released) {
                            listener.onClick();
                        }
                    }
                });
                View close = AdNetworks.part(ad, AdNetworks.TAG_CLOSE);
                if (allowClose) {
                    close.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null && !released) {
                                listener.onCloseBanner();
                            }
                        }
                    });
                } else {
                    close.setVisibility(GONE);
                }
                addView(ad);
                listener.onLoadSuccessed();
                if (isAttachedToWindow()) {
                    impress();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getChildCount() > 0) {
            impress();
        }
    }

    private void impress() {
        if (!impressed && !released && listener != null) {
            impressed = true;
            listener.onLogImpression();
        }
    }

    public void release() {
        released = true;
    }
}
