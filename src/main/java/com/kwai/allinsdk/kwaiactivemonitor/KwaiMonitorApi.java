/*
 * Bridges game lifecycle, login, payment and retention callbacks to TurboAgent. It initializes
 * TurboAgent only once an app id and app name have been supplied and ActiveMonitor's listener has
 * an IMEI or OAID. onAppCreate stores the credentials and tries init; if no device id exists yet,
 * onMainActivityCreate retries and asks the listener for the IMEI, and the permission result then
 * calls init. Until mHasInitSuccess is set, page, pay and game events are dropped. One retention
 * value and one login report are held and replayed at the end of init, and register reports go out
 * once per game id.
 */
package com.kwai.allinsdk.kwaiactivemonitor;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.allinsdk.baseactivemonitor.ActiveMonitor;
import com.kwai.allinsdk.baseactivemonitor.BaseMonitorApi;
import com.kwai.allinsdk.baseactivemonitor.DeviceIdListener;
import com.kwai.allinsdk.baseactivemonitor.MonitorLog;
import com.kwai.allinsdk.baseactivemonitor.ProductInfo;
import com.kwai.common.utils.PermissionUtil;
import com.kwai.monitor.log.OAIDProxy;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class KwaiMonitorApi implements BaseMonitorApi {

    /**
     * log tag.
     */
    private static final String TAG = "KwaiMonitorApi";
    String mChannel;
    String mAppId;
    String mAppKey;
    String mAppName;
    Context mContext;
    /**
     * Set at the start of init and never cleared, so it gates every TurboAgent call and lets init
     * run at most once.
     */
    boolean mHasInitSuccess;
    /**
     * Extra fields attached to every MonitorLog.report; init fills in channel as "1", the value
     * returned by getChannelType.
     */
    Map<String, String> params = new HashMap<>();
    /**
     * Retention day held until init; -1 means nothing is pending.
     */
    int mRetention = -1;
    // 已上报注册的gameId
    private ArrayList<String> gameIdReport = new ArrayList<>();
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Login report captured before init; only the latest call is kept, and init runs it after
     * activation.
     */
    private Runnable delayLoginReport;

    @Override
    public void onAppCreate(Context context, String appId, String appKey, String appName, String channel) {
        this.mContext = context;
        // An empty app id or app name leaves the credentials unset, so needReInit stays false and
        // later init attempts return at their guard.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appName)) {
            this.mAppId = appId;
            this.mAppKey = appKey;
            this.mAppName = appName;
            this.mChannel = channel;
            tryInit();
        } else {
            MonitorLog.d(TAG, "初始化失败，参数不完整" + appId + " " + appName);
        }
    }

    private void tryInit() {
        // Init needs at least one device id; with neither, it waits for onMainActivityCreate or
        // the phone-state permission result to call it again.
        if (TextUtils.isEmpty(ActiveMonitor.getOAIDListener().getImei())
                && TextUtils.isEmpty(ActiveMonitor.getOAIDListener().getOAID())) {
            MonitorLog.d(TAG, "没有获取到imei和oaid,等待主activity在初始化");
        } else {
            init();
        }
    }

    private boolean needReInit() {
        return !mHasInitSuccess && !TextUtils.isEmpty(mAppId);
    }

    private void init() {
        if (mHasInitSuccess == true || TextUtils.isEmpty(mAppId)) {
            return;
        }
        // The flag is set before TurboAgent.init, so any repeated call, such as the delayed one
        // posted from the permission result, returns at the guard above.
        mHasInitSuccess = true;
        params.put("channel", "" + getChannelType());
        MonitorLog.report("SDK_int", params);
        MonitorLog.d(TAG, "初始化快手监测sdk " + mAppId + " " + mAppName + " " + mChannel);
        TurboAgent.init(TurboConfig.TurboConfigBuilder
                .create(mContext)
                .setAppId(mAppId)
                .setAppName(mAppName)
                .setAppChannel(mChannel)
                .setEnableDebug(ActiveMonitor.isDebug() || Log.isLoggable("All_", Log.DEBUG))
                .setOAIDProxy(new OAIDProxy() {
                    @Override
                    public String getOAID() {
                        DeviceIdListener listener = ActiveMonitor.getOAIDListener();
                        // IMEI wins over OAID when both are present, so TurboAgent receives the
                        // IMEI through the OAID proxy; a missing listener yields null.
                        return listener != null ? (!TextUtils.isEmpty(listener.getImei()) ? listener.getImei() : listener.getOAID()) : null;
                    }
                })
                .build());
        TurboAgent.onAppActive();
        MonitorLog.report("activation", params);
        // Replays a retention value saved by reportRetention before init, then clears it so it is
        // not sent again.
        if (mRetention != -1) {
            reportRetentionInner(mRetention);
            mRetention = -1;
        }
        if (delayLoginReport != null) {
            delayLoginReport.run();
        }
    }

    @Override
    public void onMainActivityCreate(Activity activity) {
        MonitorLog.d(TAG,  "onMainActivityCreate");
        tryInit();
        // Still uninitialized after the retry means there is no device id yet, so the IMEI is
        // requested through the activity; the answer arrives in onRequestPermissionsResult.
        if (needReInit()) {
            ActiveMonitor.getOAIDListener().requestImei(activity);
        }
    }

    @Override
    public void onPageResume(Activity activity) {
        MonitorLog.d(TAG,  "onPageResume");
        if (hasInit()) {
            TurboAgent.onPageResume(activity);
        } else {
            MonitorLog.e(TAG,  "onPageResume cancel, has not init");
        }
    }

    @Override
    public void onPagePause(Activity activity) {
        MonitorLog.d(TAG,  "onPagePause");
        if (hasInit()) {
            TurboAgent.onPagePause(activity);
        } else {
            MonitorLog.e(TAG,  "onPagePause cancel,has not init");
        }

    }

    @Override
    public void onMonitorEvent(String action, JSONObject eventJSON) {
    }

    @Override
    public void onPaySuccess(ProductInfo productInfo) {
        MonitorLog.d(TAG, "onPageSuccess");
        if (!hasInit()) {
            MonitorLog.e(TAG, " onPaySuccess cancel,has not int");
            return;
        }
        MonitorLog.report("purchase", params);
        if (productInfo != null) {
            // getPrice is treated as hundredths and used when nonzero, so 648 gives 6.48; a zero
            // price falls back to getdPrice unchanged.
            double price = productInfo.getPrice() != 0 ? (double) productInfo.getPrice() / 100 : productInfo.getdPrice();
            TurboAgent.onPay(price);
        }
    }

    @Override
    public void onLoginSuccess(final String gameId, final String channel, final boolean newRegister) {
        MonitorLog.d(TAG,  "onLoginSuccess");
        if (!hasInit()) {
            MonitorLog.e(TAG,  " onLoginSuccess cancel,has not int");
            // The report is deferred only when an app id exists, since init cannot run without
            // one; a later call replaces an earlier pending one.
            if (!TextUtils.isEmpty(mAppId)) {
                delayLoginReport = new Runnable() {
                    @Override
                    public void run() {
                        reportAndSetUid(gameId, channel, newRegister);
                    }
                };
            }
            return;
        }
        reportAndSetUid(gameId, channel, newRegister);

    }

    /**
     * Synchronized because it runs both from onLoginSuccess and from init's replay; a game id
     * already in gameIdReport is logged and skipped, so each id registers once per instance.
     */
    private synchronized void reportAndSetUid(String gameId, String channel, boolean newRegister) {
        if (gameIdReport.contains(gameId)) {
            MonitorLog.d(TAG,  "repeat report register ");
        } else {
            gameIdReport.add(gameId);
            MonitorLog.report("register", params);
            TurboAgent.onRegister();
        }
    }

    @Override
    public int getChannelType() {
        return 1;
    }

    @Override
    public boolean hasInit() {
        return mHasInitSuccess;
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PermissionUtil.PermissionType.READ_PHONE_STATE.getRequestCode()) {
            // Without an IMEI yet, init is posted to the main thread 300 ms later; init does not
            // check device ids itself, so it proceeds either way unless already initialized.
            if (TextUtils.isEmpty(ActiveMonitor.getOAIDListener().getImei())) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        init();
                    }
                }, 300);
            } else {
                init();
            }
        }
    }

    @Override
    public void reportCreateRole(String roleName) {
        MonitorLog.d(TAG,  "reportCreateRole");
        if (hasInit()) {
            TurboAgent.onGameCreateRole(roleName);
        }
    }

    @Override
    public void reportUpdateLevel(int level) {
        MonitorLog.d(TAG,  "reportUpdateLevel");
        if (hasInit()) {
            TurboAgent.onGameUpgradeRole(level);
        }
    }

    @Override
    public void reportRewardVideoShow() {
        if (hasInit()) {
            TurboAgent.onGameWatchRewardVideo();
        }
    }

    @Override
    public void reportGamePurchase(double purchaseAmount) {
        if (hasInit()) {
            TurboAgent.onGameConsumption(purchaseAmount);
        }
    }

    @Override
    public void reportRetention(int retention) {
        // Before init only the latest retention is kept; init sends it through
        // reportRetentionInner.
        if (!hasInit()) {
            mRetention = retention;
        } else {
            reportRetentionInner(retention);
        }
    }

    private void reportRetentionInner(int retention) {
        // Only day 2 and day 7 map to TurboAgent events; any other value is ignored.
        if (retention == 2) {
            TurboAgent.onNextDayStay();
        } else if (retention == 7) {
            TurboAgent.onWeekStay();
        }
    }
}
