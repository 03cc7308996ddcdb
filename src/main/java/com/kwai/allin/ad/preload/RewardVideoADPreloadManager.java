package com.kwai.allin.ad.preload;

import com.kwai.allin.ad.ADApi;

/**
 * Singleton preload manager for ad type 3, which the base class maps to the reward video id. Init,
 * network and foreground events each start a preload after a 1.5 s delay; a finished or failed
 * reward video starts the next preload at once.
 */
public class RewardVideoADPreloadManager extends BaseADPreloadManager {
    private static volatile RewardVideoADPreloadManager sInstance;

    private RewardVideoADPreloadManager() {
    }

    public static RewardVideoADPreloadManager getInstance() {
        if (sInstance == null) {
            synchronized (RewardVideoADPreloadManager.class) {
                if (sInstance == null) {
                    sInstance = new RewardVideoADPreloadManager();
                }
            }
        }
        return sInstance;
    }

    @Override
    public int getADType() {
        return 3;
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
        ADApi.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                preloadAD("foreground");
            }
        }, 1500);
    }

    Runnable mInitRunnable = new Runnable() {
        @Override
        public void run() {
            // Drops copies still queued from repeated onInitSuccess calls, so a burst leads to one
            // preload.
            ADApi.getMainHandler().removeCallbacks(mInitRunnable);
            preloadAD(" init");
        }
    };

    Runnable mNetWorkRunnable = new Runnable() {
        @Override
        public void run() {
            ADApi.getMainHandler().removeCallbacks(mNetWorkRunnable);
            preloadAD("network change");
        }
    };

    @Override
    public void onADShowComplete() {
        preloadAD("ad show complete");
    }

    @Override
    public void onADShow() {
    }

    @Override
    public void onADLoadError() {
        preloadAD("ad show error");
    }
}
