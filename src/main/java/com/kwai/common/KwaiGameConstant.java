/*
 * Builds the endpoint URLs the SDK calls and holds shared key names, schemes and feature flags.
 * Each URL getter appends a fixed path to a host that it chooses when called, using public mutable
 * static switches (isUserTest, isPayTest, isPushTest and others) or
 * CommonConfigManager.isTestEnv() for the login host. Changing a switch therefore changes every
 * URL built after that point. Game endpoints go through getUserHost, app endpoints through
 * getAppHost, and payment endpoints through the pay host pair. It also hands out unique request
 * codes from a shared atomic counter.
 */
package com.kwai.common;

import android.content.Context;

import com.kwai.common.internal.config.CommonConfigManager;

import java.util.concurrent.atomic.AtomicInteger;

public class KwaiGameConstant {

    public static String getIDIPUrl() {
        return getUserHost() + "gift-pack/idip/record";
    }

    public static String getCDKeyUrl() {
        return getUserHost() + "gift-pack/cdkey/exchange";
    }

    /**
     * Ends with '?' so callers can append a query string directly. The other getters ending in '?'
     * follow the same rule.
     */
    public static String getLogSaveUrl() {
        return getUserHost() + "log?";
    }

    public static String getVoipUrl() {
        return getUserHost() + "chat-room/";
    }

    public static String getOpenUrl() {
        return getUserHost() + "relation/openid";
    }

    /**
     * Fixed address that no test switch changes.
     */
    public static final String HOST_GET_USER_IP = "https://center-api.game.kuaishou.com/rest/w/game/center/pay/ip";

    public static final String PUBLISH_APP_MARKET = "distribution-channels";

    public static final String VERSION = "1.14.7";
    /**
     * These have no initializer, so they start false until some caller sets them.
     */
    public static boolean DEBUG;
    public static boolean ChannelDebug;

    /**
     * Base host pair. getUserHost, getAppHost and getPushUrl add their own path segment to it.
     */
    public static final String HOST_ONLINE = "https://open.kuaishou.com";
    public static final String HOST_TEST = "https://open.test.gifshow.com";

    /**
     * This login host pair is chosen by CommonConfigManager.isTestEnv rather than isUserTest, so
     * login URLs can point at a different environment than the game URLs.
     */
    private static final String KWAI_LOGIN_API_HOST_TEST = "https://open.test.gifshow.com";
    private static final String KWAI_LOGIN_API_HOST_ONLINE = "https://open.kuaishou.com";

    private static final String URL_CUSTOM_SERVICE = "/help/index.html?enableWK=1&hyId=kuaishou_csc#/?entranceId=1";
    private static final String HOST_CUSTOM_SERVICE_ONLINE =  "https://csc-turing.test.gifshow.com";
    private static final String HOST_CUSTOM_SERVICE_TEST = "https://csc-turing.test.gifshow.com";
    /**
     * hasModifyNickName is written into hasChange as given. For example, 1 yields login host +
     * "/web/app/user/center?hasChange=1".
     */
    public static String getUserCenterUrl(int hasModifyNickName) {
        return getLoginHost() +"/web/app/user/center?hasChange=" + hasModifyNickName;
    }

    /**
     * Reads the kwai_tourist_allow property on every call and uses that value as hasChange.
     */
    public static String getKsUserCenterUrl() {
        return getLoginHost() +"/web/app/user/center?hasChange=" + GlobalData.getProperties().getProperty("kwai_tourist_allow");
    }

    /**
     * Picks one of two fixed addresses by isUserTest. It is not built from getUserHost.
     */
    public static String getUserFeedBackUrl(){
        if(isUserTest){
            return "https://node-sogame-dev3.test.gifshow.com/feedback/center";
        }else{
            return "https://sogame.kuaishou.com/feedback/center";
        }
    }

    public static final String GAME_EXTENSION = "game_extension";

    /**
     * The result ends in "/game/", so callers append paths without a leading slash. For example,
     * with isUserTest false, getCDKeyUrl gives HOST_ONLINE + "/game/gift-pack/cdkey/exchange".
     */
    public static String getUserHost() {
        return isUserTest ? HOST_TEST + "/game/" : HOST_ONLINE + "/game/";
    }

