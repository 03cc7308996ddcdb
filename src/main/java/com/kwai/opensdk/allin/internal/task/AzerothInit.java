/*
 * Initialises the Azeroth middleware from the application's creation, handing it callback objects.
 * Azeroth queries these for common device and user parameters, camera-SDK hardware parameters and
 * API request settings. Most callbacks compute their answer at query time from static state. A
 * live account set through setAccountInfo takes priority for user id, product name and passport
 * credentials; otherwise the AllInSDKClient game id, backed by a copy in shared preferences,
 * supplies the user id. Location, hardware and several version fields are reported as zero, null
 * or empty, and getApplication returns null until onAppCreate has run.
 */
package com.kwai.opensdk.allin.internal.task;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.common.GlobalData;
import com.kwai.common.live.LiveInfo;
import com.kwai.common.utils.AllInSdkUtil;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.NoneUtil;
import com.kwai.middleware.azeroth.Azeroth;
import com.kwai.middleware.azeroth.configs.InitCameraSdkParams;
import com.kwai.middleware.azeroth.configs.InitCommonParams;
import com.kwai.middleware.azeroth.configs.InitParams;
import com.kwai.middleware.azeroth.network.BaseApiParams;
import com.kwai.middleware.azeroth.network.InitApiRequesterParams;
import com.kwai.middleware.azeroth.utils.ArrayUtils;
import com.kwai.opensdk.allin.client.AllInSDKClient;

