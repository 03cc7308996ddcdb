/*
 * Asks the login server whether a visitor account is bound, inside a task given to
 * ThreadUtil.execute, and hands the answer back on the main thread. requestTouristState sends a
 * GET to the login host's cloud_user/state path with app_id and user. It reads result and bind
 * from the JSON reply and posts both flags to the listener through a handler tied to the main
 * looper. One shared instance serves every caller.
 */
package com.kwai.common.login.tourist;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.CommonConstant;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.allin.internal.utils.NetUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the login server about a visitor (game cloud) account stored on the device: whether it is
 * already bound to a Kwai account.
 */
public class KwaiTouristRequestModel {
    private static final String TAG = "KwaiTouristRequestModel";
    private static final KwaiTouristRequestModel INSTANCE = new KwaiTouristRequestModel();

    /** Called on the main thread. isSuccess is false when the state could not be read. */
    public interface TouristStateListener {
        void onResponse(boolean isSuccess, boolean isBind);
    }

    /**
     * Bound to the main looper, so listener calls posted through it run on the main thread
     * whichever thread finished the request.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private KwaiTouristRequestModel() {
    }

    public static KwaiTouristRequestModel getInstance() {
        return INSTANCE;
    }

    public void requestTouristState(final String appId, final String user, final TouristStateListener listener) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                boolean bind = false;
                // An empty appId or user skips the request, and the listener then hears (false,
                // false).
                if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(user)) {
                    Map<String, String> params = new HashMap<>();
                    params.put("app_id", appId);
                    params.put("user", user);
                    String result = NetUtil.get(CommonConstant.getLoginHost() + "/game/cloud_user/state",
                            params, NetUtil.getDefaultHeaders());
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // Success means the reply's result equals CommonConstant.SUCCESS. bind
                            // is read only then, so a failed reply never reports bound. An empty
                            // or unparsable body leaves both flags false.
                            success = json.optInt("result") == CommonConstant.SUCCESS;
                            bind = success && json.optBoolean("bind");
                        } catch (Exception e) {
                            Log.e(TAG, "tourist state " + e);
                        }
                    }
                }
                // Copied into finals so the posted Runnable can capture them.
                final boolean isSuccess = success;
                final boolean isBind = bind;
                // With no listener the request still runs, but its answer is dropped.
                if (listener != null) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(isSuccess, isBind);
                        }
                    });
                }
            }
        });
    }
}