    public static String getAppHost() {
        return isUserTest ? HOST_TEST + "/app/" : HOST_ONLINE + "/app/";
    }

    public static String getLoginHost() {
        return CommonConfigManager.isTestEnv() ? KWAI_LOGIN_API_HOST_TEST : KWAI_LOGIN_API_HOST_ONLINE;
    }

    /**
     * These flags are read each time a URL is built, so changing one affects only later calls. Of
     * these eight, only isHioSwitch starts true.
     */
    public static boolean isMonitor = false;
    public static boolean isMonitorTestEnv = false;
    public static boolean isFilter = false;
    public static boolean isPushTest = false;
    public static boolean isHioSwitch = true;
    public static boolean isPayTest = false;
    public static boolean isUserTest = false;
    public static boolean isLiveTest = false;

    /**
     * Both pay hosts end with '/', so the pay getters append "api/..." without a leading slash.
     */
    private static final String hostPay = "https://allin.kuaishoupay.com/";
    private static final String hostPayTest = "https://allin.test.gifshow.com/";

    /**
     * Has no trailing slash, so getAgreementApply and getAgreementConfig add their own. For
     * example, with isPayTest false, getAgreementApply gives hostPay + "api/agreement/apply".
     */
    private static String getAutoRenewalUrl() {
        return isPayTest ? hostPayTest + "api/agreement" : hostPay + "api/agreement";
    }

    public static String getKsPhoto(){
        return getUserHost() + "ksphoto";
    }

    public static String getKsPhotos(){
        return getUserHost() + "ksphotos";
    }

    public static String getAgreementApply() {
        return getAutoRenewalUrl() + "/apply";
    }

    public static String getAgreementConfig() {
        return getAutoRenewalUrl() + "/config";
    }

    /**
     * Lives under api/subscribe rather than api/agreement, so it picks the pay host itself instead
     * of going through getAutoRenewalUrl.
     */
    public static String getAgreementQuery() {
        return (KwaiGameConstant.isPayTest ? KwaiGameConstant.hostPayTest : KwaiGameConstant.hostPay) + "api/subscribe/query";
    }

    public static String getOrderUrl() {
        return (KwaiGameConstant.isPayTest ? KwaiGameConstant.hostPayTest : KwaiGameConstant.hostPay) + "api/order?";
    }

    public static String getOrderQueryUrl() {
        return (KwaiGameConstant.isPayTest ? KwaiGameConstant.hostPayTest : KwaiGameConstant.hostPay) + "api/order/query";
    }

    public static String getKPayUrl() {
        return (KwaiGameConstant.isPayTest ? KwaiGameConstant.hostPayTest : KwaiGameConstant.hostPay) + "api/kpay";
    }

    public static String getPayApi() {
        return (KwaiGameConstant.isPayTest ? KwaiGameConstant.hostPayTest : KwaiGameConstant.hostPay) + "api/";
    }

    public static String getAppVersionUrl() {
        return getAppHost() + "channel/version?";
    }

    /**
     * Chosen only by isPushTest; isUserTest has no effect here. The operation is appended as
     * given, so PUSH_REGISTER yields host + "/game/push/register".
     */
    public static String getPushUrl(String operation) {
        return isPushTest ? HOST_TEST + "/game/push/" + operation : HOST_ONLINE + "/game/push/" + operation;
    }

    /**
     * All four values are appended as given, with no encoding here. Any value containing '&' or
     * '=' must be encoded by the caller.
     */
    public static String getGameRedirectUrl(String appId, String gameId, String gameToken, String redirectUri) {
        return getLoginHost() + "/game/redirect?app_id=" + appId +
                "&game_id=" + gameId +
                "&game_token=" + gameToken +
                "&redirect_uri=" + redirectUri;
    }

    /**
     * Starts at 1000. getAndIncrement returns 1000, then 1001, and so on, as one atomic step, so
     * threads calling at the same time get distinct codes. After Integer.MAX_VALUE the counter
     * wraps to negative values.
     */
    private static AtomicInteger sRequestCodeId = new AtomicInteger(1000);

    public static int getUniqueRequestCodeId() {
        return sRequestCodeId.getAndIncrement();
    }