import java.util.List;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class AzerothInit {

    /**
     * Preference key for the last known game id, so a user id is still available from an earlier
     * run while the client reports none.
     */
    private static final String ALLIN_GAME_ID = "ALLIN_GAME_ID";
    private static Application mApplication;
    /**
     * Last game id seen by getUserId. Null or invalid means nothing is cached in this process.
     */
    private static String userId;
    /**
     * Set by setAccountInfo. When non-null it overrides the game-id based identity.
     */
    private static LiveInfo liveInfo;
    /**
     * Debug flag read lazily. It stays null until isDebugMode first runs with the log tag enabled.
     */
    private static Boolean mIsDebug;

    public static Application getApplication() {
        return mApplication;
    }

    public static void onAppCreate(final Application application) {
        mApplication = application;
        Azeroth.get().init(new InitParams() {
            @Override
            public InitCommonParams getCommonParams() {

                return new InitCommonParams() {

                    @Override
                    public double getLatitude() {
                        return 0;
                    }

                    @Override
                    public double getLongitude() {
                        return 0;
                    }

                    @Override
                    public String getPlatform() {
                        return "android";
                    }

                    @Override
                    public String getDeviceId() {
                        final String deviceId = DataUtil.getDeviceId();
                        return TextUtils.isEmpty(deviceId) ? "" : deviceId;
                    }

                    @Override
                    public String getUserId() {
                        // Four cases in order. A live account gives its user id. A valid game id
                        // is returned, and cached and persisted when it differs from the cache.
                        // With no game id and nothing cached, the id persisted by an earlier run
                        // is returned. With no game id but a cached one, the cache and the
                        // preference are cleared and an empty string is returned, so later calls
                        // read that empty preference.
                        String userId = "";
                        if (liveInfo != null) {
                            userId = liveInfo.getUserId();
                        } else if (NoneUtil.isValidString(AllInSDKClient.getGameId())) {
                            // Preferences are written only when the id changes, not on every
                            // query.
                            if (!AllInSDKClient.getGameId().equals(AzerothInit.userId)) {
                                AzerothInit.userId = AllInSDKClient.getGameId();
                                DataUtil.saveSPValue(ALLIN_GAME_ID, AzerothInit.userId);
                            }
                            userId = AllInSDKClient.getGameId();
                        } else if (!NoneUtil.isValidString(AzerothInit.userId)){
                            userId = DataUtil.getSPValue(ALLIN_GAME_ID);
                        } else {
                            AzerothInit.userId = null;
                            DataUtil.saveSPValue(ALLIN_GAME_ID, "");
                            userId = "";
                        }
                        return userId;
                    }

                    @Override
                    public String getGlobalId() {
                        final String xgrId = DataUtil.getGlobalId();
                        return TextUtils.isEmpty(xgrId) ? "" : xgrId;
                    }

                    @Override
                    public String getSysRelease() {
                        return "";
                    }

                    @Override
                    public String getManufacturerAndModel() {
                        return "";
                    }

                    @Override
                    public String getChannel() {
                        String channel = AllInSDKClient.getChannel();
                        return TextUtils.isEmpty(channel) ? "" : channel;
                    }

                    @Override
                    public String getVersion() {
                        return DataUtil.getAppVersionCode() + "";
                    }

                    @Override
                    public String getAppVersion() {
                        final String appVersion = DataUtil.getAppVersionName();
                        return TextUtils.isEmpty(appVersion) ? "" : appVersion;
                    }

                    @Override
                    public String getHotFixPatchVersion() {
                        return "";
                    }

                    @Override
                    public boolean isLogined() {
                        // Logged in means only that the client has a non-empty game id; the live
                        // account is not consulted.
                        return !TextUtils.isEmpty(AllInSDKClient.getGameId());
                    }

                    @Override
                    public String getPassportPassToken() {
                        return "";
                    }

                    @Override
                    public String getProductName() {
                        String productName;
                        // A live account supplies its certificate product name; otherwise the app
                        // id is used, or an empty string.
                        if (liveInfo != null) {
                            productName = liveInfo.getCertificateKpn();
                        } else {
                            final String appId = DataUtil.getAppId();
                            productName = TextUtils.isEmpty(appId) ? "" : appId;
                        }
                        return productName;
                    }

                    @Override
                    public String getPassportServiceID() {
                        // The passport service id and token come only from the live account, so
                        // without one both are empty.
                        if (liveInfo != null) {
                            return liveInfo.getCertificateSid();
                        }
                        return "";
                    }

                    @Override
                    public String getPassportServiceToken() {
                        if (liveInfo != null) {
                            return liveInfo.getCertificateToken();
                        }
                        return "";
                    }

                    @Override
                    public String getPassportServiceSecurity() {
                        return "";
                    }

                    @Override
                    public String getLanguage() {
                        Locale locale = Locale.getDefault();
                        // Language and country joined by a hyphen, e.g. "zh-CN". A locale with no
                        // country yields "zh-".
                        return locale.getLanguage() + "-" + locale.getCountry();
                    }

                    @Override
                    public String getCountryIso() {
                        return Locale.getDefault().getCountry();
                    }

                    @Override
                    public SharedPreferences getSharedPreferences(String name, int mode) {
                        // Uses GlobalData's context rather than the application passed to
                        // onAppCreate.
                        return GlobalData.getContext().getSharedPreferences(name, mode);
                    }

                    @Override
                    public boolean isDebugMode() {
                        // Debug mode needs both the log tag "All_" to be loggable at DEBUG and
                        // key_debug_mode in the kanas.properties asset to read "true". A null
                        // lookup gives Boolean.valueOf(null), which is false. The asset is read at
                        // most once per process, while the log check runs on every call.
                        if (Log.isLoggable("All_", Log.DEBUG)) {
                            if (mIsDebug == null) {
                                mIsDebug = Boolean.valueOf(AllInSdkUtil.getAssetConfigLines(GlobalData.getContext(), "kanas.properties").get("key_debug_mode")) ;
                            }
                            return mIsDebug;
                        } else {
                            return false;
                        }
                    }

                    @Override
                    public boolean isTestMode() {
                        return false;
                    }

                    @Override
                    public boolean isSensitiveParamsEncrypted() {
                        return false;
                    }

                    @Override
                    public Application getContext() {
                        // The application captured by onAppCreate, the same object stored in
                        // mApplication.
                        return application;
                    }

                    @Override
                    public boolean enableSyncConfig() {
                        return false;
                    }

                    @Override
                    public Intent createIntentWithAnyUri(Context context, Uri uri) {
                        // Both URI intent factories return null for any URI.
                        return null;
                    }

                    @Override
                    public Intent createIntentWithAnyUri(Context context, Uri uri, boolean filterPackageName, boolean filterScheme) {
                        return null;
                    }
                };
            }

            @Override
            public InitCameraSdkParams getCameraSdkParams() {
                // Every hardware value is reported as 0 or null, so no device metrics are
                // supplied.
                return new InitCameraSdkParams() {

                    @Override
                    public int getCpuCoreCount() {
                        return 0;
                    }

                    @Override
                    public int getCpuMaxFrequency() {
                        return 0;
                    }

                    @Override
                    public int getScreenWidth() {
                        return 0;
                    }

                    @Override
                    public int getScreenHeight() {
                        return 0;
                    }

                    @Override
                    public long getRomAvailableSize() {
                        return 0;
                    }

                    @Override
                    public long getRomTotalSize() {
                        return 0;
                    }

                    @Override
                    public long getMemoryAvailableSize() {
                        return 0;
                    }

                    @Override
                    public long getMemoryTotalSize() {
                        return 0;
                    }

                    @Override
                    public String getSocName() {
                        return null;
                    }

                    @Override
                    public String getBoardPlatform() {
                        return null;
                    }

                    @Override
                    public Boolean isHardwareEncodeTestResult() {
                        return null;
                    }

                    @Override
                    public Boolean isHardwareEncodeCrashHappened() {
                        return null;
                    }

                    @Override
                    public Integer getHardwareEncodeTestSuccessResolution() {
                        return null;
                    }

                    @Override
                    public Long getHardwareEncodeTestSuccessAverageCostTime() {
                        return null;
                    }
                };
            }

            @Override
            public InitApiRequesterParams getApiRequesterParams() {
                return new InitApiRequesterParams() {

                    @Override
                    public BaseApiParams getApiParams() {
                        return new BaseApiParams();
                    }

                    // The OkHttp builder is left as received.
                    @Override
                    public void reprocessOkHttpClientBuilder(OkHttpClient.Builder builder) {
                    }

                    @Override
                    public List<Interceptor> getCustomApiInterceptors() {
                        return null;
                    }

                    @Override
                    public List<String> getHosts() {
                        // Hosts are given in this fixed order.
                        return ArrayUtils.asArrayList(new String[]{
                                "api.primary.example",
                                "api.secondary.example"
                        });
                    }

                    @Override
                    public boolean useHttps() {
                        return true;
                    }

                    @Override
                    public boolean useStandardSSLSocketFactory() {
                        // The standard SSL socket factory is turned off only when Azeroth reports
                        // debug mode.
                        return !Azeroth.get().isDebugMode();
                    }
                };
            }

            @Override
            public long sdkConfigRequestBkgIntervalMs() {
                return 0;
            }
        });
    }

    public static void setAccountInfo(LiveInfo info) {
        // May be called at any time. Callbacks read liveInfo when queried, so a new value changes
        // later user id, product name and passport answers, and null restores the game-id
        // identity.
        liveInfo = info;
    }

}
