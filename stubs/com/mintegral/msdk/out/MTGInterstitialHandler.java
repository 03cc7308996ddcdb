// Stand-in for the mintegral ad SDK's MTGInterstitialHandler (com.mintegral.msdk.out): preload
// answers through the listener; show puts a placeholder over the activity (tap = click, X = close).
package com.mintegral.msdk.out;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.kwai.standin.AdNetworks;
import com.mintegral.msdk.MIntegralConstans;
import com.mintegral.msdk.MIntegralSDK;

import java.util.Map;

public class MTGInterstitialHandler {
    private final Context context;
    private final String unitId;
    private InterstitialListener listener;
    private boolean loaded;

    public MTGInterstitialHandler(Context context, Map<String, Object> map) {
        this.context = context;
        Object unit = map == null ? null : map.get(MIntegralConstans.PROPERTIES_UNIT_ID);
        this.unitId = unit == null ? null : String.valueOf(unit);
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void preload() {
        AdNetworks.answer(MIntegralSDK.NETWORK, new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (!MIntegralSDKFactory.getMIntegralSDK().fills(unitId)) {
                    listener.onInterstitialLoadFail("no ad for unit id " + unitId);
                    return;
                }
                loaded = true;
                listener.onInterstitialLoadSuccess();
            }
        });
    }

    public void show() {
        Activity host = context instanceof Activity ? (Activity) context : AdNetworks.topActivity();
        if (!loaded || host == null) {
            if (listener != null) {
                listener.onInterstitialShowFail("not loaded");
            }
            return;
        }
        loaded = false;
        final View ad = AdNetworks.placeholder(host, Color.rgb(0xad, 0x14, 0x57), "interstitial", false);
        AdNetworks.onceOnScreen(ad, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialShowSuccess();
                }
            }
        });
        AdNetworks.onTap(ad, AdNetworks.TAG_BODY, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onInterstitialAdClick();
                }
            }
        });
        AdNetworks.onTap(ad, AdNetworks.TAG_CLOSE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdNetworks.detach(ad);
                if (listener != null) {
                    listener.onInterstitialClosed();
                }
            }
        });
        AdNetworks.overlay(host, ad);
    }
}
