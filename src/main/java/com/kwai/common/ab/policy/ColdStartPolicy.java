/*
 * Holds policy-0 entries, filling its map only from the app-start replay of the saved global
 * response.
 */
package com.kwai.common.ab.policy;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ColdStartPolicy extends IPolicy {

    Map<String, Object> mDatas = new HashMap<>();
    private static final int POLICY_VALUE=0;
    @Override
    public Object getData(String key) {
        return TextUtils.isEmpty(key)?null:mDatas.get(key);
    }

    @Override
    public void onLoadConfigFromFile(String key,Object data) {
        // No reset on logout is defined here, so start-up values persist for the process.
        mDatas.put(key,data);
    }

    @Override
    public boolean process(int policy) {
        return POLICY_VALUE==policy;
    }
}
