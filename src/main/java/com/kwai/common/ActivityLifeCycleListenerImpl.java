/*
 * Gives an empty body for each of the eleven ActivityLifeCycleListener callbacks. A subclass
 * overrides only the ones it needs, and the others are called and return at once.
 */
package com.kwai.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * An {@link ActivityLifeCycleListener} that ignores every callback, for listeners that need only a
 * few of them.
 */
public class ActivityLifeCycleListenerImpl implements ActivityLifeCycleListener {

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    /**
     * Results for requests this listener did not start also arrive here, since every callback is
     * passed to each listener. Overrides should check requestCode.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }
}