    /**
     * If any one of the five flags is true, the test monitor host is used. Only when all five are
     * false is the production gateway used.
     */
    public static String getMonitorUrl() {
        return (isMonitor || isUserTest || isPayTest || isPushTest || isFilter ? "https://10.60.255.16:8015" : "https://gamecloud.game.kuaishou.com") + "/rest/gamecloud/gw/monitor";
    }

    public static String getABUrl() {
        return getUserHost() + "abtest/client_conf/all?";
    }

    public static String getOptionConfigUrl() {
        return getUserHost() + "options?";
    }

    public static String getEncrypt() {
        return getUserHost() + "data/encrypt";
    }

    public static String getDeviceReport() {
        return getUserHost() + "report";
    }

    public static String getFollow() {
        return getUserHost() + "relation/following";
    }

    public static String getFriend() {
        return getUserHost() + "relation/friends";
    }

    public static String getUserStatusUrl() {
        return getUserHost() + "user-status?";
    }

    public static String getUserInfo() {
        return getUserHost() + "user_info";
    }

    public static String getPassportInfoUrl() {
        return getUserHost() + "passport/token";
    }

    public static String getActiveUrl() {
        return getAppHost() + "ad/active";
    }

    public static String getPayReport() {
        return getAppHost() + "ad/action/pay";
    }

    public static String getAdDift() {
        return getAppHost() + "ad/drift";
    }

    public static String getUploadUrl() {
        return getUserHost() + "upload?";
    }

    public static String getHasNewReplayUrl() {
        return getUserHost() + "feedback/has-new?";
    }

    public static final int SUCCESS = 1;

    public static final String ALLIN_SDK_VERSION = "allin_sdk_version";
    public static final String CHANNEL_SDK_VERSION = "channel_sdk_version";

    public static final String KEY_APP_ID = "kwai_app_id";

    public static final String KEY_LOCAL_OAID = "allin_sdk_oaid";

    public static final String KWAI_ANDROID_ID = "kwai_device_id";

    public static final String KWAI_IMEI = "imei";

    public static final String KWAI_OAID = "oaid";

    public static final String GAME_ACCOUNT_ID = "game_account_id";

    /**
     * scheme
     */
    public static final String APP_SCHEME_KWAI = "kwai://authorization";

    public static final String APP_SCHEME_NEBULA = "ksnebula://authorization";

    public static final String PACKAGE_NAME_KWAI = "com.smile.gifmaker";

    public static final String PACKAGE_NAME_NEBULA = "com.kuaishou.nebula";

    //gateway_pay
    public static final String GATEWAY_PAY_H5_ALIPAY = "https://openapi.alipay.com/gateway.do?charset=utf-8";


    /**
     * plugins
     */
    public static final String ChannelConfig = "allin_developer_config.properties";

    public static final String PLUGINS = "allin_plugin_config.xml";

    public static final int PUSH_ID_MAX = 20;

    public static final String PUSH_ARRIVE = "ack_arrive";

    public static final String PUSH_CLICK = "ack_click";

    public static final String PUSH_REGISTER = "register";

    public static final String GLOBAL_ID = "gid";

    /**
     * The authorize host is fixed and ignores every test switch. Only the redirect_uri depends on
     * the app, through getLoginRedirectUrl.
     */
    public static String getWebLoginUrl(String appId, String responseType, String state, String scope, Context context) {
        String url = "https://open.kuaishou.com/oauth2/authorize?app_id=" + appId +
                "&response_type=" + responseType +
                "&state=" + state +
                "&scope=" + scope +
                "&redirect_uri=" + getLoginRedirectUrl(context);

        return url;
    }

    public static String getLoginRedirectUrl(Context context) {
        String url;
        url = context.getPackageName() + "://login/result";
        return url;
    }

    public static String getLoginUrl() {
        return getUserHost() + "login?";
    }

    /**
     * Unlike getLoginRedirectUrl, the bind and switch-account redirects use one fixed scheme
     * whatever the host app's package is.
     */
    public static String getBindRedirectUrl() {
        return "com.kwai.game.sdk://bind";
    }

    public static String getSwitchAccountRedirectUrl() {
        return "com.kwai.game.sdk://login";
    }

}
