/*
 * Mintegral splash holder that leaves all behaviour to BaseHolderSplash, except that it reports it
 * cannot start an activity and does nothing when an activity is created.
 */
package com.kwai.allin.ad.mintegral;

import android.app.Activity;

import com.kwai.allin.ad.ADCell;
import com.kwai.allin.ad.holder.BaseHolderSplash;

public class SplashHolder extends BaseHolderSplash {

    public SplashHolder(ADCell cell) {
        super(cell);
    }

    public SplashHolder(ADCell cell, String appId) {
        super(cell,appId);
    }


    @Override
    public boolean canStartActivity() {
        return false;
    }

    @Override
    public void onActivityCreate(Activity activity) {

    }

}
