// Stand-in for the mintegral ad SDK's MIntegralSDK (com.mintegral.msdk): init remembers the app id
// of the configuration map; the stand-in ads fill only unit ids registered for it in
// com.kwai.standin.AdNetworks under "mintegral".
package com.mintegral.msdk;

import android.content.Context;
import android.text.TextUtils;

import com.kwai.standin.AdNetworks;
import com.mintegral.msdk.out.SDKInitStatusListener;

import java.util.HashMap;
import java.util.Map;

public class MIntegralSDK {
    public static final String NETWORK = "mintegral";
    private static final String KEY_APP_ID = "appId";
    private static final String KEY_APP_KEY = "appKey";
    private String appId;

    public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_APP_ID, appId);
        map.put(KEY_APP_KEY, appKey);
        return map;
    }

    /** Answers on the main thread: fails without an app id or key. */
    public void init(final Map<String, String> map, Context context, final SDKInitStatusListener listener) {
        AdNetworks.track(context);
        AdNetworks.answer(NETWORK, new Runnable() {
            @Override
            public void run() {
                String id = map == null ? null : map.get(KEY_APP_ID);
                String key = map == null ? null : map.get(KEY_APP_KEY);
                if (TextUtils.isEmpty(id) || TextUtils.isEmpty(key)) {
                    if (listener != null) {
                        listener.onInitFail();
                    }
                    return;
                }
                synchronized (MIntegralSDK.this) {
                    appId = id;
                }
                if (listener != null) {
                    listener.onInitSuccess();
                }
            }
        });
    }

    /** Native ad preloading; the stand-in has no native ads, so nothing is preloaded. */
    public void preload(Map<String, Object> map) {
    }

    public synchronized String getAppId() {
        return appId;
    }

    public boolean fills(String unitId) {
        return AdNetworks.knows(NETWORK, getAppId(), unitId);
    }
}
