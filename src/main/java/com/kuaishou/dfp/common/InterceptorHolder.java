package com.kuaishou.dfp.common;

import okhttp3.Interceptor;

/**
 * An interceptor the host app adds to the device id service's requests (for its own headers or
 * routing); null when none was set.
 */
public final class InterceptorHolder {
    private static volatile Interceptor sInterceptor;

    private InterceptorHolder() {
    }

    public static void setInterceptor(Interceptor interceptor) {
        sInterceptor = interceptor;
    }

    public static Interceptor getInterceptor() {
        return sInterceptor;
    }
}
