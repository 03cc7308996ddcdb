/*
 * Connects the host SDK to ActiveMonitor's ad-channel reporting. In the main process, onAppCreate
 * reads per-channel ids and keys from GlobalData properties, builds one MonitorModel per channel
 * and passes them to ActiveMonitor with device-id callbacks and the publish market. It then
 * registers an activity lifecycle listener and an inner event handler, which forward page
 * lifecycle, login, role, purchase, ad-view, retention and generic monitor events to
 * ActiveMonitor. The string properties active_register_enable and active_pay_enable gate login and
 * user-payment reporting. The event handler and listener exist only after onAppCreate has run in
 * the main process.
 */
package com.kwai.allinsdk.baseactivemonitor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.common.ActivityLifeCycleListenerImpl;
import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.event.KwaiEventHandler;
import com.kwai.common.internal.event.event.ADVideoShowEvent;
import com.kwai.common.internal.event.event.GameCreateRoleEvent;
import com.kwai.common.internal.event.event.GamePurchaseEvent;
import com.kwai.common.internal.event.event.GameRoleUpdateLevel;
import com.kwai.common.internal.event.event.KwaiMonitorEvent;
import com.kwai.common.internal.event.event.RetentionReportEvent;
import com.kwai.common.internal.event.event.RewardVideoShowEvent;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.plugins.interfaces.IPlugin;
import com.kwai.common.utils.AllInSdkUtil;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.PermissionUtil;
import com.kwai.opensdk.allin.client.AllInSDKClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Extends a TaskDespatchManager task so the instance can register itself at the end of
 * onAppCreate, and implements the IPlugin hooks below.
 */
public class ActiveMonitorPluginImpl extends TaskDespatchManager.Task implements IPlugin {
    private static final String TAG = "ActiveMonitorPluginImpl";
    // 快手联运
    private static final String KEY_KWAI_ACTIVE_APPID = "active_kwai_appid";
    private static final String KEY_KWAI_ACTIVE_APPNAME = "active_kwai_appname";
    // 字节
    private static final String KEY_BYTEDANCE_ACTIVE_APPID = "active_bytedance_appid";
    // 广点通
    private static final String KEY_GDT_ACTIVE_APPID = "active_gdt_appid";
    private static final String KEY_GDT_ACTIVE_APPKEY = "active_gdt_appkey";
    // 海投
    private static final String KEY_HIO_ACTIVE_APPID = "active_hio_appid";
    private static final String KEY_HIO_ACTIVE_TOKEN = "active_hio_token";
    // 热云
    private static final String KEY_REYUN_ACTIVE_APPKEY = "active_reyun_appkey";
    // 注册是否需要上报
    private static final String KEY_ACTIVE_REGISTER_ENABLE = "active_register_enable";
    // 支付是否需要上报
    private static final String KEY_ACTIVE_PAY_ENABLE = "active_pay_enable";
    /**
     * Created only in onAppCreate on the main process; it stays null in other processes, so no SDK
     * events are handled there.
     */
    private EventHandler mEventHandler;
    /**
     * Makes ActiveMonitor.onMainActivityCreate run once, whether it is first triggered by the main
     * activity's onCreate or by onInitWithActivity.
     */
    private boolean mHasCallMainActivityCreate = false;
    /**
     * Set after the first non-zero retention report, so later retention days are ignored for the
     * life of this instance.
     */
    private boolean mHasReportRetention;

