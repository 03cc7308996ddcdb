/*
 * Fallback config source that fetches the ad drift config over HTTP for the current app id. It
 * keeps the most recently parsed ConfigChannel, or null after a failed parse.
 */
package com.kwai.allin.ad;

import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;

import com.kwai.allin.ad.base.HttpUtil;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.config.ADConfigManagerV2;

import org.json.JSONObject;

public class DefaultConfig extends AdConfigManager.ConfigChangeListener {
    private ConfigChannel mChannel;

    @Override
    public ConfigChannel updateConfig(boolean syncImpl) {
        final String path = "https://api.example/app/ad/drift?app_id=" + ADConfigManagerV2.getInstance().getAppId();

        if (ADApi.getApi().getHttpProxy() == null || TextUtils.isEmpty(ADConfigManagerV2.getInstance().getAppId())) {
            // On the main thread the direct request is handed to AsyncTask's executor; on any
            // other thread it runs inline.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        //无代理或者appid为空，直接请求
                        HttpUtil.getInstance().onRequest(path, null, mResultCallBack);
                    }
                });
            } else {
                HttpUtil.getInstance().onRequest(path, null, mResultCallBack);
            }
        } else {
            ADApi.getApi().getHttpProxy().onRequest(path, null, mResultCallBack);
        }

        return mChannel;
    }

    private OnHttpProxy.OnProxyResult mResultCallBack = new OnHttpProxy.OnProxyResult() {
        @Override
        public void onResult(String result) {
            mChannel = parseResult(result);
        }
    };


    /**
     * Only a JSON body whose result field is 1 becomes a ConfigChannel. Empty or non-JSON bodies
     * and other result codes are logged and give null, which replaces the stored channel.
     */
    private ConfigChannel parseResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject response = new JSONObject(result);
                int reposeCode = response.optInt("result");
                if (1 == reposeCode) {
                    return new ConfigChannel(result);
                } else {
                    Log.d("AdConfig", result);
                }
            } catch (Exception e) {
                Log.e("AdConfig", e.getMessage() + "");
            }
        } else {
            Log.d("AdConfig", "result:" + null);
        }
        return null;
    }
}
