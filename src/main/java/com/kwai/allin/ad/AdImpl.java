/*
 * Plugs the ad module into the host SDK's plugin lifecycle. At app creation, and only in the main
 * process, it starts the ad API, registers a config listener that converts the host's AdConfig
 * into a ConfigChannel, and passes setup data and default HTTP headers to the ad config layer.
 * Once an activity is available, it initialises the ad API and maps A/B scene values to a channel
 * and an ad type. It also routes the ad module's reports and logs into the host's event, report
 * and log systems, and forwards network reconnects.
 */
package com.kwai.allin.ad;

import android.app.Application;
import android.text.TextUtils;

import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.config.ConfigHttpRequestManager;
import com.kwai.allin.ad.config.model.SetupConfig;
import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.ab.ABConfigClient;
import com.kwai.common.ad.AdConfig;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.event.KwaiEventCenter;
import com.kwai.common.internal.event.event.ADVideoShowEvent;
import com.kwai.common.internal.event.event.RewardVideoShowEvent;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.plugins.interfaces.IPlugin;
import com.kwai.common.utils.AllInSdkUtil;
import com.kwai.common.utils.DataUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AdImpl implements IPlugin {

    @Override
    public boolean isRuning() {
        return false;
    }

    @Override
    public void onAppCreate(Application application) {

        if (AllInSdkUtil.isMainProcess(application)) {
            ADApi.getApi().onAppCreate(GlobalData.getContext());
            // Replaces AdConfigManager's fallback DefaultConfig, so every later refresh is served
            // by this listener.
            AdConfigManager.getInstance().registerListener(new AdConfigManager.ConfigChangeListener() {
                @Override
                public ConfigChannel updateConfig(boolean syncImpl) {
                    // Stays null when no AdConfig is available, which clears AdConfigManager's
                    // serverConfig.
                    ConfigChannel channel = null;
                    AdConfig config = null;

                    if (syncImpl) {
                        config = ConfigTask.getAdConfig();
                    } else {
                        config = ConfigTask.getAdConfig();
                    }


                    if (config != null) {
                        channel = new ConfigChannel();
                        if (config != null) {
                            // config.type becomes the default channel and each entry of
                            // config.types becomes defaultList, in the same order. Both go through
                            // ADConstant.parseChannel to turn numeric SDK ids into channel names.
                            channel.defChannel = parseChannel(config.type);
                            if (config.types != null && config.types.size() > 0) {
                                ArrayList<String> list = new ArrayList<>();
                                for (int i = 0; i < config.types.size(); i++) {
                                    list.add(parseChannel(config.types.get(i)));
                                }
                                channel.defaultList = list;
                            }

                            if (config.adDrifts != null) {
                                List<ConfigADDrift> drifts = new ArrayList<>();
                                // Each map key is an SDK id, and its JSON value holds the slot ids
                                // per ad type, which ConfigADDrift unpacks.
                                for (Map.Entry<Integer, JSONObject> jsonObjectEntry : config.adDrifts.entrySet()) {
                                    ConfigADDrift adDrift = new ConfigADDrift(jsonObjectEntry.getKey(), jsonObjectEntry.getValue());
                                    drifts.add(adDrift);
                                }
                                channel.setAdDrifts(drifts);
                            }
                        }
                    }


                    return channel;
                }
            });

            // Setup carries the app id, channel, publish market, user-test flag and device id; the
            // last argument is left null.
            SetupConfig setupConfig = new SetupConfig(DataUtil.getAppId(), DataUtil.getChannel(), CommonConfig.getInstance().getPublishAppMarket(), KwaiGameConstant.isUserTest, DataUtil.getDeviceId(), null);
            //设置默认请求头
            ConfigHttpRequestManager.setDefaultHeader(OkHttpManager.getDefaultHeaders());
            // The default headers are set just before this call, so they are already in place when
            // setup runs.
            ADApi.getApi().setupConfig(setupConfig);
        }
    }

    private String parseChannel(int defChannelType) {
        return ADConstant.parseChannel(defChannelType);
    }

    @Override
    public void onInitWithActivity() {
        ADApi.getApi().setDebug(KwaiGameConstant.DEBUG);
        ADApi.getApi().init(ActivityLifeCycleManager.getInstance().getLastActivity());
        ADApi.getApi().setSceneListener(new SceneListener() {
            @Override
            public SceneListener.Info getInfo(String scene) {
                // Scene values are expected as "<channel>_<type>". Example: "abc_2" gives channel
                // "abc" and adType 2. "abc" alone, "a_b_c" or a missing key give null, because
                // String.valueOf turns null into "null". A non-numeric type throws inside the try
                // and also gives null.
                String s = String.valueOf(ABConfigClient.getInstance().getValue(scene));

                if (!TextUtils.isEmpty(s)) {
                    try {
                        String[] s1 = s.split("_");
                        if (s1.length == 2) {
                            SceneListener.Info info = new SceneListener.Info();
                            info.channel = s1[0];
                            info.adType = Integer.valueOf(s1[1]);
                            return info;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        });
        addReportAndLog();//添加日志上报

        // Reconnect callbacks from the host's task dispatcher are passed on as onNetWorkChange.
        TaskDespatchManager.registerTask(new TaskDespatchManager.Task() {

            @Override
            public void onNetworkConnectMaiProcess() {
                super.onNetworkConnectMaiProcess();
                ADApi.getApi().onNetWorkChange();
            }
        });
    }

    /**
     * 添加上报和日志
     */
    private void addReportAndLog() {
        // Ad-show reports also raise a host event. ad_type "3" posts a RewardVideoShowEvent, and
        // any other or missing ad_type posts an ADVideoShowEvent; a null product is sent as an
        // empty string. Every report, show or not, is then forwarded to SDKReport.
        Log.setReport(new Log.Report() {
            @Override
            public void report(String s, Map<String, String> map) {
                //广告显示上报
                if (s.equals("allin_sdk_ad_show") && map != null) {
                    String adType = map.get("ad_type");
                    String adProduct = map.get("ad_product");
                    if (!TextUtils.isEmpty(adType) && adType.equals(String.valueOf(3))) {
                        //激励视频
                        KwaiEventCenter.getInstance().
                                post(RewardVideoShowEvent.class)
                                .rewardVideoShow(TextUtils.isEmpty(adProduct) ? "" : adProduct);
                    } else {
                        //非激励视频的广告
                        KwaiEventCenter.getInstance()
                                .post(ADVideoShowEvent.class)
                                .adVideoShow(TextUtils.isEmpty(adProduct) ? "" : adProduct);
                    }
                }

                SDKReport.report(s, map);
            }


        });

        //重定向log
        Log.setLogger(new Log.Logger() {
            // Each log level maps one-to-one onto the matching Flog method, so the ad module's
            // logs end up in the host's log.
            @Override
            public void v(String tag, String msg) {
                Flog.v(tag, msg);
            }

            @Override
            public void i(String tag, String msg) {
                Flog.i(tag, msg);
            }

            @Override
            public void d(String tag, String msg) {
                Flog.d(tag, msg);
            }

            @Override
            public void w(String tag, String msg) {
                Flog.w(tag, msg);
            }

            @Override
            public void e(String tag, String msg) {
                Flog.e(tag, msg);
            }
        });
    }
}
