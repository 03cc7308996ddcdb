package com.kwai.common;

import android.app.Application;
import android.content.res.Configuration;

/**
 * Application callbacks passed on to the SDK parts registered through addApplication.
 */
public interface IApplicationListener {

    void onProxyAttachBaseContext(Application application);

    void onProxyCreate(Application application);

    void onProxyConfigurationChanged(Configuration newConfig);

    void onProxyTerminate();
}
