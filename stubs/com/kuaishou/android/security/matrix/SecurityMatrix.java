/*
 * Stand-in for the security SDK's SecurityMatrix, which can't be had here: it only keeps the
 * init params (the app's context) the host gives it, which the device id service falls back on
 * when it is given no context.
 */
package com.kuaishou.android.security.matrix;

import android.content.Context;

public class SecurityMatrix {
    private static final SecurityMatrix INSTANCE = new SecurityMatrix();
    private volatile InitParams initParams = new InitParams(null);

    public static SecurityMatrix getInstance() {
        return INSTANCE;
    }

    public SecurityMatrix init(InitParams params) {
        this.initParams = params == null ? new InitParams(null) : params;
        return this;
    }

    /** Never null; its context is null until init was given one. */
    public InitParams getInitParams() {
        return initParams;
    }

    public static class InitParams {
        private final Context context;

        public InitParams(Context context) {
            this.context = context == null ? null : context.getApplicationContext();
        }

        public Context context() {
            return context;
        }
    }
}
