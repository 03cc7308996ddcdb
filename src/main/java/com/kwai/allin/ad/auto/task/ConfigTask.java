/*
 * Loads ad channel configuration from a bundled JSON asset into ADApi.params_local and pushes it
 * to each registered ad channel. run delegates to loadConfigFromAssets, which merges the asset
 * through updateLocal. For each merged key that has a channel in ADApi.CHANNEL, it then posts
 * initParam to the UI thread and offers the params to checkSplash. checkSplash persists one
 * channel's splash settings to shared preferences, which SplashTask reads on a later start.
 */
package com.kwai.allin.ad.auto.task;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.LifeUtil;
import com.kwai.allin.ad.Param;
import com.kwai.allin.ad.base.AppUtil;
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.base.ResUtil;
import com.kwai.allin.ad.base.ThreadUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigTask implements Runnable {
    private SharedPreferences mSp;

    @Override
    public void run() {
        loadConfigFromAssets();
    }

    public void loadConfigFromAssets() {
        Log.d("config", "loadConfigFromAssets");
        try {
            // False when the asset is missing, empty or not parseable, in which case no channel is
            // initialised again.
            boolean result = updateLocal("ks_ad_config.json", ADApi.params_local);
            if (result) {
                // 更新配置
                Set<Map.Entry<String, Param>> set = ADApi.params_local.entrySet();
                for (Map.Entry<String, Param> channel : set) {
                    final IAD ad = ADApi.CHANNEL.get(channel.getKey());
                    if (ad != null) {
                        // initParam runs on the UI thread, while checkSplash below runs here on
                        // the calling thread.
                        ThreadUtil.executeUI(new Runnable() {
                            @Override
                            public void run() {
                                ad.initParam(ADApi.params_local.get(ad.getSDKChannel()));
                            }
                        });
                        // With change false, only the first visited channel that has a splash id
                        // is saved; later ones find the stored channel and are skipped.
                        checkSplash(ADApi.params_local.get(ad.getSDKChannel()), false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes channel, app id and splash id as a group. With change false nothing is written once a
     * channel is stored, while change true overwrites it. A param without a splash id writes
     * nothing either way.
     */
    public static void checkSplash(Param param, boolean change) {
        if (param != null) {
            String channel = AppUtil.getSP(LifeUtil.getInstance().getAppContext(), "config_splash_channel");
            if (TextUtils.isEmpty(channel) || change) {
                String splash = param.getSplashId();
                if (!TextUtils.isEmpty(splash)) {
                    Log.d("splash", "save splash config " + param.channel);
                    AppUtil.saveSPApply(LifeUtil.getInstance().getAppContext(),
                            "config_splash_channel",
                            param.channel);
                    AppUtil.saveSPApply(LifeUtil.getInstance().getAppContext(),
                            "config_splash_app_id",
                            param.appId);
                    AppUtil.saveSPApply(LifeUtil.getInstance().getAppContext(),
                            "config_splash_params",
                            splash);
                }
            }
        }
    }

    /**
     * Merges each top-level object of the asset into map, keyed by channel. Existing entries are
     * updated in place; other keys get a new Param whose channel is the key and whose appId comes
     * from app_id. Returns true once the whole object is walked, even when it has no keys.
     * Example: {"a":{"app_id":"1","splash":"s"}} on an empty map adds a Param with channel "a",
     * appId "1", splashId "s" and extra "".
     */
    public boolean updateLocal(String data, Map<String, Param> map) {
        String local = ResUtil.getAssetConfigs(LifeUtil.getInstance().getAppContext(), data);
        if (TextUtils.isEmpty(local)) {
            return false;
        }
        try {
            JSONObject config = new JSONObject(local);
            Iterator<String> iterator = config.keys();
            if (iterator != null) {
                String key;
                // The loop also stops at the first empty key.
                while (iterator.hasNext() && !TextUtils.isEmpty(key = iterator.next())) {
                    Param app = null;
                    // The app entry stores its desc and name in shared preferences, then continues
                    // below like any other key, so it is also merged into map under the key app.
                    if ("app".equals(key)) {
                        JSONObject app_desc = config.getJSONObject(key);
                        if (app_desc == null) {
                            return true;
                        }
                        String desc = app_desc.optString("desc");
                        if (!TextUtils.isEmpty(desc)) {
                            // 存入
                            AppUtil.saveSPApply(LifeUtil.getInstance().getAppContext(), "config_base_params_desc", desc);
                        }
                        String name = app_desc.optString("name");
                        if (!TextUtils.isEmpty(name)) {
                            // 存入
                            AppUtil.saveSPApply(LifeUtil.getInstance().getAppContext(), "config_base_params_name", name);
                        }
                    } else if (map.containsKey(key)) {
                        app = map.get(key);
                    }
                    // getJSONObject throws JSONException when the value is not an object; the
                    // catch then returns false, but entries merged before it stay in map.
                    JSONObject result = config.getJSONObject(key);
                    if (result == null) {
                        break;
                    }
                    if (app == null) {
                        app = new Param();
                        app.channel = key;
                        app.appId = result.optString("app_id");
                        map.put(key, app);

                    }

                    // Each slot id replaces the current one only when non-empty, so an id absent
                    // from the asset keeps its previous value.
                    String banner = result.optString("banner", "");
                    if (!TextUtils.isEmpty(banner)) {
                        app.setBannerId(banner);
                    }
                    banner = result.optString("video", "");
                    if (!TextUtils.isEmpty(banner)) {
                        app.setVideoId(banner);
                    }

                    banner = result.optString("reward", "");
                    if (!TextUtils.isEmpty(banner)) {
                        app.setRewardVideoId(banner);
                    }

                    banner = result.optString("interact", "");
                    if (!TextUtils.isEmpty(banner)) {
                        app.setInteractId(banner);
                    }

                    banner = result.optString("splash", "");
                    if (!TextUtils.isEmpty(banner)) {
                        app.setSplashId(banner);
                    }

                    // extra has no emptiness check, so an absent extra resets it to the empty
                    // string.
                    banner = result.optString("extra", "");
                    app.setExtra(banner);
                }
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
