/*
 * Keeps one process-wide instance holding the WeChat handlers and the WeChat app id. The host's
 * entry activity forwards its create, request and response events here, and each event is passed
 * to every registered handler in registration order.
 */
package com.kwai.opensdk.kwaigame.internal.manager;

import android.app.Activity;

import com.kwai.opensdk.kwaigame.client.face.IWXHandler;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Dispatches the host's WeChat entry activity callbacks to the registered handlers, and keeps the
 * WeChat app id the server handed out.
 */
public final class WxManager {
    private static final WxManager INSTANCE = new WxManager();

    /**
     * Copy-on-write lets handlers register or unregister during a dispatch loop. The loop keeps
     * iterating its own snapshot, with no ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<IWXHandler> mHandlers = new CopyOnWriteArrayList<>();
    /**
     * Volatile so an id set on one thread is seen by readers on other threads; it is null until
     * setAppId is called.
     */
    private volatile String mAppId;

    private WxManager() {
    }

    public static WxManager getManager() {
        return INSTANCE;
    }

    /** A handler is registered once; null is ignored. */
    public void register(IWXHandler handler) {
        if (handler != null) {
            mHandlers.addIfAbsent(handler);
        }
    }

    public void unRegister(IWXHandler handler) {
        if (handler != null) {
            mHandlers.remove(handler);
        }
    }

    public boolean isRegistered(IWXHandler handler) {
        return mHandlers.contains(handler);
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public String getAppId() {
        return mAppId;
    }

    public void onActivityCreate(Activity activity) {
        for (IWXHandler handler : mHandlers) {
            handler.onActivityCreate(activity);
        }
    }

    public void onReq(Activity activity, Object req) {
        for (IWXHandler handler : mHandlers) {
            handler.onReq(activity, req);
        }
    }

    public void onResp(Activity activity, Object resp) {
        for (IWXHandler handler : mHandlers) {
            handler.onResp(activity, resp);
        }
    }
}
