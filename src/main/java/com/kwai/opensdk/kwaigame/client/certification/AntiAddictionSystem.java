/*
 * Keeps one process-wide anti-addiction state: the logged-in app id and game token, two mode flags
 * and the game's listeners. Login and logout start or stop GamingTimer unless the game has taken
 * over anti-addiction requests. In takeover mode, syncAntiAddictStatus asks the game's listener to
 * sync instead. Each AddictionInfo passed to setAddictionInfoResponse is handled on the main
 * thread. The game listener is told first; then, unless custom UI is enabled, the foreground
 * activity gets a toast, an anti-addiction frame or a certification frame, or has its
 * anti-addiction frames cleared when both statuses are normal.
 */
package com.kwai.opensdk.kwaigame.client.certification;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.kwai.common.AppForegroundStatusTracker;
import com.kwai.common.antiaddict.AddictionInfo;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.login.GameToken;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.client.certificaiton.GameAntiAddictListener;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.kwaigame.client.certification.antiaddiction.AntiAddictionFrameView;
import com.kwai.opensdk.kwaigame.client.certification.antiaddiction.AntiAddictionFrameViewContainer;
import com.kwai.opensdk.kwaigame.client.certification.antiaddiction.AntiAddictionView;
import com.kwai.opensdk.kwaigame.client.certification.antiaddiction.GamingTimer;

/**
 * 防沉迷管理系统
 */
public class AntiAddictionSystem {

    private static final String TAG = "AntiAddictionSystem";

    /**
     * Created eagerly, and the private constructor leaves getInstance as the only way to reach it,
     * so every facade call shares these fields.
     */
    private static AntiAddictionSystem sInstance = new AntiAddictionSystem();

    /**
     * Bound to the main looper so the UI work in setAddictionInfoResponse runs on the main thread,
     * whatever thread delivers the response.
     */
    private final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * When true, responses only reach the game listener and the SDK shows no toast or frame.
     */
    private boolean mEnableCustomUI = false;

    /**
     * When true, the game owns timing: onLogin and onLogout leave GamingTimer alone, and
     * syncAntiAddictStatus delegates to the listener. The flag is read at each call, so set it
     * before onLogin so that the matching onLogout takes the same branch.
     */
    private boolean mTakeOverAntiAddictRequest = false;

    private AnonymousBindAccountListener mBindAccountListener;

    private GameToken mGameToken;
    private String mAppId;
    private GameAntiAddictListener mGamingStatusCallBack;

    private AntiAddictionSystem() {
    }

    public static AntiAddictionSystem getInstance() {
        return sInstance;
    }

    /**
     * Stores the values later returned by getAppId and getGameToken; they are overwritten on each
     * login and not cleared by onLogout.
     */
    public void onLogin(String appId, GameToken gameToken) {
        this.mAppId = appId;
        this.mGameToken = gameToken;
        // 不接管防沉迷请求时，由SDK内部开始计时
        if (!mTakeOverAntiAddictRequest) {
            GamingTimer.getInstance().onStart();
        }
    }

    public void onLogout() {
        // 不接管防沉迷请求时，由SDK内部停止计时
        if (!mTakeOverAntiAddictRequest) {
            GamingTimer.getInstance().onDestroy();
        }
    }

    /**
     * In SDK mode this asks GamingTimer to start right away. In takeover mode it does nothing when
     * no listener has been set.
     */
    public void syncAntiAddictStatus() {
        if (!mTakeOverAntiAddictRequest) {
            GamingTimer.getInstance().onImmediateStart();
        } else {
            // 接管防沉迷请求时，通知游戏主动同步
            if (mGamingStatusCallBack != null) {
                mGamingStatusCallBack.syncAntiAddict();
            }
        }
    }

    public void enableCustomUI(boolean enableCustomUI) {
        this.mEnableCustomUI = enableCustomUI;
    }

    public void takeOverAntiAddictRequest(boolean takeOverAntiAddictRequest) {
        this.mTakeOverAntiAddictRequest = takeOverAntiAddictRequest;
    }

    public GameToken getGameToken() {
        return this.mGameToken;
    }

    public String getAppId() {
        return this.mAppId;
    }

    public void setGamingStatusCallBack(GameAntiAddictListener gamingStatusCallBack) {
        this.mGamingStatusCallBack = gamingStatusCallBack;
    }

    public GameAntiAddictListener getGamingStatusCallBack() {
        return mGamingStatusCallBack;
    }

    public AnonymousBindAccountListener getBindAccountListener() {
        return mBindAccountListener;
    }

    public void setBindAccountListener(AnonymousBindAccountListener bindAccountListener) {
        this.mBindAccountListener = bindAccountListener;
    }