    @Override
    public void onAppCreate(Application application) {
        // Secondary processes return before anything is registered, so events and lifecycle
        // callbacks in those processes reach nothing.
        if (!AllInSdkUtil.isMainProcess(application)) {
            Log.d(TAG, "onAppCreate 只在主进程初始化.... ");
            return;
        }
        mEventHandler = new EventHandler();
        mEventHandler.register();
        // Routes the monitor's logs to Flog and its event reports to SDKReport; it is installed
        // before ActiveMonitor.onAppCreate below.
        ActiveMonitor.setLogger(new ILog() {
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

            @Override
            public void report(String event,Map<String,String> params) {
                SDKReport.report(event,params);
            }
        });
        ActiveMonitor.setDebug(KwaiGameConstant.DEBUG);
        // 获取所有配置参数.
        String byteDanceAPPId = GlobalData.getPropertieByKey(KEY_BYTEDANCE_ACTIVE_APPID, "");
        String qqAPPId = GlobalData.getPropertieByKey(KEY_GDT_ACTIVE_APPID, "");
        String qqAPPKey = GlobalData.getPropertieByKey(KEY_GDT_ACTIVE_APPKEY, "");
        String kwaiAPPId = GlobalData.getPropertieByKey(KEY_KWAI_ACTIVE_APPID, "");
        String kwaiAPPName = GlobalData.getPropertieByKey(KEY_KWAI_ACTIVE_APPNAME, "");
        String hioAPPId = GlobalData.getPropertieByKey(KEY_HIO_ACTIVE_APPID, "");
        String hioAPPToken = GlobalData.getPropertieByKey(KEY_HIO_ACTIVE_TOKEN, "");
        String reyunAPPKey = GlobalData.getPropertieByKey(KEY_REYUN_ACTIVE_APPKEY, "");
        String market = GlobalData.getPublishAppMarket();
        List<MonitorModel> arrays = new ArrayList<MonitorModel>();
        MonitorModel byteDanceModel = new MonitorModel();
        byteDanceModel.setAppId(byteDanceAPPId);
        byteDanceModel.setChannelType(Constant.CHANNEL_TYPE_BYTEDANCE);
        arrays.add(byteDanceModel);
        MonitorModel qqModel = new MonitorModel();
        qqModel.setAppId(qqAPPId);
        qqModel.setAppKey(qqAPPKey);
        qqModel.setChannelType(Constant.CHANNEL_TYPE_GDT);
        arrays.add(qqModel);
        MonitorModel kwaiModel = new MonitorModel();
        kwaiModel.setAppId(kwaiAPPId);
        kwaiModel.setAppName(kwaiAPPName);
        kwaiModel.setChannelType(Constant.CHANNEL_TYPE_KWAI);
        arrays.add(kwaiModel);
        MonitorModel hioModel = new MonitorModel();
        hioModel.setAppId(hioAPPId);
        // The HIO token is carried in the model's appKey slot.
        hioModel.setAppKey(hioAPPToken);
        hioModel.setChannelType(Constant.CHANNEL_TYPE_HIO);
        arrays.add(hioModel);
        // ReYun uses only an app key, so this model's appId is never set here.
        MonitorModel reYunModel = new MonitorModel();
        reYunModel.setAppKey(reyunAPPKey);
        reYunModel.setChannelType(Constant.CHANNEL_TYPE_REYUN);
        arrays.add(reYunModel);
        // The list is passed in a fixed order: ByteDance, GDT, Kwai, HIO, ReYun. market is the
        // publish market taken from GlobalData.
        ActiveMonitor.onAppCreate(application, arrays, new DeviceIdListener() {
            @Override
            public String getOAID() {
                return DataUtil.getOaId();
            }

            @Override
            public String getImei() {
                return DataUtil.getIMEI();
            }

            @Override
            public void requestImei(Activity activity) {
                try {
                    // First tries to defer the phone-state request to PermissionRemindManager; if
                    // that call throws anything, READ_PHONE_STATE is requested directly on the
                    // given activity.
                    PermissionRemindManager.getInstance().setDelayRequestPhoneStatePermission(true);
                }catch (Throwable e){
                    PermissionUtil.requestPermissions(activity,new String[]{Manifest.permission.READ_PHONE_STATE},PermissionUtil.PermissionType.READ_PHONE_STATE);
                }
            }
        }, market);
        GlobalData.addActivityLifeCycleListener(new ActivityLifeCycleListenerImpl() {

            @Override
            public void onCreate(Activity activity) {
                super.onCreate(activity);
                // Only the first creation of the main activity counts, matched with equals against
                // GlobalData's main activity.
                if (!mHasCallMainActivityCreate) {
                    if (activity.equals(GlobalData.getMainActivity())) {
                        ActiveMonitor.onMainActivityCreate(activity);
                        mHasCallMainActivityCreate = true;
                    }
                }
            }

            @Override
            public void onResume(Activity activity) {
                super.onResume(activity);
                // Resume and pause are forwarded for every activity, not just the main one.
                ActiveMonitor.onPageResume(activity);
            }

            @Override
            public void onPause(Activity activity) {
                super.onPause(activity);
                ActiveMonitor.onPagePause(activity);
            }

        });
        // Registered last, after the event handler and the lifecycle listener are in place.
        TaskDespatchManager.registerTask(this);
    }

    @Override
    public void onInitWithActivity() {
        // Fallback path: if the lifecycle listener has not yet seen the main activity,
        // GlobalData's main activity is reported from here instead.
        if (!mHasCallMainActivityCreate) {
            ActiveMonitor.onMainActivityCreate(GlobalData.getMainActivity());
            mHasCallMainActivityCreate = true;
        }
    }

    @Override
    public void onLoginSuccess() {
        String registerEnable = GlobalData.getPropertieByKey(KEY_ACTIVE_REGISTER_ENABLE, "");
        // Login reporting is opt-in. The flag must parse as true, ignoring case, so "TRUE" passes,
        // while "" or "1" returns here.
        if (TextUtils.isEmpty(registerEnable) || !Boolean.parseBoolean(registerEnable)) {
            MonitorLog.e(TAG, "注册数据不需要上报");
            return;
        }
        // New users go to onLogin and returning users to onLoginEveryTime. Both calls receive the
        // game id, the channel and the new-user flag.
        if (AllInSDKClient.isNewUser()) {
            ActiveMonitor.onLogin(AllInSDKClient.getGameId(), DataUtil.getChannel(), AllInSDKClient.isNewUser());
        } else {
            ActiveMonitor.onLoginEveryTime(AllInSDKClient.getGameId(), DataUtil.getChannel(), AllInSDKClient.isNewUser());
            MonitorLog.e(TAG, "非新注册用户");
        }
    }

