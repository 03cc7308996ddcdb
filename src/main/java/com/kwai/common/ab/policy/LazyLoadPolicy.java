/*
 * Holds policy-3 values loaded on first lookup: getData reads the saved global response through
 * ABConfigTask.getValueFromFile and caches non-null results until logout.
 */
package com.kwai.common.ab.policy;

import android.text.TextUtils;

import com.kwai.common.ab.ABConfigTask;

import java.util.HashMap;
import java.util.Map;

public class LazyLoadPolicy extends IPolicy {

    Map<String, Object> mDatas = new HashMap<>();
    private static final int POLICY_VALUE=3;
    @Override
    public Object getData(String key) {
        if(TextUtils.isEmpty(key)){
            return null;
        }

        Object value  =  mDatas.get(key);
        if(value ==null){
            value = ABConfigTask.getInstance().getValueFromFile(key,POLICY_VALUE);
            // Misses are not cached, so an absent key re-reads and re-parses the saved response on
            // every lookup.
            if(value !=null){
                mDatas.put(key,value);
            }
        }
        return value;

    }

    @Override
    public void onLogout() {
        super.onLogout();
        mDatas.clear();
    }

    @Override
    public boolean process(int policy) {
        return POLICY_VALUE==policy;
    }
}
