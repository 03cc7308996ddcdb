/*
 * Splash preloading (ad type 4) reacts to a single event: successful init posts one immediate
 * preload to the main handler, and every other hook does nothing.
 */
package com.kwai.allin.ad.preload;

import com.kwai.allin.ad.ADApi;

public class SplashADPreloadManager extends BaseADPreloadManager {

    @Override
    public int getADType() {
        return 4;
    }

    @Override
    public void onInitSuccess() {
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                SplashADPreloadManager.this.preloadAD("net work");
            }
        });
    }

    @Override
    public void onNetWorkConnect() {

    }

    @Override
    public void onForeground() {

    }

    @Override
    public void onADShowComplete() {

    }

    @Override
    public void onADShow() {

    }

    @Override
    public void onADLoadError() {

    }

    private SplashADPreloadManager (){

    }

    public static SplashADPreloadManager getInstance() {
        return SplashADPreloadManager.SplashADPreloadManagerHolder.INSTANCE;
    }

    /**
     * INSTANCE is created when getInstance first touches this holder, and class initialization
     * makes that happen once without explicit locking.
     */
    private static class SplashADPreloadManagerHolder {
        private static SplashADPreloadManager INSTANCE = new SplashADPreloadManager();
    }
}
