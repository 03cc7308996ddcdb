/*
 * Drives interaction ad preloading (ad type 1) through one shared instance. Init and network
 * events each post a self-removing task that preloads 1.5 s later on the main handler. Foreground
 * posts a new delayed preload per event, a finished or failed ad preloads at once, and onADShow
 * does nothing.
 */
package com.kwai.allin.ad.preload;

import com.kwai.allin.ad.ADApi;

public class InteractionADPreloadManager extends BaseADPreloadManager {
    /**
     * volatile lets the unlocked first null check in getInstance see a fully built instance.
     */
    private static volatile InteractionADPreloadManager sInstance;

    private InteractionADPreloadManager() {
    }

    public static InteractionADPreloadManager getInstance() {
        if (sInstance == null) {
            synchronized (InteractionADPreloadManager.class) {
                if (sInstance == null) {
                    sInstance = new InteractionADPreloadManager();
                }
            }
        }
        return sInstance;
    }

    @Override
    public int getADType() {
        return 1;
    }

    @Override
    public void onInitSuccess() {
        ADApi.getMainHandler().postDelayed(mInitRunnable, 1500);
    }

    @Override
    public void onNetWorkConnect() {
        ADApi.getMainHandler().postDelayed(mNetWorkRunnable, 1500);
    }

    @Override
    public void onForeground() {
        // A fresh Runnable each call, so back-to-back foreground events are not merged and each
        // runs its own preload.
        ADApi.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String msg = "foreground";
                preloadAD(msg);

            }
        }, 1500);
    }

    Runnable mInitRunnable = new Runnable() {
        @Override
        public void run() {
            // Removing itself cancels any duplicate still queued, so several init calls inside the
            // 1.5 s delay produce one preload.
            ADApi.getMainHandler().removeCallbacks(mInitRunnable);
            String msg = " init";
            preloadAD(msg);
        }
    };

    Runnable mNetWorkRunnable = new Runnable() {
        @Override
        public void run() {

            // Same collapsing for network events arriving within the delay.
            ADApi.getMainHandler().removeCallbacks(mNetWorkRunnable);

            String msg = "network change";
            preloadAD(msg);
        }
    };

    @Override
    public void onADShowComplete() {
        String msg = " ad show complete";
        preloadAD(msg);
    }

    @Override
    public void onADShow() {

    }

    @Override
    public void onADLoadError() {
        String msg = " ad show error ";
        preloadAD(msg);
    }
}
