package com.kwai.common.internal.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.kwai.common.internal.log.Flog;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Makes requests from interfaces whose methods carry @POST or @GET and whose arguments carry
 * @Param or @Cookie (see KwaiHttpRequestFactory). A method returns a KwaiHttpDescriber of the bean
 * its JSON answer is parsed into; subscribe sends the request.
 * <pre>
 *   KwaiHttp.ins().create(KwaiLoginRequest.class).login(platform, appId, code)
 *       .subscribe(new KwaiHttp.KwaiHttpSubscriber&lt;GameLoginBean&gt;() {...});
 * </pre>
 */
public class KwaiHttp {

    private static final String TAG = "KwaiHttp";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final KwaiHttp INSTANCE = new KwaiHttp();

    private final Gson mGson = new Gson();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private KwaiHttp() {
    }

    public static KwaiHttp ins() {
        return INSTANCE;
    }

    /**
     * An implementation of the request interface cls. Methods of Object behave as for any object;
     * every other method must return KwaiHttpDescriber&lt;Bean&gt;.
     */
    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> cls) {
        if (!cls.isInterface()) {
            throw new IllegalArgumentException(cls.getName() + " is not an interface");
        }
        return (T) Proxy.newProxyInstance(cls.getClassLoader(), new Class<?>[]{cls}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    if ("equals".equals(method.getName())) {
                        return proxy == args[0];
                    }
                    if ("hashCode".equals(method.getName())) {
                        return System.identityHashCode(proxy);
                    }
                    if ("toString".equals(method.getName())) {
                        return cls.getName() + "@KwaiHttp";
                    }
                    return method.invoke(this, args);
                }
                KwaiHttpRequest request = KwaiHttpRequestFactory.create(method, args == null ? new Object[0] : args);
                return new KwaiHttpDescriber<>(request, beanType(method));
            }
        });
    }

    private static Type beanType(Method method) {
        Type type = method.getGenericReturnType();
        if (method.getReturnType() != KwaiHttpDescriber.class || !(type instanceof ParameterizedType)) {
            throw new IllegalArgumentException(method + " must return KwaiHttp.KwaiHttpDescriber<Bean>");
        }
        return ((ParameterizedType) type).getActualTypeArguments()[0];
    }

    /**
     * The OkHttp request for r: url and method from the annotation, params as query (GET), JSON
     * body (POST with paramToJson) or form (other POST), the default headers, and the default
     * cookies with r's own.
     */
    Request toOkHttpRequest(KwaiHttpRequest r) throws IOException {
        HttpUrl url = HttpUrl.parse(r.url());
        if (url == null) {
            throw new IOException("bad url: " + r.url());
        }
        Request.Builder builder = new Request.Builder().url(url);
        Map<String, String> headers = null;
        try {
            headers = r.getDefaultHeaders();
        } catch (Exception e) {
            Flog.e(TAG, "default headers unavailable: " + e);
        }
        OkHttpManager.addHeaders(builder, headers);
        if (r.method() == KwaiHttpRequest.METHOD_POST) {
            builder.post(body(r));
        } else {
            builder.get();
        }
        String cookie = cookieHeader(r, url);
        if (!cookie.isEmpty()) {
            OkHttpManager.addHeaders(builder, java.util.Collections.singletonMap("Cookie", cookie));
        }
        return builder.build();
    }

    private static RequestBody body(KwaiHttpRequest r) {
        if (r.isFormatParams2Json()) {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, Object> entry : r.params().entrySet()) {
                try {
                    json.put(entry.getKey(), entry.getValue());
                } catch (Exception ignored) {
                    // a key JSON can't hold
                }
            }
            return RequestBody.create(JSON, json.toString());
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : r.params().entrySet()) {
            if (entry.getValue() != null) {
                form.add(entry.getKey(), entry.getValue().toString());
            }
        }
        return form.build();
    }

    private static String cookieHeader(KwaiHttpRequest r, HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        try {
            cookies.addAll(KwaiHttpRequest.getDefaultCookie(url));
        } catch (Exception e) {
            Flog.e(TAG, "default cookies unavailable: " + e);
        }
        StringBuilder builder = new StringBuilder();
        for (Cookie cookie : cookies) {
            if (!r.getCookies().containsKey(cookie.name())) {
                append(builder, cookie.name(), cookie.value());
            }
        }
        for (Map.Entry<String, String> entry : r.getCookies().entrySet()) {
            append(builder, entry.getKey(), entry.getValue());
        }
        return builder.toString();
    }

    private static void append(StringBuilder builder, String name, String value) {
        if (builder.length() > 0) {
            builder.append("; ");
        }
        builder.append(name).append('=').append(value == null ? "" : value);
    }

    /**
     * Receives the outcome of one request on the main thread: the parsed bean, or the error (no
     * answer, a status other than 2xx, or a body that is not the bean's JSON).
     */
    public interface KwaiHttpSubscriber<T> {
        void onResponse(T t);

        void onFailure(Exception e);
    }

    /**
     * A non-2xx answer.
     */
    public static class HttpException extends IOException {
        private final int mCode;

        public HttpException(int code, String message) {
            super("HTTP " + code + " " + message);
            mCode = code;
        }

        public int code() {
            return mCode;
        }
    }

    /**
     * One request, made but not sent; each subscribe sends it once.
     */
    public static class KwaiHttpDescriber<T> {
        private final KwaiHttpRequest mRequest;
        private final Type mBeanType;

        KwaiHttpDescriber(KwaiHttpRequest request, Type beanType) {
            mRequest = request;
            mBeanType = beanType;
        }

        /**
         * Sends the request on OkHttp's threads and reports to subscriber on the main thread. A
         * null subscriber still sends it.
         */
        public void subscribe(final KwaiHttpSubscriber<T> subscriber) {
            final KwaiHttp http = KwaiHttp.ins();
            Request request;
            try {
                request = http.toOkHttpRequest(mRequest);
            } catch (final Exception e) {
                http.fail(subscriber, e);
                return;
            }
            OkHttpManager.getOkHttpClient(null).newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Flog.e(TAG, "request failed: " + call.request().url() + " " + e);
                    http.fail(subscriber, e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        String body = response.body() == null ? "" : response.body().string();
                        if (!response.isSuccessful()) {
                            Flog.e(TAG, "request answered " + response.code() + ": " + call.request().url());
                            http.fail(subscriber, new HttpException(response.code(), response.message()));
                            return;
                        }
                        T bean = http.parse(body, mBeanType);
                        http.succeed(subscriber, bean);
                    } catch (Throwable t) {
                        // whatever goes wrong with the answer (even an error in a bean's own
                        // adapter) reaches the caller's error path
                        Flog.e(TAG, "bad answer from " + call.request().url() + ": " + t);
                        http.fail(subscriber, t instanceof Exception ? (Exception) t : new IOException(t));
                    } finally {
                        response.close();
                    }
                }
            });
        }
    }

    /**
     * The bean from the JSON body; an empty body is an error.
     */
    @SuppressWarnings("unchecked")
    <T> T parse(String body, Type type) throws IOException {
        if (body == null || body.trim().isEmpty()) {
            throw new IOException("empty answer");
        }
        if (type == String.class) {
            return (T) body;
        }
        T bean = mGson.fromJson(body, type);
        if (bean == null) {
            throw new IOException("empty answer");
        }
        return bean;
    }

    <T> void succeed(final KwaiHttpSubscriber<T> subscriber, final T bean) {
        if (subscriber == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                subscriber.onResponse(bean);
            }
        });
    }

    <T> void fail(final KwaiHttpSubscriber<T> subscriber, final Exception e) {
        if (subscriber == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                subscriber.onFailure(e);
            }
        });
    }
}
