/*
 * Reads the three ids by reflection from the system's provider class, which the constructor
 * creates once; on a device without that class the supplier is unsupported and every read returns
 * "".
 */
package com.kuaishou.romid.providers;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * The ids of Xiaomi's system, read through its id provider class (com.android.id.impl.IdProviderImpl,
 * present only on that system): getOAID, getVAID and getAAID, each taking a Context.
 */
public class XiaomiIdSupplier implements KIdSupplier {
    static final String PROVIDER_CLASS = "com.android.id.impl.IdProviderImpl";

    private Context context;
    private Object provider;
    private Class<?> providerClass;

    public XiaomiIdSupplier(Context context) {
        this.context = context.getApplicationContext();
        // Any failure to load or instantiate the class leaves both fields null, which isSupported
        // then reports as false.
        try {
            providerClass = Class.forName(PROVIDER_CLASS);
            provider = providerClass.newInstance();
        } catch (Throwable e) {
            providerClass = null;
            provider = null;
        }
    }

    @Override
    public boolean isSupported() {
        return provider != null;
    }

    @Override
    public String getOAID() {
        return read("getOAID");
    }

    @Override
    public String getVAID() {
        return read("getVAID");
    }

    @Override
    public String getAAID() {
        return read("getAAID");
    }

    @Override
    public void releaseService() {
        // Dropping both references makes every later read return "" at the null check in read.
        provider = null;
        context = null;
    }

    private String read(String methodName) {
        if (provider == null || context == null) {
            return "";
        }
        try {
            // The method is looked up by name on each call; a missing method, a thrown exception
            // or a null result all yield "".
            Method method = providerClass.getMethod(methodName, Context.class);
            Object value = method.invoke(provider, context);
            return value == null ? "" : value.toString();
        } catch (Throwable e) {
            return "";
        }
    }
}
