// Stand-in for the gdt ad SDK's SplashAD (com.qq.e.ads.splash): fetchAdOnly answers through the
// listener; showAd puts a placeholder splash in the container (tap = click, skip/X or the end of
// its time = dismissed).
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.kwai.standin.AdNetworks;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

public class SplashAD {
    private final Activity activity;
    private final String posId;
    private final SplashADListener listener;
    private final Map<String, String> ext = new HashMap<>();
    private boolean loaded;
    private boolean dismissed;

    public SplashAD(Activity activity, String posId, SplashADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAdOnly() {
        AdNetworks.answer(GDTADManager.NETWORK, new Runnable() {
            @Override
            public void run() {
                if (!GDTADManager.getInstance().fills(posId)) {
                    listener.onNoAD(new AdError(GDTADManager.ERROR_SLOT, "no ad for pos id " + posId));
                    return;
                }
                loaded = true;
                ext.put("clickUrl", "");
                listener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000L);
            }
        });
    }

    public Map<String, String> getExt() {
        return ext;
    }

    public void showAd(ViewGroup container) {
        if (!loaded || container == null) {
            return;
        }
        loaded = false;
        final View ad = AdNetworks.placeholder(container.getContext(), Color.rgb(0x55, 0x8b, 0x2f), "splash", true);
        final Runnable over = new Runnable() {
            @Override
            public void run() {
                dismiss(ad);
            }
        };
        AdNetworks.onceOnScreen(ad, new Runnable() {
            @Override
            public void run() {
                listener.onADPresent();
                listener.onADExposure();
                // This stub calls onADTick once with the full display time, whereas the SDK calls
                // it repeatedly with the time left.
                listener.onADTick(AdNetworks.SPLASH_MILLIS);
                AdNetworks.later(over, AdNetworks.SPLASH_MILLIS);
            }
        });
        AdNetworks.onTap(ad, AdNetworks.TAG_BODY, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClicked();
            }
        });
        View.OnClickListener skip = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdNetworks.cancel(over);
                dismiss(ad);
            }
        };
        AdNetworks.onTap(ad, AdNetworks.TAG_SKIP, skip);
        AdNetworks.onTap(ad, AdNetworks.TAG_CLOSE, skip);
        container.addView(ad);
    }

    private void dismiss(View ad) {
        if (!dismissed) {
            dismissed = true;
            AdNetworks.detach(ad);
            listener.onADDismissed();
        }
    }
}
