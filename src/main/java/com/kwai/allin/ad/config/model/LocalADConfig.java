/*
 * Describes one locally served ad with the fields listed below, and builds a list of them from the
 * "data" array of a server reply.
 */
package com.kwai.allin.ad.config.model;

import com.kwai.allin.ad.base.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * app_id 渠道AppId,类型：string
 * act_id 广告位id，类型：string
 * name 广告名称，类型：string
 * res_type 广告资源类型，类型：int
 * res_url 广告资源地址，类型：string
 * download_link 下载地址，类型：string
 * package_name App包名，类型：string
 * desc 广告描述，类型：string
 * md5 资源md5，类型：string
 * icon 图标，类型：string
 */
public class LocalADConfig {
    private static final String TAG = "LocalADConfig";
    private String appId;
    private String actId;
    private String name;
    private int resType;
    private String resUrl;
    private String downloadLink;
    private String packageName;
    private String desc;
    private String md5;
    private String icon;

    /**
     * Returns null when the reply is null or its "result" is not 1. Otherwise it returns a list,
     * which is empty if "data" is missing or not an array.
     */
    public static List<LocalADConfig> getLocalADConfigs(final JSONObject jsonObject) {
        if (jsonObject != null && jsonObject.optInt("result") == 1) {
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            List<LocalADConfig> localADConfigs = new ArrayList<LocalADConfig>();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        // An element that is not an object throws here and is logged and skipped,
                        // so later elements are still read.
                        JSONObject object = jsonArray.getJSONObject(i);
                        LocalADConfig config = new LocalADConfig();
                        // optString gives an empty string for a missing key, so these fields are
                        // not null. res_type becomes 0 when it is missing or not numeric.
                        config.appId = object.optString("app_id");
                        config.actId = object.optString("act_id");
                        config.name = object.optString("name");
                        config.resType = object.optInt("res_type");
                        config.resUrl = object.optString("res_url");
                        config.downloadLink = object.optString("download_link");
                        config.packageName = object.optString("package_name");
                        config.desc = object.optString("desc");
                        config.md5 = object.optString("md5");
                        config.icon = object.optString("icon");
                        localADConfigs.add(config);
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            }
            return localADConfigs;
        }
        return null;
    }

    public String getAppId() {
        return appId;
    }

    public String getActId() {
        return actId;
    }

    public String getName() {
        return name;
    }

    public int getResType() {
        return resType;
    }

    public String getResUrl() {
        return resUrl;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDesc() {
        return desc;
    }

    public String getMd5() {
        return md5;
    }

    public String getIcon() {
        return icon;
    }
}
