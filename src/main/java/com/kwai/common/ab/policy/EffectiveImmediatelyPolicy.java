/*
 * Holds policy-2 entries from server loads and reports each new or changed key to the client's
 * change listener; logout empties the map.
 */
package com.kwai.common.ab.policy;

import android.text.TextUtils;

import com.kwai.common.ab.ABConfigClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EffectiveImmediatelyPolicy extends IPolicy {

    Map<String, Object> mData = new HashMap<>();
    private static final int POLICY_VALUE=2;
    @Override
    public Object getData(String key) {
        return TextUtils.isEmpty(key)?null:mData.get(key);
    }

    @Override
    public void onLoadConfigFromServer(String key, Object data) {
        super.onLoadConfigFromServer(key, data);
        //触发改变,只适合 实时生效的KEY;
        if(mData == null || mData.get(key) == null ||(!mData.get(key).equals(data))){
            if(ABConfigClient.getInstance().isEnable() && ABConfigClient.getInstance().getChangeListener() != null){
                List<String> changeKeys = new ArrayList<>();
                changeKeys.add(key);
                ABConfigClient.getInstance().getChangeListener().addEffectiveImmediatelyKey(changeKeys);
            }
        }

        // The new value is stored after the comparison, so the next load compares against it.
        mData.put(key,data);
    }

    @Override
    public void onLogout() {
        super.onLogout();
        mData.clear();
    }

    @Override
    public boolean process(int policy) {
        return POLICY_VALUE==policy;
    }
}