    /**
     * 更新防沉迷状态：通知游戏，并按需展示防沉迷UI
     */
    public void setAddictionInfoResponse(AddictionInfo addictInfo) {
        // A null response is dropped without notifying the game or touching the UI.
        if (addictInfo != null) {
            Log.v(TAG, " 收到response "+addictInfo.getStatus()+" "+addictInfo.getRemindStatus());
            // The runnable reads mEnableCustomUI and the listener when it runs, not when it is
            // posted, so a change made in between applies to this response.
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // 通知游戏最新的防沉迷状态
                    if (mGamingStatusCallBack != null) {
                        mGamingStatusCallBack.onAddictInfoUpdate(addictInfo);
                    }
                    if (mEnableCustomUI) {
                        Log.v(TAG," 收到response 但是被自定义UI");
                        return;
                    }
                    // Only the current foreground activity can host the UI; if there is none, the
                    // response is logged and nothing is shown.
                    Activity activity = AppForegroundStatusTracker.getInstance().getCurrentForegroundActivity();
                    // UI is needed when either the main status or the remind status is not normal.
                    // While the listener reports isGaming, this response is skipped and nothing is
                    // queued for later.
                    if (activity != null) {
                        // 如果依然防沉迷，则展示UI
                        if (!addictInfo.isNormal() || !addictInfo.isRemindNormal()) {
                            // 如果正在战斗中，则跳过
                            if (mGamingStatusCallBack != null && mGamingStatusCallBack.isGaming()) {
                                Log.v(TAG," 收到response 但是正在对战中");
                                return;
                            }
                            // 展示防沉迷UI
                            remindAntiAddiction(activity, addictInfo);
                        } else {
                            // Both statuses normal removes every anti-addiction frame on this
                            // activity, so a dialog left from an earlier warning closes once the
                            // state clears.
                            AntiAddictionFrameViewContainer frameContainer = AntiAddictionFrameViewContainer.getCurrent(activity);
                            if (frameContainer != null) {
                                frameContainer.removeAll();
                            }
                            Log.v(TAG," 收到response 但是无需展示");
                        }
                    } else {
                        Log.v(TAG," 收到response 想showUI 但是activity 为null");
                    }
                }
            });
        }
    }

    /**
     * 展示防沉迷弹窗
     */
    private void remindAntiAddiction(Activity activity, AddictionInfo addictInfo) {
        // Builds the extras that the anti-addiction and certification views read, then picks the
        // view.
        if (addictInfo != null && activity != null) {
            // Per the SDK's UI config, remind way 2 shows only the message as a toast; every other
            // value builds the dialog intent.
            if (addictInfo.getRemindWay() == 2) {
                // SDK的UI策略配置为走toast显示的，走toast显示。
                ToastManager.showToast(activity, addictInfo.getMessage());
            } else {
                Intent intent = new Intent();
                intent.putExtra("extra_tip_info", addictInfo.getMessage());
                intent.putExtra("extra_status", addictInfo.getStatus());
                intent.putExtra("extra_can_close", addictInfo.isCanClose());
                intent.putExtra("extra_anonymous", addictInfo.isAnonymous());
                intent.putExtra("extra_game_time_left", addictInfo.getGameTimeLeft());
                // 防沉迷被封，需要强制下线
                if (!addictInfo.isNormal()) {
                    intent.putExtra("extra_need_force_logout", true);
                } else if (addictInfo.isNormal() && !addictInfo.isRemindNormal()) {
                    // 满足提醒条件，不需要强制下线
                    intent.putExtra("extra_need_force_logout", false);
                }

                // extra_need_force_logout is set only in the two branches above, so it is absent
                // when both statuses are normal. extra_is_remind follows the remind status alone:
                // for example, with isNormal false and isRemindNormal false, both extras are true.
                intent.putExtra("extra_is_remind", !addictInfo.isRemindNormal());
                // Anonymous users are sent to the certification flow when the config allows
                // accounts for visitors; everyone else gets the anti-addiction frame.
                if (addictInfo.isAnonymous() && ConfigTask.isCreateAccountForVisitor()) {
                    showCertificationView(activity, intent);
                } else {
                    AntiAddictionFrameViewContainer frameContainer = AntiAddictionFrameViewContainer.getCurrent(activity);
                    // An existing top frame is reused through onNewIntent, so repeated responses
                    // update one dialog instead of stacking new ones.
                    if (frameContainer != null && frameContainer.getTopFrame() != null) {
                        AntiAddictionFrameView currentFrame = frameContainer.getTopFrame();
                        currentFrame.onNewIntent(intent);
                        Log.v(TAG, " onNewIntent ");
                    } else {
                        // When there is none, a new container is created on the activity,
                        // registered by newInstance, and given the frame.
                        AntiAddictionFrameView binderView = new AntiAddictionView(activity, intent);
                        AntiAddictionFrameViewContainer.newInstance(activity).addFrame(binderView);
                        Log.v(TAG, " add Frame ");
                    }
                }
            }
        }
    }

    /**
     * App id, token and game id come from KwaiAPIFactory, not from mAppId and mGameToken. The
     * container is reused or created in the same way as the anti-addiction frames above.
     */
    private void showCertificationView(Activity activity, Intent data) {
        Log.d(TAG, "showCertificationView");
        data.putExtra("extra_appid", KwaiAPIFactory.getAppId());
        // KwaiAPIFactory must already hold a game token, because both calls dereference it.
        data.putExtra("extra_game_token", KwaiAPIFactory.getGameToken().getGameToken());
        data.putExtra("extra_game_id", KwaiAPIFactory.getGameToken().getGameId());
        data.putExtra("extra_is_from_anti_addiction", true);
        CertificationFrameViewContainer frameContainer = CertificationFrameViewContainer.getCurrent(activity);
        if (frameContainer != null && frameContainer.getTopFrame() != null) {
            CertificationFrameView certificationView = frameContainer.getTopFrame();
            certificationView.onNewIntent(data);
            Log.v(TAG, " onNewIntent ");
        } else {
            frameContainer = CertificationFrameViewContainer.newInstance(activity);
            CertificationFrameView binderView = new UserCertificationView(activity, data);
            frameContainer.addFrame(binderView);
            Log.v(TAG, " add Frame ");
        }
    }


}
