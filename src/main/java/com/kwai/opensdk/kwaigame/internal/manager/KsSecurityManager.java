package com.kwai.opensdk.kwaigame.internal.manager;

import android.content.Context;
import android.text.TextUtils;

import com.dranorix.security.MXSec;
import com.dranorix.security.configs.IMXSecCommonParams;
import com.dranorix.security.configs.IMXSecInitParams;
import com.dranorix.security.wrapper.KSecurityWrapper;
import com.kuaishou.dfp.KWEGIDDFP;
import com.kwai.middleware.azeroth.Azeroth;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's security ids: the global id (the device fingerprint service's egid) and the OAID.
 * Callers register for an id; an id already known is given at once, otherwise the callback waits
 * until init has asked the fingerprint service, and hears the id or the failure then. Each
 * callback is called once.
 */
public final class KsSecurityManager {
    private static final String TAG = "KsSecurityManager";

    public static final int ERROR_NO_ID = -1;
    public static final int ERROR_NOT_INIT = -2;

    public interface OnSecurityCallBack {
        void onSuccess(String id);

        void onError(int error, String msg);
    }

    private static final List<OnSecurityCallBack> sGidCallbacks = new ArrayList<>();
    private static final List<OnSecurityCallBack> sOaCallbacks = new ArrayList<>();
    private static volatile Context sContext;

    private KsSecurityManager() {
    }

    /**
     * Starts the fingerprint service and asks it for both ids; the callbacks waiting hear the
     * answers. Runs the asking off the calling thread.
     */
    public static void init(final Context context) {
        if (context == null) {
            return;
        }
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        initSecuritySdk();
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    KWEGIDDFP.instance().init(sContext, DataUtil.getAppId(), DataUtil.getChannel(), true);
                } catch (Throwable e) {
                    Flog.e(TAG, "fingerprint init failed: " + e);
                }
                requestGid();
                requestOa();
            }
        });
    }

    /**
     * Sets the security SDK up under the app's key, so the fingerprint service's requests are
     * signed; in debug mode when the SDK is (Azeroth), never in test mode.
     */
    private static void initSecuritySdk() {
        final String appKey = DataUtil.getAppId();
        IMXSecInitParams params = new IMXSecInitParams() {
            @Override
            public Context getContext() {
                return sContext;
            }

            @Override
            public String getAppKey() {
                return appKey;
            }

            @Override
            public IMXSecCommonParams getCommonParams() {
                return new IMXSecCommonParams() {
                    @Override
                    public boolean isDebugMode() {
                        return Azeroth.get().isDebugMode();
                    }

                    @Override
                    public boolean isTestMode() {
                        return false;
                    }
                };
            }
        };
        MXSec.get().init(params).setWrapper(new KSecurityWrapper(params));
    }

    public static void registerAndRequestGid(OnSecurityCallBack callBack) {
        if (callBack == null) {
            return;
        }
        String gid = DataUtil.getGlobalId();
        if (isValidId(gid)) {
            callBack.onSuccess(gid);
            return;
        }
        synchronized (sGidCallbacks) {
            sGidCallbacks.add(callBack);
        }
        if (sContext != null) {
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    requestGid();
                }
            });
        }
    }

    public static void registerAndRequestOa(OnSecurityCallBack callBack) {
        if (callBack == null) {
            return;
        }
        String oaid = DataUtil.getOaId();
        if (isValidId(oaid)) {
            callBack.onSuccess(oaid);
            return;
        }
        synchronized (sOaCallbacks) {
            sOaCallbacks.add(callBack);
        }
        if (sContext != null) {
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    requestOa();
                }
            });
        }
    }

    /**
     * The fingerprint service marks ids it does not have with a "KWE" prefix.
     */
    static boolean isValidId(String id) {
        return !TextUtils.isEmpty(id) && !id.startsWith("KWE");
    }

    private static void requestGid() {
        String gid = null;
        try {
            gid = KWEGIDDFP.instance().getEGidLocal(sContext, DataUtil.getAppId(), true);
        } catch (Throwable e) {
            Flog.e(TAG, "egid failed: " + e);
        }
        if (isValidId(gid)) {
            DataUtil.setGlobalId(gid);
        }
        dispatch(sGidCallbacks, isValidId(gid) ? gid : null, "no global id");
    }

    private static void requestOa() {
        String oaid = null;
        try {
            oaid = KWEGIDDFP.getOAID(sContext);
        } catch (Throwable e) {
            Flog.e(TAG, "oaid failed: " + e);
        }
        if (isValidId(oaid)) {
            DataUtil.setOAID(oaid);
        }
        dispatch(sOaCallbacks, isValidId(oaid) ? oaid : null, "no oaid");
    }

    private static void dispatch(List<OnSecurityCallBack> callbacks, String id, String error) {
        List<OnSecurityCallBack> waiting;
        synchronized (callbacks) {
            waiting = new ArrayList<>(callbacks);
            callbacks.clear();
        }
        for (OnSecurityCallBack callBack : waiting) {
            if (id != null) {
                callBack.onSuccess(id);
            } else {
                callBack.onError(ERROR_NO_ID, error);
            }
        }
    }
}
