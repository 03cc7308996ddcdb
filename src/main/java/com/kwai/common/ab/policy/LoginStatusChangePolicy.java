/*
 * Holds policy-1 entries from the app-start replay of the global response and from the per-game
 * replay after login, and clears them on logout.
 */
package com.kwai.common.ab.policy;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginStatusChangePolicy extends IPolicy {


    Map<String, Object> mData = new HashMap<>();
    private static final int POLICY_VALUE=1;
    @Override
    public Object getData(String key) {
        return TextUtils.isEmpty(key)?null:mData.get(key);
    }

    @Override
    public void onLoadConfigFromFile(String key,Object data) {
        super.onLoadConfigFromFile(key, data);
        mData.put(key,data);
    }

    @Override
    public void onLogin(String key, Object data) {
        super.onLogin(key, data);
        // The login replay runs after the start-up replay, so it overwrites a start-up value for
        // the same key.
        mData.put(key,data);
    }

    @Override
    public void onLogout() {
        super.onLogout();
        mData.clear();
    }

    @Override
    public boolean process(int policy) {
        return policy==POLICY_VALUE;
    }
}