    @Override
    public boolean isRuning() {
        return false;
    }
    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        ActiveMonitor.onRequestPermissionsResult(activity,requestCode,permissions,grantResults);
    }

    /**
     * Receives SDK events once it is registered in onAppCreate and forwards each one to the
     * matching ActiveMonitor report.
     */
    private class EventHandler extends KwaiEventHandler implements GameCreateRoleEvent, GameRoleUpdateLevel, RewardVideoShowEvent, GamePurchaseEvent, ADVideoShowEvent, RetentionReportEvent
            , KwaiMonitorEvent {

        @Override
        public void roleInfo(String level) {
            ActiveMonitor.createRole(level);
        }

        @Override
        public void roleLevelUpdate(int level) {
            ActiveMonitor.createRoleUpdateLevel(level);
        }

        @Override
        public void rewardVideoShow(String adslotId) {
            ActiveMonitor.rewardVideoShow();
        }

        @Override
        public void gameConsumption(double amount) {
            ActiveMonitor.reportGamePurchase(amount);
        }

        @Override
        public void adVideoShow(final String adTypeName) {
            // Each ad view is reported as a payment. The amount is ConfigTask's per-show rate in
            // the coin unit 分, set through setdPrice rather than the int price. This path skips
            // the active_pay_enable check.
            double payRate = ConfigTask.getADShowPayRate();
            ProductInfo productInfo = new ProductInfo();
            productInfo.setCoinName("分");
            productInfo.setdPrice(payRate);
            ActiveMonitor.onPaySuccess(productInfo);
        }

        @Override
        public void onReceiveRetention(final int day) {
            // Day 0 is ignored and does not use up the one-shot flag. For example, days 0, 1, 7
            // arriving in that order report only day 1.
            if (mHasReportRetention || day == 0) {
                return;
            }
            ActiveMonitor.reportRetention(day);
            mHasReportRetention = true;
        }

        @Override
        public void monitorEvent(String action, JSONObject eventJSON) {
            MonitorLog.d(TAG, "monitorEvent: action " + action + " eventJSON: " + eventJSON);
            // Null or empty actions are dropped. pay_event goes through onPaySuccess, so the
            // pay-enable gate and JSON mapping apply; every other action is passed on unchanged.
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals("pay_event")) {
                onPaySuccess(eventJSON);
            } else {
                ActiveMonitor.onMonitorEvent(action, eventJSON);
            }

        }
    }

    /**
     * These static switches forward straight to ActiveMonitor and need no plugin instance.
     */
    public static void setHioSwitch(boolean hasSwitch) {
        ActiveMonitor.setHioSwitch(hasSwitch);
    }

    public static void setReYunSwitch(boolean hasSwitch) {
        ActiveMonitor.setReYunSwitch(hasSwitch);
    }

    public static void onPaySuccess(JSONObject payJSON) {
        // Payment reporting is opt-in like login: an empty flag, or any value that does not parse
        // as true, returns without reporting.
        String payEnableMsg = GlobalData.getPropertieByKey(KEY_ACTIVE_PAY_ENABLE, "");
        if (TextUtils.isEmpty(payEnableMsg)) {
            MonitorLog.e(TAG, "支付数据不需要上报");
            return;
        }
        boolean enable = Boolean.parseBoolean(payEnableMsg);
        if (!enable) {
            MonitorLog.e(TAG, "支付数据不需要上报");
            return;
        }
        ProductInfo productInfo = new ProductInfo();
        // A null payJSON is still reported, with a ProductInfo left at its defaults. Otherwise
        // missing keys fall back to "" or 0, and userId comes from the game id rather than the
        // JSON.
        if (payJSON != null) {
            productInfo.setCoinName(payJSON.optString("coinName", ""));
            // price is read as an int, so optInt truncates a fractional JSON price; for example,
            // 6.5 becomes 6.
            productInfo.setPrice(payJSON.optInt("price", 0));
            productInfo.setProductDesc(payJSON.optString("productDesc", ""));
            productInfo.setProductId(payJSON.optString("productId", ""));
            productInfo.setProductName(payJSON.optString("productName", ""));
            productInfo.setProductDesc(payJSON.optString("productDesc", ""));
            productInfo.setProductNum(payJSON.optInt("productNum", 0));
            productInfo.setPayOrderId(payJSON.optString("orderId", ""));
            productInfo.setServerId(payJSON.optString("serverId", ""));
            productInfo.setUserId(AllInSDKClient.getGameId());
            productInfo.setPaymentType(payJSON.optString("paymentType", ""));
            // Marks the product as a user payment, unlike the ad-view reports built in
            // adVideoShow.
            productInfo.setFromUserPay(true);
        }
        ActiveMonitor.onPaySuccess(productInfo);
    }
}
