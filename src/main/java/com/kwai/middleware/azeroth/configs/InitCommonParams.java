package com.kwai.middleware.azeroth.configs;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * The app, the device and the logged-in user, as the host tells them to the middleware. Read on
 * each use, so the answers may change over time (such as the user after a login).
 */
public interface InitCommonParams {

    double getLatitude();

    double getLongitude();

    String getPlatform();

    String getDeviceId();

    String getUserId();

    String getGlobalId();

    String getSysRelease();

    String getManufacturerAndModel();

    String getChannel();

    String getVersion();

    String getAppVersion();

    String getHotFixPatchVersion();

    boolean isLogined();

    String getPassportPassToken();

    /**
     * The product (kpn) the logs and requests are counted under.
     */
    String getProductName();

    String getPassportServiceID();

    String getPassportServiceToken();

    String getPassportServiceSecurity();

    String getLanguage();

    String getCountryIso();

    SharedPreferences getSharedPreferences(String name, int mode);

    boolean isDebugMode();

    boolean isTestMode();

    boolean isSensitiveParamsEncrypted();

    Application getContext();

    boolean enableSyncConfig();

    Intent createIntentWithAnyUri(Context context, Uri uri);

    Intent createIntentWithAnyUri(Context context, Uri uri, boolean filterPackageName, boolean filterScheme);
}
