/*
 * Holds the fixed login type and a settable activity; PlatformManager.execute picks the platform
 * by the type and, when the activity is set, checks the app's presence through it.
 */
package com.kwai.opensdk.platform;

import android.app.Activity;

import com.kwai.opensdk.allin.login.KwaiLoginType;

/**
 * A login through a third-party platform (QQ, WeChat) from an activity.
 */
public class ThirdLoginRequest {
    private final KwaiLoginType loginType;
    private Activity activity;

    public ThirdLoginRequest(KwaiLoginType loginType) {
        this.loginType = loginType;
    }

    public KwaiLoginType getLoginType() {
        return loginType;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
