package com.kwai.middleware.azeroth;

import android.app.Application;

import com.kwai.middleware.azeroth.configs.InitCommonParams;
import com.kwai.middleware.azeroth.configs.InitParams;
import com.kwai.middleware.azeroth.logger.IKwaiLogger;
import com.kwai.middleware.azeroth.network.InitApiRequesterParams;

/**
 * The middleware's root: it holds what the host gave at init (the app and device facts, the API
 * settings) and the log sink the middleware SDKs write to.
 */
public final class Azeroth {

    private static final Azeroth INSTANCE = new Azeroth();

    private volatile InitParams mInitParams;
    private volatile IKwaiLogger mLogger;

    private Azeroth() {
    }

    public static Azeroth get() {
        return INSTANCE;
    }

    /**
     * Keeps the host's params; a later init replaces them.
     */
    public Azeroth init(InitParams params) {
        if (params == null) {
            throw new IllegalArgumentException("InitParams can not be null");
        }
        mInitParams = params;
        return this;
    }

    public boolean isInitialized() {
        return mInitParams != null;
    }

    public InitParams getInitParams() {
        return mInitParams;
    }

    /**
     * Null before init.
     */
    public InitCommonParams getCommonParams() {
        InitParams params = mInitParams;
        return params == null ? null : params.getCommonParams();
    }

    public InitApiRequesterParams getApiRequesterParams() {
        InitParams params = mInitParams;
        return params == null ? null : params.getApiRequesterParams();
    }

    /**
     * The host's application; null before init.
     */
    public Application getContext() {
        InitCommonParams common = getCommonParams();
        return common == null ? null : common.getContext();
    }

    /**
     * Off before init.
     */
    public boolean isDebugMode() {
        InitCommonParams common = getCommonParams();
        return common != null && common.isDebugMode();
    }

    public Azeroth setLogger(IKwaiLogger logger) {
        mLogger = logger;
        return this;
    }

    /**
     * Null while the host has set none.
     */
    public IKwaiLogger getLogger() {
        return mLogger;
    }
}
