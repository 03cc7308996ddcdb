/*
 * Collects the parts of one HTTP request (address, method, named params, path values and cookies)
 * and derives its final URL, default cookies and default headers. The request factory fills an
 * instance through the setters, and url() then builds the address according to the chosen method:
 * GET adds a query string and POST fills format slots from the path values. getDefaultCookie and
 * getDefaultHeaders do not read the instance's params. They build fresh collections on each call
 * from global SDK, device and locale state.
 */
package com.kwai.common.internal.net;

import android.app.Activity;
import android.text.TextUtils;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.GlobalData;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.DeviceUtil;
import com.kwai.common.utils.MD5Utils;
import com.kwai.common.utils.NetworkUtil;
import com.kwai.opensdk.MultiGame;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class KwaiHttpRequest {
    private String url = "";
    public static final int METHOD_POST = 1;
    public static final int METHOD_GET = 2;
    /**
     * Starts as GET, so a request that never gets a URL setter still has url() add a query string.
     */
    private int requestMethod = 2;
    private Map<String,Object> params = new HashMap<>();
    /**
     * Values are substituted, in the order they were added, into the URL's format specifiers, and
     * only for POST requests.
     */
    private List<String>paramsInPath = new ArrayList<>();
    private static final String COOKIE_GAME_TOKEN = "game_token";
    private static final String COOKIE_GAME_ID = "game_id";
    private static final String COOKIE_DID = "did";
    private static final String COOKIE_LANGUAGE = "language";
    private boolean isFormatParams2Json = false;

    public void setPostUrl(String url) {
        this.url = url;
        this.requestMethod = METHOD_POST;
    }

    public void setGetUrl(String url) {
        this.url = url;
        this.requestMethod = METHOD_GET;
    }

    public boolean isFormatParams2Json() {
        return isFormatParams2Json;
    }

    public void setFormatParams2Json(boolean used) {
        isFormatParams2Json = used;
    }

    /**
     * For GET, params are appended as a query string with URL-encoded values in HashMap order, so their order
     * is not fixed; null values are dropped. The deleted last character is the trailing "&", or
     * the lone "?" when nothing was appended. For example, "h/p" with {a=1} gives "h/p?a=1", and
     * with no params it gives "h/p".
     */
    public String url() {
        if (requestMethod ==METHOD_GET) {
            StringBuilder builder = new StringBuilder(url);
            builder.append("?");
            for (Map.Entry<String,Object> entry : params.entrySet()){
                if(entry.getValue()!=null){
                    builder.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue().toString())).append("&");
                }
            }
            builder.deleteCharAt(builder.length()-1);
            return builder.toString();
        }else if(requestMethod == METHOD_POST) {
            // For example, url "h/u/%s/%s" with path values ["7", "x"] gives "h/u/7/x".
            // String.format ignores extra values beyond the specifiers.
            return paramsInPath.isEmpty()? url : String.format(url,paramsInPath.toArray());
        }
        return url;
    }

    public int method() {
        return requestMethod;
    }

    /**
     * An empty or null name is ignored and a repeated name overwrites the earlier value. A null
     * value is stored, but url() skips it for GET.
     */
    public void setParam(String paramName, Object paramValue){
        if(!TextUtils.isEmpty(paramName)){
            this.params.put(paramName,paramValue);
        }
    }

    /**
     * Returns the live map, so changes made by a caller show up in later url() calls.
     */
    public Map<String,Object> params() {
        return this.params;
    }

    /**
     * Empty values are skipped, so each later value moves up into the earlier format slot.
     */
    public void setParamInPath(String value){
        if(!TextUtils.isEmpty(value)){
            this.paramsInPath.add(value);
        }
    }

    /**
     * Every cookie is host-only for the request's host. The token and game id are added only when
     * non-null, and the device id only when a last activity exists. Language is always added, for
     * example "en-US".
     */
    public static List<Cookie> getDefaultCookie(HttpUrl url){
        List<Cookie>cookies = new ArrayList<>();
        if(KwaiUserDispatcher.getInstance().getToken()!=null){
            cookies.add(new Cookie.Builder().hostOnlyDomain(url.host()).name(COOKIE_GAME_TOKEN)
                    .value(KwaiUserDispatcher.getInstance().getToken()).build());
        }
        if(KwaiUserDispatcher.getInstance().getGameId()!=null){
            cookies.add(new Cookie.Builder().hostOnlyDomain(url.host()).name(COOKIE_GAME_ID)
                    .value(KwaiUserDispatcher.getInstance().getGameId()).build());
        }
        Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        if(activity!=null) {
            cookies.add(new Cookie.Builder().hostOnlyDomain(url.host()).name(COOKIE_DID)
                    .value(DeviceUtil.getDeviceId(activity)).build());
        }
        cookies.add(new Cookie.Builder().hostOnlyDomain(url.host()).name(COOKIE_LANGUAGE)
                .value(Locale.getDefault().getLanguage()+"-"+ Locale.getDefault().getCountry()).build());
        return cookies;
    }

    /**
     * Keyed by cookie name; the factory fills it from parameters annotated with Cookie.
     */
    private Map<String,String>cookies = new HashMap<>();

    /**
     * The first argument is the cookie name. An empty name is ignored and a repeated name
     * overwrites the earlier one.
     */
    public void setCookie(String value,String cookie){
        if(!TextUtils.isEmpty(value)){
            this.cookies.put(value,cookie);
        }
    }
    public Map<String,String> getCookies(){
        return cookies;
    }

    public Map<String,String>getDefaultHeaders(){
        Map<String,String>map = new HashMap<>();
        map.put("device-id",DataUtil.getDeviceId());
        if(!TextUtils.isEmpty(DataUtil.getOaId())){
            // OAID and IMEI are sent only as MD5 digests, and only when present.
            map.put("device-oaid",MD5Utils.getMd5Digest(DataUtil.getOaId()));
        }
        if(!TextUtils.isEmpty(DataUtil.getIMEI())){
            map.put("device-imei",MD5Utils.getMd5Digest(DataUtil.getIMEI()));
        }

        if (!TextUtils.isEmpty(DataUtil.getKanasId())) {
            map.put("kanas-device-id", DataUtil.getKanasId());
        }

        map.put("os", "android");
        map.put("os-version",DataUtil.getSystemVersion());
        // Model and ROM strings are URL-encoded, so characters such as spaces are sent
        // percent-encoded.
        map.put("device-model",URLEncoder.encode(DataUtil.getDeviceModel()));
        map.put("device-rom",URLEncoder.encode(DataUtil.getDeviceRom()));
        String netType = NetworkUtil.getNetWorkType(GlobalData.getContext());
        if(!TextUtils.isEmpty(netType)){
            map.put("network-type",netType);
        }
        map.put("sdk-version",DataUtil.getSDKVersion());
        // Element 0 of the package version array is sent as the version name and element 1 as the
        // version code.
        map.put("app-version",DataUtil.getPackageVersion()[0]);
        map.put("app-version-code",DataUtil.getPackageVersion()[1]);
        map.put("package",DataUtil.getPackageName());
        map.put("channel", CommonConfig.getInstance().getChannel());
        map.put("user-agent","game-cloud-sdk");
        if(!TextUtils.isEmpty(DataUtil.getGlobalId())){
            map.put("gid",DataUtil.getGlobalId());
        }
        map.put("sdk-branch","beta-1.14.7");
        map.put("distribution-channels",CommonConfig.getInstance().getPublishAppMarket());
        // The locale uses an underscore, for example "en_US", while the language cookie uses a
        // hyphen.
        map.put("locale",Locale.getDefault().getLanguage()+"_"+ Locale.getDefault().getCountry());
        // This second write to "gid" replaces the DataUtil value whenever the config manager has a
        // non-empty id.
        if(!TextUtils.isEmpty(CommonConfigManager.getGlobalId())){
            map.put("gid",CommonConfigManager.getGlobalId());
        }
        map.put("context-app-id",MultiGame.getInstance().getCurrentParasiticAppId());
        return map;
    }
}
