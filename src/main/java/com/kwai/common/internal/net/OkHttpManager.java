package com.kwai.common.internal.net;

import android.text.TextUtils;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.utils.NetworkUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import org.json.JSONObject;

/**
 * The SDK's OkHttp client and request helpers. Every client made here sends its requests to the
 * stand-in server when the system property allin.server is set (see applyServerSetting).
 */
public class OkHttpManager {

    private static final String TAG = "OkHttpManager";

    /**
     * System property naming a server (scheme://host:port) that takes every SDK request instead
     * of the host the request names; path and query are kept.
     */
    public static final String SERVER_PROPERTY = "allin.server";

    /**
     * The host a rewritten request was meant for, so the server can tell the services apart.
     */
    public static final String HEADER_ORIGINAL_HOST = "X-Allin-Original-Host";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final long TIMEOUT_SECONDS = 10;

    private static volatile OkHttpClient sClient;

    /**
     * The shared client: 10 s to connect, read and write, with the server setting applied.
     */
    private static OkHttpClient getDefaultClient() {
        if (sClient == null) {
            synchronized (OkHttpManager.class) {
                if (sClient == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder()
                            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
                    applyServerSetting(builder);
                    sClient = builder.build();
                }
            }
        }
        return sClient;
    }

    /**
     * The shared client when values is null or empty; otherwise a client on the same connection
     * pool that sends those values (the session's game_id, game_token, ...) with each request,
     * as headers and as cookies (name=value in the Cookie header), since the SDK's services read
     * them from either.
     */
    public static OkHttpClient getOkHttpClient(Map<String, String> values) {
        OkHttpClient client = getDefaultClient();
        if (values == null || values.isEmpty()) {
            return client;
        }
        return client.newBuilder().addInterceptor(new CookieInterceptor(values)).build();
    }

    /**
     * Adds the interceptor that sends requests to the stand-in server when allin.server is set.
     * The property is read on every request. A builder that has it already is left as it is.
     */
    public static void applyServerSetting(OkHttpClient.Builder builder) {
        for (Interceptor interceptor : builder.interceptors()) {
            if (interceptor instanceof ServerSettingInterceptor) {
                return;
            }
        }
        builder.interceptors().add(0, new ServerSettingInterceptor());
    }

    /**
     * The url with scheme, host and port of the allin.server setting; unchanged when the setting
     * is absent or either url can't be parsed.
     */
    public static String rewriteUrl(String url) {
        HttpUrl server = serverSetting();
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (server == null || parsed == null) {
            return url;
        }
        return rewrite(parsed, server).toString();
    }

    private static HttpUrl serverSetting() {
        String server = System.getProperty(SERVER_PROPERTY);
        return TextUtils.isEmpty(server) ? null : HttpUrl.parse(server);
    }

    private static HttpUrl rewrite(HttpUrl url, HttpUrl server) {
        return url.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build();
    }

    /**
     * The SDK's common headers (device, app, network, channel, ...). Parts that can't be read yet,
     * e.g. before the SDK has a context, are left out.
     */
    public static Map<String, String> getDefaultHeaders() {
        try {
            return NetworkUtil.getDefaultHeaders();
        } catch (Exception e) {
            Flog.e(TAG, "default headers unavailable: " + e);
            return new HashMap<>();
        }
    }

    /**
     * A request builder carrying the default headers.
     */
    public static Request.Builder getDefaultRequestBuild() {
        Request.Builder builder = new Request.Builder();
        addHeaders(builder, getDefaultHeaders());
        return builder;
    }

