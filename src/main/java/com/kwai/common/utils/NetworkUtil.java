/*
 * Static helpers for sending HTTP requests with a standard set of device and app headers, and for
 * reading the device's connectivity and carrier state. getDefaultHeaders builds a fresh header map
 * on each call; getDefaultRequestBuild and getCookieWithDefaultHeaders layer caller headers or a
 * Cookie header on top of it. get and postFormJSON build the query string with buildUrl (and the
 * body with buildJson), send through KwaiNetwork.request and return the body text, or null on any
 * failure. Two static fields hold shared state: the cached carrier name used by getISP, and the
 * cookie map stored by setOnceCookie and read by getCookieOnce.
 */
package com.kwai.common.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameSDK;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.KwaiNetwork;
import com.kwai.common.internal.net.base.Request;
import com.kwai.common.internal.net.base.RequestBody;
import com.kwai.common.internal.net.base.Response;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.plugins.router.KwaiUserDispatcher;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网络请求的基础接口
 */
public final class NetworkUtil {
    private static final String TAG = "NetworkUtil";
    /**
     * Lookup table keyed by the first five characters of the SIM operator string; getISP reads it
     * and nothing writes to it after the static block.
     */
    private static final HashMap<String, String> IMSI_PROVIDER_MAP = new HashMap<>();

    /**
     * Cached result of getISP; once it holds a non-empty value, later calls return it without
     * querying the device again.
     */
    private static String isp;
    /**
     * Cookies set through setOnceCookie and appended by getCookieOnce; null means there is nothing
     * to append.
     */
    private static Map<String, String> onceCookie;


    static {
        // Keys must be exactly five characters, because getISP looks them up with
        // imsi.substring(0, 5).
        IMSI_PROVIDER_MAP.put("46000", "ChinaMobile");
        IMSI_PROVIDER_MAP.put("46002", "ChinaMobile");
        IMSI_PROVIDER_MAP.put("46007", "ChinaMobile");
        IMSI_PROVIDER_MAP.put("46003", "ChinaTelecom");
        IMSI_PROVIDER_MAP.put("46005", "ChinaTelecom");
        IMSI_PROVIDER_MAP.put("46001", "ChinaUnicom");
        IMSI_PROVIDER_MAP.put("46006", "ChinaUnicom");
        IMSI_PROVIDER_MAP.put("46020", "ChinaMobile");
    }


    /**
     * Returns "" rather than "{}" for null or empty params, and skips null values, so {a:"1",
     * b:null} gives {"a":"1"}; a JSON error stops adding keys but still returns what was built so
     * far.
     */
    public static String buildJson(Map<String, String> params) {
        String json = "";
        if (params != null && params.size() != 0) {
            JSONObject object = new JSONObject();
            try {
                for (String p : params.keySet()) {
                    if (params.get(p) != null) {
                        object.put(p, params.get(p));
                    }
                }
            } catch (Exception e) {
            }
            json = object.toString();
        }
        return json;
    }

