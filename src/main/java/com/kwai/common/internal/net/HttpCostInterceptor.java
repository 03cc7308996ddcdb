package com.kwai.common.internal.net;

import com.kwai.common.internal.log.Flog;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs how long each network exchange takes: method, URL (without its query, which may hold
 * tokens), status and milliseconds; a failed exchange is logged with its error and rethrown.
 */
public class HttpCostInterceptor implements Interceptor {
    private static final String TAG = "HttpCost";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        String target = request.method() + " " + request.url().scheme() + "://" + request.url().host()
                + request.url().encodedPath();
        try {
            Response response = chain.proceed(request);
            long cost = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
            Flog.d(TAG, target + " " + response.code() + " cost:" + cost + "ms");
            return response;
        } catch (IOException e) {
            long cost = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
            Flog.d(TAG, target + " failed after " + cost + "ms: " + e.getMessage());
            throw e;
        }
    }
}
