/*
 * Sends HTTP GET and POST requests over HttpURLConnection and returns them as Response objects.
 * `get` merges default and caller headers, appends the query with `buildUrl`, and passes the
 * request to `request`. `request` reads the body only on HTTP 200. It then works out a status code
 * from the HTTP code or from a JSON `result`/`code` field. That code and the elapsed time go to
 * `reportHttpCost`, which posts a monitor JSON through `request` again from `ThreadUtil.execute`.
 */
package com.kwai.common.internal.net;

import android.text.TextUtils;
import android.util.Log;

import com.kwai.common.KwaiGameConstant;
import com.kwai.common.KwaiGameSDK;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.base.Request;
import com.kwai.common.internal.net.base.RequestBody;
import com.kwai.common.internal.net.base.Response;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.NetworkUtil;
import com.kwai.common.utils.ThreadUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KwaiNetwork {
    private static final String TAG = "KwaiGameNetwork";

    /**
     * Appends each non-null parameter as key=UTF-8-encoded-value, using "&" if the URL already has
     * a query and "?" otherwise. For example, ("a.com/x", {k:"a b"}) gives "a.com/x?k=a+b". A null
     * map returns the URL unchanged.
     */
    public static String buildUrl(String url, Map<String, String> params) {
        if (params != null) {
            StringBuilder buffer = new StringBuilder(url);
            if (url.contains("?")) {
                buffer.append("&");
            } else {
                buffer.append("?");
            }
            for (String key : params.keySet()) {
                String value = params.get(key);
                if (value == null)
                    continue;
                buffer.append(key);
                buffer.append("=");
                try {
                    buffer.append(URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    Flog.e(TAG, e.getMessage());
                }
                buffer.append("&");
            }
            // Drops the trailing "&" after the last pair. With an empty map or all-null values it
            // drops the lone "?" or "&" instead, which leaves the URL as it was.
            buffer.deleteCharAt(buffer.length() - 1);
            return buffer.toString();
        }
        return url;
    }


    /**
     * Returns the body only for a successful response. A failed response, an exception or a null
     * response all log and return null, so callers cannot tell these cases apart.
     */
    public static String get(String url, Map<String, String> params, Map<String, String> headers) {
        Map<String, String> mHeaderMap = getDefaultRequestBuild(headers);
        //添加Header
        if (headers != null && headers.size() > 0) {
            mHeaderMap.putAll(headers);
        }
        String requestUrl = buildUrl(url, params);
        Request.Builder builder = new Request.Builder();
        try {
            Response response = request(builder.get().headers(mHeaderMap).url(requestUrl).build());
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
        Flog.e(TAG, "请求失败get:" + url);
        return null;
    }

    public static Map<String, String> getDefaultHeaders() {
        return new KwaiHttpRequest().getDefaultHeaders();
    }


    /**
     * Starts from the default header map and overlays the caller's headers, so a caller value wins
     * over a default with the same key. Null values are stored as empty strings.
     */
    public static Map<String, String> getDefaultRequestBuild(Map<String, String> headers) {
        Map<String, String> headersMap = getDefaultHeaders();
        if (headers != null && headers.size() > 0) {
            Set<String> headerKeys = headers.keySet();
            for (String headerKey : headerKeys) {
                headersMap.put(headerKey, headers.get(headerKey) == null ? "" : headers.get(headerKey));
            }
        }
        return headersMap;
    }

    /**
     * Runs the monitor report through `ThreadUtil.execute` rather than inline. `timeStrap` is the
     * wall-clock start in milliseconds and `cost` is the elapsed time in milliseconds.
     */
    private static void reportHttpCost(final String url, final long timeStrap, final long cost, final int code) {
        // A URL ending in "monitor" is never reported, so a monitor endpoint whose URL ends that
        // way does not report its own post, since that post itself goes through `request`.
        if (url.endsWith("monitor")) {
            return;
        }
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {

                // Builds one object of device fields holding a `monitorInfos` array with a single
                // entry for this call. The status code is sent as a string under `errorCode`.
                JSONArray monitorInfos = new JSONArray();
                JSONObject monitorObj = new JSONObject();
                JSONObject monitorInfoObj = new JSONObject();
                try {
                    monitorObj.put("model", DataUtil.getDeviceModel());
                    monitorObj.put("deviceId", DataUtil.getDeviceId());
                    monitorObj.put("clientType", "Android");

                    monitorInfoObj.put("apnType", NetworkUtil.getNetType(KwaiGameSDK.getApplicationContext()));
                    monitorInfoObj.put("appVersion", DataUtil.getAppVersionName());
                    monitorInfoObj.put("kwaiGameSDKVersion", DataUtil.getSDKVersion());
                    monitorInfoObj.put("gameAppId", CommonConfigManager.getAppId());
                    monitorInfoObj.put("uid", KwaiUserDispatcher.getInstance().getGameId());
                    monitorInfoObj.put("systemVersion", DataUtil.getSystemVersion());
                    monitorInfoObj.put("packageChannel", KwaiGameSDK.getChannel());
                    monitorInfoObj.put("clientTimestamp", timeStrap);
                    monitorInfoObj.put("cmd", url);
                    monitorInfoObj.put("errorCode", String.valueOf(code));
                    monitorInfoObj.put("cost", cost);

                    monitorInfos.put(monitorInfoObj);
                    monitorObj.put("monitorInfos", monitorInfos);
                    Response response = null;
                    try {
                        response = KwaiNetwork.request(new Request.Builder().url(KwaiGameConstant.getMonitorUrl()).headers(KwaiNetwork.getDefaultHeaders()).post(RequestBody.createJson(monitorObj.toString())).build());
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    Log.d("monitor", "report:" + response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Never throws: every failure is caught, logged and stored on the returned Response with
     * `setThrowable`. If the connection cannot even be opened, the caller gets the initial
     * Response with code -1.
     */
    public static Response request(Request request) {
        boolean isTimeout = false;
        HttpURLConnection urlConnection = null;
        long httpStartTime = 0;
        long httpTimeStrap = 0;
        long cost = 0;
        Response response = new Response(-1, "null");
        BufferedReader buffer = null;
        InputStream inputStream = null;
        httpStartTime = System.currentTimeMillis();
        httpTimeStrap = System.nanoTime();
        int statusCode = 0;
        try {
            urlConnection = (HttpURLConnection) request.url.openConnection();
            // Both timeouts are 300000 ms, which is five minutes.
            urlConnection.setReadTimeout(300000);
            urlConnection.setConnectTimeout(300000);
            Map<String, String> headerMap = request.headers;
            if (headerMap != null) {
                if (headerMap.size() > 0) {
                    Set<String> keySet = headerMap.keySet();
                    for (String key : keySet) {
                        urlConnection.setRequestProperty(key, headerMap.get(key));
                    }
                }
            }
            // Passes the Cookie header set from the request headers through
            // `NetworkUtil.getCookieOnce`, and replaces it only when that call returns a non-empty
            // value.
            String cookie = NetworkUtil.getCookieOnce(urlConnection.getRequestProperty("Cookie"));
            if (!TextUtils.isEmpty(cookie)) {
                urlConnection.setRequestProperty("Cookie", cookie);
            }
            // Any method other than GET is sent as POST with the body's content type and bytes, so
            // a non-GET request must carry a non-null body.
            if (!"GET".equalsIgnoreCase(request.method)) {
                RequestBody requestBody = request.body;
                urlConnection.setRequestProperty("Content-Type", requestBody.contentType());
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                OutputStream stream = urlConnection.getOutputStream();
                stream.write(requestBody.content());
                stream.flush();
                stream.close();
            } else {
                urlConnection.setRequestMethod("GET");
            }
            response = new Response(urlConnection.getResponseCode(), urlConnection.getResponseMessage());
            statusCode = response.code();
            // The body is read only for HTTP 200. Lines are joined with no separators, so the
            // newlines are lost. Other codes return a Response with no body set.
            if (response.code() == 200) {//响应码
                inputStream = urlConnection.getInputStream();
                //得到响应的字符
                buffer = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer result = new StringBuffer();
                String temp = null;
                while ((temp = buffer.readLine()) != null) {
                    result.append(temp);
                }
                response.setBody(result.toString());
            }
        } catch (SocketTimeoutException e) {
            isTimeout = true;
            Flog.e("KwaiGameNetwork", e.getMessage());
            response.setThrowable(e);
        } catch (MalformedURLException e) {
            Flog.e("KwaiGameNetwork", e.getMessage());
            response.setThrowable(e);
        } catch (IOException e) {
            Flog.e("KwaiGameNetwork", e.getMessage());
            response.setThrowable(e);
        } catch (Exception e) {
            Flog.e("KwaiGameNetwork", e.getMessage());
            response.setThrowable(e);
        } catch (Throwable e) {
            Flog.e("KwaiGameNetwork", e.getMessage());
            response.setThrowable(e);
        } finally {
            try {
                // Cost is measured with `nanoTime`, so wall-clock changes during the call do not
                // skew it.
                cost = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - httpTimeStrap);
                String URLName = URLEncoder.encode(request.url.toString(), "UTF-8");
                // The reported code can differ from the HTTP code. A 200 whose JSON has `result` 0
                // reports 0. A 200 with `code` "SUCCESS" or "1" reports 1, while any other `code`
                // value keeps 200. Non-JSON bodies keep 200 and only log the parse error.
                if (response.code() == 200) {
                    if (!TextUtils.isEmpty(response.body())) {
                        try {
                            JSONObject json = new JSONObject(response.body());
                            if (!json.isNull("result")) {
                                statusCode = json.optInt("result", 200);
                            } else if (!json.isNull("code")) {
                                String code = json.optString("code", "200");
                                if ("SUCCESS".equals(code) || "1".equals(code)) {
                                    statusCode = 1;
                                }
                            }
                        } catch (JSONException e) {
                            Flog.e(TAG, "" + e.getMessage());
                        }
                    }
                }
                // A timeout before any response code leaves `statusCode` at 0, and it is reported
                // as 999 so timeouts can be told apart.
                if (isTimeout && statusCode == 0) {
                    statusCode = 999;
                }
                // The URL is passed URL-encoded and ends up in the report's `cmd` field.
                reportHttpCost(URLName, httpStartTime, cost, statusCode);
            } catch (Exception e) {
                Flog.e(TAG, "" + e.getMessage());
            }
            // Cleanup runs after reporting has been started, and even if reporting fails, because
            // reporting errors are caught separately above.
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (IOException e) {
                    Flog.e(TAG, e.getMessage());
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return response;
    }
}
