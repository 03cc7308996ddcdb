/*
 * Sends business-layer HTTP GET and POST requests and returns the response body as a string, or
 * null when the status is not 200 or anything fails. Each public entry point first checks
 * CommonConfigManager.getHttpProxy() and, if a proxy is configured, hands the whole call to it.
 * Otherwise it builds the body (form, JSON or raw data) and calls request. request adds query
 * parameters through buildUrl, sets the headers and cookies, writes the body and reads the reply.
 * The static onceCookie map is shared by every request and is replaced only through setOnceCookie.
 */
package com.kwai.opensdk.allin.internal.utils;

import android.text.TextUtils;

import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.opensdk.allin.internal.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * 业务层的网络请求工具类
 */
public final class BuzNetUtil {
    /**
     * Extra cookies that getCookieOnce appends to the Cookie header of every request made here.
     * Nothing here clears them after use; they stay until setOnceCookie replaces them, or sets
     * null.
     */
    private static Map<String, String> onceCookie;

    // 拼接表单参数
    private static String buildFrom(Map<String, String> params) {
        // A null map gives null, while an empty map, or one whose values are all null, gives an
        // empty string.
        if (params == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        // Entries with null values are skipped, and the order follows the map's iteration order.
        // Each kept pair ends with '&', so {a=1, b="x y"} builds "a=1&b=x+y&" before the trailing
        // '&' is trimmed.
        for (String key : params.keySet()) {
            String value = params.get(key);
            if (value != null) {
                sb.append(key);
                sb.append("=");
                // UTF-8 is a charset every Java platform must support, so this catch is not
                // expected to run. If it did, the value would be missing but "key=" and the
                // separator would still be written.
                try {
                    sb.append(URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    Log.e("NetUtil", e.getMessage());
                }
                sb.append("&");
            }
        }
        // Without this guard an empty builder would fail on deleteCharAt(-1).
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    // 拼接json参数
    private static String buildJson(Map<String, String> params) {
        // Unlike buildFrom, an empty map returns null here too. Values are stored as JSON strings,
        // so "1" stays the string "1" and is not turned into a number.
        if (params == null || params.size() == 0) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            for (String key : params.keySet()) {
                String value = params.get(key);
                if (value != null) {
                    jsonObject.put(key, params.get(key));
                }
            }
        } catch (Exception e) {

        }


        return jsonObject.toString();
    }

    /**
     * 拼接url参数
     *
     * @param url
     * @param params
     * @return
     */
    private static String buildUrl(String url, Map<String, String> params) {
        if (params != null) {
            StringBuilder sb = new StringBuilder(url);
            if (url.contains("?")) {
                sb.append("&");
            } else {
                sb.append("?");
            }
            for (String key : params.keySet()) {
                String value = params.get(key);
                if (value != null) {
                    sb.append(key);
                    sb.append("=");
                    try {
                        sb.append(URLEncoder.encode(value, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        Log.e("NetUtil", e.getMessage());
                    }
                    sb.append("&");
                }
            }
            // Always drops the last character. That is usually the trailing '&' of the last pair.
            // If params is empty or every value is null, it is the '?' or '&' just added, so the
            // URL comes back as it was.
            sb.deleteCharAt(sb.length() - 1);
            url = sb.toString();
        }
        return url;
    }

    /**
     * get请求
     *
     * @param url
     * @param params
     * @param headers
     * @return
     */
    public static String get(String url, Map<String, String> params, Map<String, String> headers) {
        // A configured proxy takes over the call completely, and its return value is passed
        // straight through.
        if (CommonConfigManager.getHttpProxy() != null) {
            return CommonConfigManager.getHttpProxy().get(url, params, headers);
        }
        return request(url, params, null, true, false, headers);
    }

    /**
     * Builds the Cookie value as the existing cookie plus ';', then each onceCookie entry as
     * "key=value;". For example, "a=1" with {b=2} becomes "a=1;b=2;". Values are not encoded. With
     * no onceCookie the input is returned as is, which may be null.
     */
    private static String getCookieOnce(String originCookie) {
        String cookie = originCookie;
        if (BuzNetUtil.onceCookie != null) {
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(cookie)) {
                builder.append(cookie).append(";");
            }
            for (Map.Entry<String, String> entry : BuzNetUtil.onceCookie.entrySet()) {
                builder.append(entry.getKey()).append("=").append(entry.getValue()).append(";");
            }
            cookie = builder.toString();
        }
        return cookie;
    }

    /**
     * post请求原始数据
     *
     * @param urlStr
     * @param params
     * @param data
     * @param headers
     * @return
     */
    public static String postData(String urlStr, Map<String, String> params, String data, Map<String, String> headers) {
        if (CommonConfigManager.getHttpProxy() != null) {
            return CommonConfigManager.getHttpProxy().postData(urlStr, params, data, headers);
        }
        // params go into the query string, and data is written as the body unchanged under the
        // JSON content type, since isForm is false.
        return request(urlStr, params, data, false, false, headers);
    }

    /**
     * post请求json格式数据
     *
     * @param url
     * @param headers
     * @return
     */
    public static String postFormJSON(String url, Map<String, String> params, Map<String, String> headers) {
        if (CommonConfigManager.getHttpProxy() != null) {
            return CommonConfigManager.getHttpProxy().postFormJSON(url, params, headers);
        }
        // params become a JSON body with no query string.
        return request(url, null, buildJson(params), false, false, headers);
    }

    /**
     * post请求
     *
     * @param url
     * @param params
     * @param headers
     * @return
     */
    public static String postFrom(String url, Map<String, String> params, Map<String, String> headers) {
        if (CommonConfigManager.getHttpProxy() != null) {
            return CommonConfigManager.getHttpProxy().postFrom(url, params, headers);
        }
        // isForm true selects the urlencoded content type for the form body built from params.
        return request(url, null, buildFrom(params), false, true, headers);
    }

    /**
     * 网络请求
     *
     * @param url
     * @param params
     * @param data
     * @param isGet
     * @param isForm
     * @param headers
     * @return
     */
    private static String request(String url, Map<String, String> params, String data, boolean isGet, boolean isForm,
                                  Map<String, String> headers) {
        String result = null;
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        try {
            URL __url = new URL(buildUrl(url, params));
            conn = (HttpURLConnection) __url.openConnection();
            // Read timeout is 5 seconds and connect timeout is 10 seconds.
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(10000);
            if (headers != null && headers.size() > 0) {
                for (String key : headers.keySet()) {
                    conn.setRequestProperty(key, headers.get(key));
                }
            }
            //onceCookie
            String cookie = conn.getRequestProperty("Cookie");
            cookie = getCookieOnce(cookie);
            if (!TextUtils.isEmpty(cookie)) {
                conn.setRequestProperty("Cookie", cookie);
            }

            // Content-Type is set after the caller's headers, so it overrides any Content-Type
            // passed in.
            if (!isGet) {
                if (!isForm) {
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                } else {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                }

                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                // Writing the body sends the request; getResponseCode below then waits for the
                // reply.
                os.write(data.getBytes());
                os.flush();
                os.close();
            } else {
                conn.setRequestMethod("GET");
            }
            int responseCode = conn.getResponseCode();
            // Only status 200 yields a body. Any other code, including 201 or 204, leaves result
            // null, and the error stream is not read.
            if (responseCode == 200) {
                InputStream inputStream = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer buffer = new StringBuffer();
                String line = "";
                // Lines are joined without their line terminators, so a multi-line body comes back
                // as a single line.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                result = buffer.toString();
            }
        } catch (MalformedURLException e) {
            // Every failure, down to Errors caught as Throwable, is logged and becomes a null
            // result instead of propagating.
            Log.e("NetUtil", e.getMessage());
        } catch (IOException e) {
            Log.e("NetUtil", e.getMessage());
        } catch (Exception e) {
            Log.e("NetUtil", e.getMessage());
        } catch (Throwable e) {
            Log.e("NetUtil", e.getMessage());
        } finally {
            // The reader is closed and the connection disconnected on every path, whether the
            // request succeeded or failed.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e("NetUtil", e.getMessage());
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return result;
    }

    public static void setOnceCookie(Map<String, String> cookieMap) {
        if (CommonConfigManager.getHttpProxy() != null) {
            CommonConfigManager.getHttpProxy().setOnceCookie(cookieMap);
        }
        // The map is stored locally even when a proxy also receives it. Passing null stops any
        // further cookies from being appended.
        BuzNetUtil.onceCookie = cookieMap;
    }
}
