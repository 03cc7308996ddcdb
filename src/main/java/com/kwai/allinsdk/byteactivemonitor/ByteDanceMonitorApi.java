/*
 * Forwards game events such as app start, login, payment and role creation to the AppLog and
 * GameReportHelper SDK, and mirrors some of them to MonitorLog. AppLog startup is deferred:
 * onAppCreate stores the ids and starts it only once an IMEI or OAID is known.
 * onMainActivityCreate, onRequestPermissionsResult, onPaySuccess and onLoginSuccess also call
 * init(), whose body runs at most once, guarded by mHasInit. A login that arrives before startup
 * is replayed through delayLoginReport, and register events are deduplicated per gameId.
 */
package com.kwai.allinsdk.byteactivemonitor;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.kwai.allinsdk.baseactivemonitor.ActiveMonitor;
import com.kwai.allinsdk.baseactivemonitor.BaseMonitorApi;
import com.kwai.allinsdk.baseactivemonitor.MonitorLog;
import com.kwai.allinsdk.baseactivemonitor.ProductInfo;
import com.kwai.common.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ByteDanceMonitorApi implements BaseMonitorApi {

    private static final String TAG = "ByteDanceMonitorApi";
    /**
     * Holds the login that came in before initialization; init() runs it once AppLog has started,
     * and a later early login replaces an earlier one.
     */
    private Runnable delayLoginReport;
    String mAppId;
    /**
     * Game ids that already fired the register event, so each id triggers it at most once per
     * instance.
     */
    private ArrayList<String> gameIdReport = new ArrayList<>();
    /**
     * Bound to the main looper, so the delayed init event and the permission retry run on the UI
     * thread.
     */
    Handler mMainHandler = new Handler(Looper.getMainLooper());
    boolean mHasInit;

    String mChannel;
    Context mContext;
    /**
     * Shared payload for every MonitorLog.report call; init() adds the channel key before the
     * first report.
     */
    Map<String, String> params = new HashMap();

    public ByteDanceMonitorApi() {
    }

    public void onAppCreate(Context context, String appId, String appKey, String appName, String channel) {

        this.mContext = context;
        this.mAppId = appId;
        this.mChannel = channel;

        if (TextUtils.isEmpty(appId)) {
            MonitorLog.e(TAG, "穿山甲初始化失败,请设置appid");
            return;
        }
        tryInit();
    }

    private void tryInit() {
        // 有imei或oaid时才初始化，否则等待主activity
        if (!TextUtils.isEmpty(ActiveMonitor.getOAIDListener().getImei())
                || !TextUtils.isEmpty(ActiveMonitor.getOAIDListener().getOAID())) {
            init();
        } else {
            MonitorLog.d(TAG, "没有获取到imei和oaid,等待主activity在初始化");
        }
    }

    private boolean needReInit() {
        //未初始化并且appId有效
        return !mHasInit && !TextUtils.isEmpty(mAppId);
    }

    private void init() {
        // mHasInit is set before the SDK calls, so later callers skip this body and AppLog.init
        // runs at most once.
        if (!mHasInit && !TextUtils.isEmpty(mAppId)) {
            mHasInit = true;
            MonitorLog.d(TAG, "onAppCreate " + mAppId + " " + mChannel);
            params.put("channel", "" + getChannelType());
            MonitorLog.report("SDK_int", params);

            InitConfig config = new InitConfig(mAppId, mChannel);
            config.setUriConfig(0);
            config.setEnablePlay(true);
            // SDK logging is on in debug mode, or when the "All_" tag is loggable at DEBUG level.
            AppLog.setEnableLog(ActiveMonitor.isDebug() || Log.isLoggable("All_", Log.DEBUG));
            AppLog.init(mContext, config);

            MonitorLog.report("activation", params);

            //延迟一秒钟上报
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This local JSONObject shadows the params map field and is only sent to
                    // AppLog.
                    JSONObject params = new JSONObject();
                    try {
                        params.put("value", "1");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AppLog.onEventV3("allin_sdk_init_bytedance_monitor", params);
                }
            }, 1000);

            // Replays an early login so its user id and register event are not lost.
            if (delayLoginReport != null) {
                delayLoginReport.run();
            }
        }
    }

    public void onMainActivityCreate(final Activity activity) {
        // If the app is still not initialized after this retry, the IMEI is requested so that
        // onRequestPermissionsResult can complete initialization.
        tryInit();
        if (needReInit()) {
            ActiveMonitor.getOAIDListener().requestImei(activity);
        }

    }


    @Override
    public void onPageResume(Activity activity) {

    }

    @Override
    public void onPagePause(Activity activity) {

    }

    @Override
    public void onPaySuccess(ProductInfo productInfo) {
        // Unlike tryInit, this calls init() without checking IMEI or OAID, so a payment starts
        // AppLog whenever an app id exists.
        init();
        if (!hasInit()) {
            MonitorLog.e(TAG, "取消支付成功打点,穿山甲未初始化");
            return;
        }

        MonitorLog.d(TAG, " onPaySuccess");
        MonitorLog.report("purchase", params);

        // A null product is replaced with a default ProductInfo so the getters below can be
        // called.
        if (productInfo == null) {
            productInfo = new ProductInfo();
        }

        // Amount comes from price when it is non-zero; otherwise dPrice * 100 rounded to int,
        // e.g. dPrice 6.5 gives 650.
        GameReportHelper.onEventPurchase("", productInfo.getProductName(),
                productInfo.getProductId(), productInfo.getProductNum(), "", productInfo.getCoinName(), true,
                productInfo.getPrice() == 0 ? (int) Math.round(productInfo.getdPrice() * 100) : productInfo.getPrice());
    }

    @Override
    public void onMonitorEvent(String event, JSONObject jsonObject) {
        //穿山甲暂无此类型打点
    }

    @Override
    public void onLoginSuccess(final String gameId, final String channel, final boolean newRegister) {
        // Same forced init as onPaySuccess, so hasInit() is false here only when mAppId is empty.
        init();
        if (!hasInit()) {
            MonitorLog.e(TAG, "取消onLogSuccess,穿三甲未初始化");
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
     * The user unique id is set on every login, but the register event fires only on the first
     * login of each gameId; synchronized keeps the check-then-add on gameIdReport atomic.
     */
    private synchronized void reportAndSetUid(String gameId, String channel, boolean newRegister) {
        AppLog.setUserUniqueID(gameId);
        if (!gameIdReport.contains(gameId)) {
            gameIdReport.add(gameId);
            MonitorLog.report("register", params);
            GameReportHelper.onEventRegister(channel, newRegister);
        } else {
            MonitorLog.d(TAG, "repeat report register ");
        }
    }


    @Override
    public int getChannelType() {
        return 2;
    }

    @Override
    public boolean hasInit() {
        return mHasInit;
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Only the phone-state request is handled; init() does not check identifiers, so both
        // branches initialize, and an empty IMEI only adds a 300 ms wait on the main thread.
        if (requestCode == PermissionUtil.PermissionType.READ_PHONE_STATE.getRequestCode()) {
            //如果获取imei失败,重试
            if (TextUtils.isEmpty(ActiveMonitor.getOAIDListener().getImei())) {
                mMainHandler.postDelayed(new Runnable() {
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
        // Role creation does not call init() itself; it is dropped until another path has
        // initialized.
        if (!hasInit()) {
            MonitorLog.e(TAG, "取消reportCreateRole,穿三甲未初始化");
            return;
        }
        GameReportHelper.onEventCreateGameRole(roleName);
    }

    @Override
    public void reportUpdateLevel(final int level) {
        //穿山甲无此监测类型上报
    }

    @Override
    public void reportRewardVideoShow() {
        //穿山甲无此监测类型上报
    }

    @Override
    public void reportGamePurchase(final double purchaseAmount) {
        //穿山甲无此监测类型上报
    }

    @Override
    public void reportRetention(int retention) {

    }

}
