package com.kwai.opensdk.social;

import android.app.Application;
import android.content.Context;

import com.kwai.opensdk.social.utils.Utils;

/**
 * Entry of the Kwai app's social features (share to Kwai). init keeps the app id the requests to
 * the Kwai app are made with.
 */
public class KwaiOpenSocialAPI {
    private static final KwaiOpenSocialAPI INSTANCE = new KwaiOpenSocialAPI();

    private Context mContext;
    private String mAppId;

    private KwaiOpenSocialAPI() {
    }

    public static KwaiOpenSocialAPI getInstance() {
        return INSTANCE;
    }

    public void init(Application application, String appId) {
        if (application == null) {
            throw new IllegalArgumentException("application is null");
        }
        mContext = application.getApplicationContext();
        mAppId = appId;
    }

    public String getAppId() {
        return mAppId;
    }

    /** Whether the installed Kwai app offers the social API. */
    public boolean isKwaiAppSupportSocialAPI() {
        return mContext != null && Utils.getKwaiAppSupportOpenSocialAPILevel(mContext) > 0;
    }
}
