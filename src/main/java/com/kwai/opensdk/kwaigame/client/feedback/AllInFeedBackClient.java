/*
 * Gates and opens the SDK's feedback and customer-service pages. register works out a game user id
 * from the caller's map, falling back to the logged-in uid, and keeps it in static state that the
 * other methods read. On success it fetches passport info on a worker thread and then notifies the
 * feedback status task. isFeedBackEnable and showUserFeedback need register to have succeeded,
 * while the customer-service pages need only config and a non-empty URL. Each page fetches
 * passport info off the UI thread, then opens on the activity's UI thread.
 */
package com.kwai.opensdk.kwaigame.client.feedback;

import android.app.Activity;
import android.text.TextUtils;

import com.kwai.allin.annotation.CheckRecorder;
import com.kwai.allin.annotation.ForCheck;
import com.kwai.allin.annotation.NeedCheck;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.internal.web.bridge.CustomServiceIMBridge;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.PassportInfo;
import com.kwai.common.user.UserInfoManager;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.kwaigame.internal.task.UserFeedBackStatusTask;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @desc :  SDK向外直接提供的类
 */

@NeedCheck
public class AllInFeedBackClient {
    private static final String TAG = "AllInFeedBackClient";
    /**
     * Key that register reads from its map; a missing, empty or "0" value means the logged-in
     * account's uid is used instead.
     */
    public static final String EXTRA_GAME_USER_ID = "GAME_USER_ID";
    /**
     * Last id resolved by register; stays 0 until a register call parses a non-zero id.
     */
    private static long sGameUserId = 0;
    /**
     * Set true only after register stores a non-zero id, and set false when the resolved id is 0;
     * a parse failure leaves it as it was.
     */
    private static boolean sHasRegisterSuccess = false;

    /**
     * Copy-on-write list: iteration works on a snapshot, so adding a listener while others are
     * being iterated does not throw.
     */
    private static CopyOnWriteArrayList<AllInFeedBackListener> sAllInFeedBackListener = new CopyOnWriteArrayList<>();

    /**
     * Returns the live list itself, so changes made by a caller are seen by every later reader.
     */
    public static List<AllInFeedBackListener> getAllInFeedBackListener() {
        return sAllInFeedBackListener;
    }

    public static long getGameUserId() {
        return sGameUserId;
    }

    public static boolean isFeedBackEnable() {
        Flog.v(TAG, " isFeedBackEnable server config:" + CommonConfigManager.isFeedBackEnable() + " gameUserId" + sGameUserId);
        // Both the server switch and a successful register are needed; for example, config on but
        // register never called gives false.
        return CommonConfigManager.isFeedBackEnable() && sHasRegisterSuccess;
    }

    public static boolean isSupportCustomServiceChatPage() {
        return !TextUtils.isEmpty(ConfigTask.getCustomServiceIMUrl());
    }


    public static boolean isSupportCustomServicePage() {
        return !TextUtils.isEmpty(ConfigTask.getCustomServiceUrl());
    }


