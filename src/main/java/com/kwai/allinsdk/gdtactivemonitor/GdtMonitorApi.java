/*
 * Forwards game events to GDTAction and MonitorLog. onAppCreate initializes at once when both app
 * id and app key are present, setting mHasInit; there is no wait for an IMEI, and
 * onMainActivityCreate only requests one. Activation is reported on every resume of the stored
 * main activity and registration once per gameId. Purchases and the START_APP retention action are
 * sent only after initialization.
 */
package com.kwai.allinsdk.gdtactivemonitor;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.allinsdk.baseactivemonitor.ActiveMonitor;
import com.kwai.allinsdk.baseactivemonitor.BaseMonitorApi;
import com.kwai.allinsdk.baseactivemonitor.MonitorLog;
import com.kwai.allinsdk.baseactivemonitor.ProductInfo;
import com.kwai.common.internal.log.Flog;
import com.qq.gdt.action.GDTAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GdtMonitorApi implements BaseMonitorApi {
    private static final String TAG = "GdtMonitorApi";
    /**
     * Login captured before initialization; only the success branch of onAppCreate runs it.
     */
    private Runnable delayLoginReport;
    Activity mMainActivity;
    String mAppId;
    String mAppKey;
    /**
     * Game ids that already produced a REGISTER action in this instance.
     */
    private ArrayList<String> gameIdReport = new ArrayList<>();
    boolean mHasInit;

    String mChannel;
    Context mContext;

    Map<String, String> params = new HashMap<>();

    public GdtMonitorApi() {
    }

    public void onAppCreate(Context context, String appId, String appKey, String appName, String channel) {

        this.mContext = context;
        this.mAppId = appId;
        this.mAppKey = appKey;
        this.mChannel = channel;

        // Both ids are required; otherwise mHasInit stays false and every later report is dropped.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            MonitorLog.e(TAG, " 初始化失败,参数不完整:" + appId + " " + appKey);
        } else {
            mHasInit = true;

            params.put("channel", "" + getChannelType());
            MonitorLog.report("SDK_int", params);

            GDTAction.init(mContext, appId, appKey, channel);
            // Replays a stored early login once GDTAction is initialized.
            if (delayLoginReport != null) {
                delayLoginReport.run();
            }
        }
    }

    private void logStartAppAction() {
        MonitorLog.report("activation", params);
    }

    public void onMainActivityCreate(final Activity activity) {
        mMainActivity = activity;
        MonitorLog.d(TAG, "onMainActivityCreate");
        // The IMEI is requested only when none is known yet; initialization does not depend on the
        // answer.
        if (TextUtils.isEmpty(ActiveMonitor.getOAIDListener().getImei())) {
            ActiveMonitor.getOAIDListener().requestImei(activity);
        }
    }

    public void onPageResume(Activity activity) {
        MonitorLog.d(TAG, "onPageResume");
        // Only resumes of the activity passed to onMainActivityCreate count, and each such resume
        // reports activation again, not just the first.
        if (mMainActivity != null && mMainActivity.equals(activity)) {
            gotoLogStartApplication();
        }
    }

    private void gotoLogStartApplication() {
        if (hasInit()) {
            MonitorLog.d(TAG, "log startApp " + mAppId + " " + mAppKey + " " + mChannel + " 是否有imei:" + !TextUtils.isEmpty(ActiveMonitor.getOAIDListener().getImei()));
            logStartAppAction();
        } else {
            MonitorLog.e(TAG, "onPageResume cancel , has not init");
        }
    }

    public void onPagePause(Activity activity) {
        MonitorLog.d(TAG, "onPagePause");
    }

    public void onPaySuccess(ProductInfo productInfo) {
        if (!hasInit()) {
            MonitorLog.e(TAG, "cancel onPay , has not init");
            return;
        }
        MonitorLog.report("purchase", params);
        // With no product the PURCHASE action carries no properties; otherwise
        // productInfo.toJSONObject() is attached.
        if (productInfo == null) {
            GDTAction.logAction("PURCHASE");
        } else {
            GDTAction.logAction("PURCHASE", productInfo.toJSONObject());
            MonitorLog.d(TAG, "onPaySuccess " + productInfo.toJSONObject().toString());
        }
    }

    public void onMonitorEvent(String event, JSONObject jsonObject) {
    }

    public void onLoginSuccess(final String gameId, final String channel, final boolean newRegister) {
        // No init attempt is made here; the login is either reported now or parked in
        // delayLoginReport until onAppCreate succeeds.
        if (!hasInit()) {
            MonitorLog.e(TAG, "cancel onLogSuccess , has not init");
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
     * Check-then-add on gameIdReport is synchronized; the user unique id is set only together with
     * the first REGISTER for a gameId, and repeats are only logged.
     */
    private synchronized void reportAndSetUid(String gameId, String channel, boolean newRegister) {
        if (gameIdReport.contains(gameId)) {
            MonitorLog.d(TAG, "repeat report register ");
        } else {
            gameIdReport.add(gameId);
            GDTAction.setUserUniqueId(gameId);
            MonitorLog.d(TAG, "onLogSuccess:" + gameId);
            MonitorLog.report("register", params);
            GDTAction.logAction("REGISTER");
        }
    }


    public int getChannelType() {
        return 3;
    }


    public boolean hasInit() {
        return mHasInit;
    }


    /**
     * Permission results are ignored here, since initialization never waits for the IMEI.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }


    @Override
    public void reportCreateRole(String roleName) {

    }

    @Override
    public void reportUpdateLevel(int level) {

    }

    @Override
    public void reportRewardVideoShow() {

    }

    @Override
    public void reportGamePurchase(double purchaseAmount) {

    }

    @Override
    public void reportRetention(int retention) {
        // Only a retention value of 2 is reported, as START_APP with length_of_stay 1; any other
        // value is ignored.
        if (retention == 2) {
            reportRetentionInner();
        }
    }


    private void reportRetentionInner() {
        if (!hasInit()) {
            MonitorLog.e(TAG, "cancel reportRetentionInner , has not init");
            return;
        }
        // If put throws JSONException, the error goes to Flog and no START_APP action is sent.
        JSONObject jo = new JSONObject();
        try {
            jo.put("length_of_stay", 1);
            GDTAction.logAction("START_APP", jo);
        } catch (JSONException e) {
            Flog.e(TAG, Log.getStackTraceString(e));
        }
    }

}