    /**
     * Adds each header; a value OkHttp would refuse (non-ASCII) is sent URL-encoded, and null names
     * or values are skipped.
     */
    static void addHeaders(Request.Builder builder, Map<String, ?> headers) {
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, ?> entry : headers.entrySet()) {
            if (TextUtils.isEmpty(entry.getKey()) || entry.getValue() == null) {
                continue;
            }
            String value = entry.getValue().toString();
            try {
                builder.header(entry.getKey(), value);
            } catch (IllegalArgumentException e) {
                try {
                    builder.header(entry.getKey(), URLEncoder.encode(value, "UTF-8"));
                } catch (Exception ignored) {
                    Flog.e(TAG, "header dropped: " + entry.getKey());
                }
            }
        }
    }

    /**
     * url with the params added to its query ("?" or "&" as needed), values URL-encoded, null
     * values skipped. A null or empty map gives back url.
     */
    public static String buildUrl(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        char separator = url.contains("?") ? (url.endsWith("?") || url.endsWith("&") ? 0 : '&') : '?';
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            if (separator != 0) {
                builder.append(separator);
            }
            separator = '&';
            builder.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return builder.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Hears about a file upload: bytes sent so far, then the server's answer.
     */
    public interface UploadListener {
        void onResponseProgress(long totalLength, long curLength, boolean isFinish);

        void onError(int errorCode, String errorMsg);

        /**
         * @param domain the CDN domain the file is served from
         * @param path   the file's path there
         */
        void onComplete(String domain, String path);
    }

    /**
     * Wraps an async callback: failures are logged with the tag, an exception thrown by the
     * wrapped onResponse is logged instead of ending the call thread, and the response is closed
     * afterwards.
     */
    public static class OkHttpCallBack implements Callback {
        private final String mTag;
        private final Callback mCallback;

        public OkHttpCallBack(String tag, Callback callback) {
            mTag = tag == null ? TAG : tag;
            mCallback = callback;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            Flog.e(mTag, "request failed: " + call.request().url() + " " + e);
            if (mCallback != null) {
                try {
                    mCallback.onFailure(call, e);
                } catch (Exception ex) {
                    Flog.e(mTag, "onFailure threw: " + ex);
                    Flog.logException(ex);
                }
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                if (!response.isSuccessful()) {
                    Flog.e(mTag, "request answered " + response.code() + ": " + call.request().url());
                }
                if (mCallback != null) {
                    mCallback.onResponse(call, response);
                }
            } catch (Exception ex) {
                Flog.e(mTag, "onResponse threw: " + ex);
                Flog.logException(ex);
            } finally {
                response.close();
            }
        }
    }

    /**
     * A request body that reports to the listener how many of its bytes have been written.
     */
    public static class ProgressRequestBody extends RequestBody {
        private final RequestBody mDelegate;
        private final UploadListener mListener;

        public ProgressRequestBody(RequestBody delegate, UploadListener listener) {
            mDelegate = delegate;
            mListener = listener;
        }

        @Override
        public MediaType contentType() {
            return mDelegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return mDelegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    if (mListener != null) {
                        mListener.onResponseProgress(total, written, total >= 0 && written >= total);
                    }
                }
            });
            mDelegate.writeTo(counting);
            counting.flush();
        }
    }

    /**
     * Blocking HTTP helpers on the shared client, behind the HttpProxy a channel SDK hands out.
     * Each returns the body of a 200 answer, or null on any other status or error.
     */
    public static class HttpProxyImpl {

        private static volatile Map<String, String> sOnceCookie;

        public static String get(String url, Map<String, String> params, Map<String, String> headers) {
            Request.Builder builder = getDefaultRequestBuild().get().url(buildUrl(url, params));
            return execute(builder, headers);
        }

        public static String postData(String url, Map<String, String> params, String data, Map<String, String> headers) {
            Request.Builder builder = getDefaultRequestBuild().url(buildUrl(url, params))
                    .post(RequestBody.create(JSON, data == null ? "" : data));
            return execute(builder, headers);
        }

        public static String postFormJSON(String url, Map<String, String> params, Map<String, String> headers) {
            JSONObject json = new JSONObject();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    try {
                        json.put(entry.getKey(), entry.getValue());
                    } catch (Exception ignored) {
                        // a null key can't go into JSON
                    }
                }
            }
            Request.Builder builder = getDefaultRequestBuild().url(url).post(RequestBody.create(JSON, json.toString()));
            return execute(builder, headers);
        }

        public static String postFrom(String url, Map<String, String> params, Map<String, String> headers) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        form.add(entry.getKey(), entry.getValue());
                    }
                }
            }
            Request.Builder builder = getDefaultRequestBuild().url(url).post(form.build());
            return execute(builder, headers);
        }

        /**
         * Kept as given and added to every later request of these helpers; null turns it off.
         */
        public static void setOnceCookie(Map<String, String> cookie) {
            sOnceCookie = cookie == null ? null : new LinkedHashMap<>(cookie);
        }

        private static String execute(Request.Builder builder, Map<String, String> headers) {
            addHeaders(builder, headers);
            Map<String, String> cookie = sOnceCookie;
            Response response = null;
            try {
                Request request = builder.build();
                if (cookie != null && !cookie.isEmpty()) {
                    request = CookieInterceptor.withCookies(request, cookie);
                }
                response = getDefaultClient().newCall(request).execute();
                if (response.code() == 200 && response.body() != null) {
                    return response.body().string();
                }
                Flog.e(TAG, "request answered " + response.code() + ": " + request.url());
            } catch (Exception e) {
                Flog.e(TAG, "request failed: " + e);
            } finally {
                if (response != null) {
                    response.close();
                }
            }
            return null;
        }
    }

    /**
     * Sends requests to the allin.server setting, keeping path and query, and records the host
     * they were meant for.
     */
    static final class ServerSettingInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl server = serverSetting();
            if (server == null) {
                return chain.proceed(request);
            }
            HttpUrl url = request.url();
            Request rewritten = request.newBuilder()
                    .url(rewrite(url, server))
                    .header(HEADER_ORIGINAL_HOST, url.host())
                    .build();
            return chain.proceed(rewritten);
        }
    }

    /**
     * Sends fixed values with each request: as headers (a null value is sent empty) and appended
     * to its Cookie header.
     */
    static final class CookieInterceptor implements Interceptor {
        private final Map<String, String> mCookies;

        CookieInterceptor(Map<String, String> cookies) {
            mCookies = Collections.unmodifiableMap(new LinkedHashMap<>(cookies));
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();
            Map<String, String> headers = new LinkedHashMap<>();
            for (Map.Entry<String, String> entry : mCookies.entrySet()) {
                headers.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
            addHeaders(builder, headers);
            return chain.proceed(withCookies(builder.build(), mCookies));
        }

        /**
         * The request with name=value pairs joined by "; " after any Cookie header it has; a null
         * value is sent empty.
         */
        static Request withCookies(Request request, Map<String, String> cookies) {
            StringBuilder builder = new StringBuilder();
            String existing = request.header("Cookie");
            if (!TextUtils.isEmpty(existing)) {
                builder.append(existing);
            }
            for (Map.Entry<String, String> entry : cookies.entrySet()) {
                if (TextUtils.isEmpty(entry.getKey())) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append("; ");
                }
                builder.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
            }
            if (builder.length() == 0) {
                return request;
            }
            try {
                return request.newBuilder().header("Cookie", builder.toString()).build();
            } catch (IllegalArgumentException e) {
                Flog.e(TAG, "cookie dropped: " + e.getMessage());
                return request;
            }
        }
    }
}