    @ForCheck(current = "register_feedback", model = "反馈", expect = "register_feedback", function = "register_feedback")
    public static void register(Map<String, String> map) {
        CheckRecorder.record("{\"expect\":[\"register_feedback\"],\"current\":\"register_feedback\",\"_method\":\"register\",\"function\":\"register_feedback\",\"model\":\"反馈\"}");
        // A null or empty map is ignored, leaving the stored id and flag untouched.
        if (map != null) {
            int size = map.size();
            try {
                if (size > 0) {
                    String gameUserId = map.get(EXTRA_GAME_USER_ID);
                    // Example: {GAME_USER_ID: "12345"} stores 12345; {GAME_USER_ID: "0"} or no key
                    // stores the dispatcher's uid; "abc" throws NumberFormatException, which the
                    // catch below only logs.
                    sGameUserId = Long.parseLong(TextUtils.isEmpty(gameUserId) || "0".equals(gameUserId) ? String.valueOf(KwaiUserDispatcher.getInstance().getUserInfo().uid) : gameUserId);
                    // A resolved id of 0 clears the success flag and returns.
                    if (sGameUserId == 0) {
                        Flog.e(TAG, "invalid uid");
                        sHasRegisterSuccess = false;
                        return;
                    }
                    KwaiUserDispatcher.getInstance().setGameUserId(String.valueOf(sGameUserId));
                    sHasRegisterSuccess = true;
                    ThreadUtil.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Starts from an empty PassportInfo so that, when feedback is off in
                            // config, the dispatcher still gets a non-null object and the status
                            // task is still notified.
                            PassportInfo passportInfo = new PassportInfo();
                            if (ConfigTask.isFeedBackEnable()) {
                                passportInfo = UserInfoManager.requestPassportInfo(String.valueOf(sGameUserId), KwaiUserDispatcher.getInstance().getUserInfo().gameId, KwaiUserDispatcher.getInstance().getToken());
                            }
                            KwaiUserDispatcher.getInstance().setPassportInfo(passportInfo);
                            UserFeedBackStatusTask.getInstance().onLoginSuccess();
                        }
                    });
                }
            } catch (Exception e) {
                // Parse and lookup failures end here; nothing is rethrown, so the caller gets no
                // signal that registration failed.
                Flog.v(TAG, " register error ," + map.get(EXTRA_GAME_USER_ID));
            }


        }
    }


    /**
     * The duplicate check uses equals through contains, so the same listener passed twice is
     * stored once.
     */
    public static void setAllInFeedBackListener(AllInFeedBackListener allInFeedBackListener) {
        if (!sAllInFeedBackListener.contains(allInFeedBackListener))
            sAllInFeedBackListener.add(allInFeedBackListener);
    }


    public static boolean showUserFeedback(Activity activity) {
        // Returns false without opening anything until register has succeeded and the server
        // enables feedback; otherwise returns whatever the SDK client reports.
        if (!isFeedBackEnable()) return false;
        return AllInSDKClient.showFeedBackActivity(activity);
    }


    /**
     * Routes to the web activity with the URL and a visible title bar, and returns true whatever
     * the routing outcome.
     */
    public static boolean showWebPage(Activity activity, String url) {
        KwaiRouter.getInstance().get(KwaiRouterCatalog.ACTIVITY_WEB)
                .with("extra_url", url)
                .with("extra_need_show_title", true)
                .request();
        return true;
    }

    /**
     * 打开客服网页
     *
     * @param activity
     */
    public static boolean showCustomServicePage(final Activity activity) {
        // Checked against ConfigTask rather than isFeedBackEnable, so this page opens without a
        // prior register; true means only that the work was scheduled, since an empty URL later
        // opens nothing.
        if (!ConfigTask.isFeedBackEnable()) return false;
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                final String url = ConfigTask.getCustomServiceUrl();
                if (!TextUtils.isEmpty(url)) {
                    PassportInfo passportInfo = new PassportInfo();
                    // Uses the dispatcher's account uid, not the id stored by register, and waits
                    // on this worker thread for the passport result before the page is shown.
                    passportInfo = UserInfoManager.requestPassportInfo(String.valueOf(KwaiUserDispatcher.getInstance().getUserInfo().uid), KwaiUserDispatcher.getInstance().getUserInfo().gameId, KwaiUserDispatcher.getInstance().getToken());
                    KwaiUserDispatcher.getInstance().setPassportInfo(passportInfo);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            KwaiRouter.getInstance().get(KwaiRouterCatalog.ACTIVITY_WEB)
                                    .with("extra_url", url)
                                    .with("extra_title", "")
                                    .with("extra_need_show_title", true)
                                    .request();
                        }
                    });
                }
            }
        });
        return true;
    }


    /**
     * 打开客服聊天页面
     *
     * @param activity
     */
    public static void showCustomServiceChatPage(final Activity activity, final String sessionId, final String title) {
        // Unlike showCustomServicePage there is no config gate and no return value; an empty chat
        // URL silently does nothing.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                final String url = ConfigTask.getCustomServiceIMUrl();
                if (!TextUtils.isEmpty(url)) {
                    PassportInfo passportInfo = new PassportInfo();
                    passportInfo = UserInfoManager.requestPassportInfo(String.valueOf(KwaiUserDispatcher.getInstance().getUserInfo().uid), KwaiUserDispatcher.getInstance().getUserInfo().gameId, KwaiUserDispatcher.getInstance().getToken());
                    KwaiUserDispatcher.getInstance().setPassportInfo(passportInfo);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomServiceIMBridge bridge = new CustomServiceIMBridge();
                            bridge.showChatPage(sessionId, title);
                        }
                    });
                }
            }
        });
    }


}
