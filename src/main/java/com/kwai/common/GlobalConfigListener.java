package com.kwai.common;

import com.kwai.common.internal.config.JSBridgeProxy;
import com.kwai.common.internal.model.PWFreeParam;
import com.kwai.common.internal.model.PWFreeType;
import com.kwai.common.internal.net.HttpProxy;
import com.kwai.common.internal.report.model.StaticsRelation;

import java.util.Collection;
import java.util.Map;

/**
 * What the channel SDK supplies to the shared config (CommonConfigManager) and what it wants to
 * hear back from it.
 */
public interface GlobalConfigListener {

    /**
     * Whether login should also ask for the following relation scope.
     */
    boolean needFollowing();

    /**
     * The extra OAuth scopes asked for at login.
     */
    Collection<String> getTempScope();

    String getGlobalId();

    String getAllInSDKVersion();

    boolean isTestEnv();

    String getDeviceId();

    void onStatistics(String key, Map<String, String> params);

    /**
     * A statistics event that belongs to the login or the pay funnel; a null relation is a plain
     * event.
     */
    void onStatistics(String key, Map<String, String> params, StaticsRelation relation);

    /**
     * Result of the adult query; 0 when the query failed.
     */
    void onGetAdultResult(int result);

    JSBridgeProxy getJsBridgeProxy();

    HttpProxy getHttpProxy();

    /**
     * OS versions on which WeChat pay must be started the old way.
     */
    Collection<String> getWechatPayBugOsVersion();

    /**
     * Carriers that offer password-free phone login, in a fixed order.
     */
    PWFreeType[] getPWFreeOperators();

    /**
     * The password-free login keys of each carrier; null when the config has none.
     */
    Map<PWFreeType, PWFreeParam> getPWFreeParams();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    boolean isEnableCertActivity();
}