    public static String buildUrl(String url, Map<String, String> params) {
        if (params != null) {
            StringBuilder sb = new StringBuilder(url);

            if (url.contains("?")) {
                sb.append("&");
            } else {
                sb.append("?");
            }
            for (String p : params.keySet()) {
                String v = params.get(p);
                if (v != null) {
                    sb.append(p).append("=");
                    try {
                        sb.append(URLEncoder.encode(v, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        Flog.e(TAG, e.getMessage());
                    }
                    sb.append("&");
                }
            }
            // Drops the trailing "&" after the last pair; when no pair was appended it drops the
            // "?" or "&" added above instead, so the url comes back unchanged.
            sb.deleteCharAt(sb.length() - 1);
            url = sb.toString();
        }
        return url;
    }


    /**
     * Sends a GET with the default headers plus postExtraHeader (caller values win, null values
     * become ""), and returns the response body only for a successful response; a failed status, a
     * null response or any exception all end in null.
     */
    public static String get(final String url,
                             final Map<String, String> params, Map<String, String> postExtraHeader) {
        // 如果 post 的 header参数非空，合并它
        Map<String, String> headers = getDefaultRequestBuild(postExtraHeader);
        // Puts the same merged map in a second time, so header keys and values are unchanged by
        // this step.
        if (postExtraHeader != null && postExtraHeader.size() > 0) {
            headers.putAll(getDefaultRequestBuild(postExtraHeader));
        }

        String requestUrl = buildUrl(url, params);

        Request.Builder builder = new Request.Builder();

        try {
            Response response = KwaiNetwork.request(builder.get()
                    .headers(headers)
                    .url(requestUrl)
                    .build());
            if (response != null && response.isSuccessful()) {
                return response.body();
            } else {
                if (response != null) {
                    Flog.e(TAG, "请求失败" + response.code());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Flog.d(TAG, e.getMessage());
            Flog.logException(e);
        }
        // Reached on every failure path, including after an exception, so each failed GET logs its
        // url.
        Flog.e(TAG, "请求失败get:" + url);

        return null;
    }

    /* get network[wifi, 4g, gne, gprs ...] subtype
     * 获取当前连接的网络的 subtype
     */
    public static int getActiveNetworkSubType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm == null) {
                return 0;
            }

            NetworkInfo info = cm.getActiveNetworkInfo();

            return null == info ? 0 : info.getSubtype();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * get network[wifi, 4g, gne, gprs ...] type
     * 获取当前连接的网络的 type
     */
    public static int getActiveNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm == null) {
                return -1;
            }

            NetworkInfo info = cm.getActiveNetworkInfo();

            return null == info ? -1 : info.getType();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Appends each stored one-time cookie as "key=value;" after the given string; e.g. "a=1" with
     * {t:"x"} gives "a=1;t=x;". The stored map is left in place, so later calls append it again
     * until it is replaced.
     */
    public static String getCookieOnce(String cookieString) {
        if (null != onceCookie) {
            StringBuilder coo = new StringBuilder();
            if (!TextUtils.isEmpty(cookieString)) {
                coo.append(cookieString).append(";");
            }
            for (Map.Entry<String, String> entry : onceCookie.entrySet()) {
                coo.append(entry.getKey()).append("=").append(entry.getValue())
                        .append(";");
            }
            cookieString = coo.toString();
        }
        return cookieString;
    }


    /**
     * Adds game_token and game_id only when a game id is set and the caller has not supplied them,
     * then joins all entries into a single Cookie header. A non-null map passed in is modified in
     * place.
     */
    public static Map<String, String> getCookieWithDefaultHeaders(Map<String, String> cookies) {
        Map<String, String> builder = getDefaultHeaders();
        if (null == cookies) {
            cookies = new HashMap<>();
        }
        String gameId = KwaiUserDispatcher.getInstance().getGameId();

        if (!TextUtils.isEmpty(gameId)) {
            if (cookies.get("game_token") == null) {
                cookies.put("game_token", KwaiUserDispatcher.getInstance().getToken());
            }
            if (cookies.get("game_id") == null) {
                cookies.put("game_id", KwaiUserDispatcher.getInstance().getGameId());
            }
        }

        // With {uid:"7"} and a game id set, the header holds uid=7, game_token=… and game_id=…
        // joined by ";" in HashMap order, with the last ";" removed.
        if (cookies != null && cookies.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : cookies.entrySet()) {
                sb.append(entry.getKey()).append("=")
                        .append(entry.getValue()).append(";");
            }
            sb.deleteCharAt(sb.length() - 1);
            builder.put("Cookie", sb.toString());
        }

        return builder;
    }

    /**
     * Builds a new map on every call, so callers may add to or overwrite it freely; optional
     * headers are left out entirely when their value is empty.
     */
    public static Map<String, String> getDefaultHeaders() {
        Map<String, String> builder = new HashMap<>();
        builder.put("device-id", DataUtil.getDeviceId());
        // The OAID and IMEI are sent only as MD5 digests; device-id and kanas-device-id are sent
        // as read.
        builder.put("device-oaid", MD5Utils.getMd5Digest(DataUtil.getOaId()));
        if (!TextUtils.isEmpty(DataUtil.getIMEI())) {
            builder.put("device-imei", MD5Utils.getMd5Digest(DataUtil.getIMEI()));
        }
        if (!TextUtils.isEmpty(DataUtil.getKanasId())) {
            builder.put("kanas-device-id", DataUtil.getKanasId());
        }
        builder.put("os", "android");
        builder.put("os-version", DataUtil.getSystemVersion());
        // Single-argument URLEncoder.encode uses the platform default charset; model and ROM
        // strings are encoded so spaces and symbols survive as header values.
        builder.put("device-model", URLEncoder.encode(DataUtil.getDeviceModel()));
        builder.put("device-rom", URLEncoder.encode(DataUtil.getDeviceRom()));
        String netType = getNetWorkType(KwaiGameSDK.getApplicationContext());
        if (!TextUtils.isEmpty(netType)) {
            builder.put("network-type", netType);
        }
        builder.put("sdk-version", DataUtil.getSDKVersion());
        // getPackageVersion is read as a two-element array: index 0 is the version name, index 1
        // the version code.
        builder.put("app-version", DataUtil.getPackageVersion()[0]);
        builder.put("app-version-code", DataUtil.getPackageVersion()[1]);
        builder.put("package", DataUtil.getPackageName());
        builder.put("channel", CommonConfig.getInstance().getChannel());
        builder.put("user-agent", "game-cloud-sdk");

        if (!TextUtils.isEmpty(DataUtil.getGlobalId())) {
            builder.put("gid", DataUtil.getGlobalId());
        }

        if (!TextUtils.isEmpty(CommonConfigManager.getCpName())) {
            builder.put("cp", CommonConfigManager.getCpName());
        }

        if (!TextUtils.isEmpty(CommonConfigManager.getPublishMarket())) {
            builder.put("distribution-channels", CommonConfigManager.getPublishMarket());
        }
        builder.put("sdk-branch", "beta-1.14.7");
        // Language and country joined by "_", e.g. "zh_CN"; an empty country leaves a trailing
        // "_".
        builder.put("locale", Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
        return builder;
    }

    /**
     * Extra headers overwrite default keys of the same name, and a null value is sent as an empty
     * string.
     */
    public static Map<String, String> getDefaultRequestBuild(Map<String, String> extraHeaders) {
        Map<String, String> builder = getDefaultHeaders();
        if (null != extraHeaders && extraHeaders.size() > 0) {
            for (Map.Entry<String, String> entry : extraHeaders.entrySet()) {
                builder.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return builder;
    }

    /**
     * Only slots 0 and 1 are accepted. It calls getSimOperatorGemini(int) on the TelephonyManager
     * by reflection and returns its string form; if that method does not exist or throws, the
     * result is null.
     */
    public static String getDeviceIdBySlot(Context context, int slotId) {
        if (context == null || slotId < 0 || slotId > 1) {
            return null;
        }

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            @SuppressWarnings("rawtypes") Class<?> telephonyClass = Class
                    .forName("android.telephony.TelephonyManager");
            @SuppressWarnings("unchecked") Method dd = telephonyClass.getMethod("getSimOperatorGemini",
                    int.class);
            Object result = dd.invoke(tm, slotId);

            if (result != null) {
                return result.toString();
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Uses the most recently tracked activity, falling back to the main activity, and returns ""
     * when neither exists.
     */
    public static String getIMEIIfNotThenRequest() {
        String imei = "";
        Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        if (activity == null) {
            activity = GlobalData.getMainActivity();
        }
        if (activity == null) {
            return imei;
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) activity
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (PermissionUtil.checkPermission(Manifest.permission.READ_PHONE_STATE)) {
                imei = telephonyManager.getDeviceId();
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                try {
                    PermissionRemindManager.getInstance().setDelayRequestPhoneStatePermission(true);
                } catch (Throwable t) {//不引用PermissionRemindManager
                        PermissionUtil.requestPermissions(activity, new String[]{
                                        Manifest.permission.READ_PHONE_STATE},
                                PermissionUtil.PermissionType.READ_PHONE_STATE);
                }
                imei = telephonyManager.getDeviceId();
            } else {
                imei = telephonyManager.getDeviceId();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("getIMEIIfNotThenRequest", e.getMessage());
        }
        return imei;
    }

    @SuppressLint("MissingPermission")
    public static String getIMEIWithoutRequestPermission() {
        String imei = "";
        Context ctx = KwaiGameSDK.getApplicationContext();
        try {
            TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
        } catch (Throwable e) {
            Log.d("getIMEIIfNotThenRequest", e.toString());
        }
        return imei;
    }

    /**
     * Tries the SIM operator first, then slot 0 and slot 1 through getDeviceIdBySlot; the result
     * may still be empty, and any exception gives null.
     */
    public static String getIMSI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String simOperator = tm.getSimOperator();

            if (TextUtils.isEmpty(simOperator)) {
                simOperator = getDeviceIdBySlot(context, 0);
            }

            if (TextUtils.isEmpty(simOperator)) {
                simOperator = getDeviceIdBySlot(context, 1);
            }
            return simOperator;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Returns and caches "N/A" when no operator string exists or it is shorter than five
     * characters; otherwise maps the first five characters through the table.
     */
    public static String getISP(Context context) {
        if (!TextUtils.isEmpty(isp)) {
            return isp;
        } else {
            String imsi = getIMSI(context);

            if (null == imsi) {
                isp = "N/A";

                return isp;
            } else if (imsi.length() < 5) {
                isp = "N/A";

                return isp;
            } else {
                isp = IMSI_PROVIDER_MAP.get(imsi.substring(0, 5));
                // 未知运营商不缓存，下次重新查询
                if (null == isp) {
                    return "Unknown";
                }

                return isp;
            }
        }
    }

    /**
     * 获取当前网络类型：无网络返回 0，WIFI 返回 1，其他返回网络的 subtype
     *
     * @param context context
     * @return int
     */
    public static int getNetType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm == null) {
                return 0;
            }

            NetworkInfo info = cm.getActiveNetworkInfo();

            // Both null checks return 0; only a WIFI type is mapped to 1, and every other type
            // returns its raw subtype.
            return null == info ? 0 : ConnectivityManager.TYPE_WIFI == info.getType() ? 1 : info.getSubtype();
        } catch (Exception e) {
            return 0;
        }
    }

    @SuppressLint("MissingPermission")
    public static String getNetWorkType(Context context) {
        if (context == null) {
            return "";
        }
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        if (null != connMgr) {
            try {
                info = connMgr.getActiveNetworkInfo();
            } catch (Exception ignore) {
            }
        }
        return (info != null && info.isConnected()) ? info.getTypeName() : "";
    }


    /**
     * 检测网络是否连接
     *
     * @param ctx ctx
     * @return boolean
     */
    public static boolean hasNetwork(Context ctx) {
        int type = getActiveNetworkType(ctx);
        // True only when an active network is reported, using the -1 sentinel from
        // getActiveNetworkType, and that network is connected.
        NetworkInfo info = type < 0 ? null
                : ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }


    /**
     * Checks only the type of the active network, not whether it is connected; any failure returns
     * false.
     */
    public static boolean isWIFIConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm == null) {
                return false;
            }

            NetworkInfo info = cm.getActiveNetworkInfo();

            if (null == info) {
                return false;
            }

            return ConnectivityManager.TYPE_WIFI == info.getType();
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * The same params are used twice: encoded into the query string and serialized as the JSON
     * body. Null params give an empty map, so the body is built from "" rather than "{}".
     */
    public static String postFormJSON(final String url, final Map<String, String> params, final Map<String, String> extraHeader) {
        Map<String, String> headers = getDefaultHeaders();
        // 如果 post 的 header参数非空，合并它
        if (extraHeader != null && extraHeader.size() > 0) {
            // Unlike get, the extra headers are merged as given, so a null value is not turned
            // into "".
            headers.putAll(extraHeader);
        }

        String requestUrl = buildUrl(url, params);
        RequestBody requestBody;
        Map<String, String> p = params != null ? params : new HashMap<String, String>();
        requestBody = RequestBody.createJson(buildJson(p));

        try {
            Request.Builder builder = new Request.Builder();
            Response response = KwaiNetwork.request(builder.headers(headers)
                    .post(requestBody)
                    .url(requestUrl)
                    .build());
            if (response != null && response.isSuccessful()) {
                return response.body();
            } else {
                if (response != null) {
                    Flog.e(TAG, "请求失败" + response.code());
                }
            }
        } catch (Exception e) {
            Flog.d(TAG, e.getMessage());
            Flog.logException(e);
        }
        // Logged after every failure path, whether status, null response or exception.
        Flog.e(TAG, "请求失败:" + url);

        return null;
    }

    /**
     * Passes the map to the configured HTTP proxy, if there is one, and stores it for
     * getCookieOnce; each call replaces the previous map, and null turns off appending.
     */
    public static void setOnceCookie(Map<String, String> onceCookie) {
        if (CommonConfigManager.getHttpProxy() != null) {
            CommonConfigManager.getHttpProxy().setOnceCookie(onceCookie);
        }
        NetworkUtil.onceCookie = onceCookie;
    }
}
