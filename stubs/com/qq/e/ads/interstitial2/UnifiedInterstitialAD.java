// Stand-in for the gdt ad SDK's UnifiedInterstitialAD (com.qq.e.ads.interstitial2): loadAD answers
// through the listener; show puts a placeholder over the activity (tap = click, X = close).
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.kwai.standin.AdNetworks;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    private final Activity activity;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private boolean loaded;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        AdNetworks.answer(GDTADManager.NETWORK, new Runnable() {
            @Override
            public void run() {
                if (!GDTADManager.getInstance().fills(posId)) {
                    listener.onNoAD(new AdError(GDTADManager.ERROR_SLOT, "no ad for pos id " + posId));
                    return;
                }
                loaded = true;
                listener.onADReceive();
                listener.onVideoCached();
            }
        });
    }

    public void show() {
        show(activity);
    }

    public void show(Activity host) {
        if (!loaded || host == null) {
            return;
        }
        loaded = false;
        final View ad = AdNetworks.placeholder(host, Color.rgb(0xf9, 0xa8, 0x25), "interstitial", false);
        AdNetworks.onceOnScreen(ad, new Runnable() {
            @Override
            public void run() {
                listener.onADOpened();
                listener.onADExposure();
            }
        });
        AdNetworks.onTap(ad, AdNetworks.TAG_BODY, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClicked();
            }
        });
        AdNetworks.onTap(ad, AdNetworks.TAG_CLOSE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdNetworks.detach(ad);
                listener.onADClosed();
            }
        });
        AdNetworks.overlay(host, ad);
    }

    /**
     * In this stub destroy only clears the loaded flag, so a later show does nothing; the SDK's
     * destroy also frees the ad it holds, which this stub does not have.
     */
    public void destroy() {
        loaded = false;
    }
}
