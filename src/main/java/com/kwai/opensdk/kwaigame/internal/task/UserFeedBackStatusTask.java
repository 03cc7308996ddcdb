/*
 * Holds one flag, refreshed by requestStatus on login and on each foreground. requestStatus sends
 * a GET with the app id and game user id on a worker thread and applies the reply's has_new. A
 * session counter guards against stale answers: onLogout bumps it under the instance lock and
 * clears the flag. A reply is applied only if the counter it captured still matches.
 */
package com.kwai.opensdk.kwaigame.internal.task;

import android.text.TextUtils;

import com.kwai.common.KwaiGameConstant;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.NetworkUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.kwaigame.client.feedback.AllInFeedBackClient;
import com.kwai.opensdk.kwaigame.client.feedback.AllInFeedBackListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps whether the player's feedback has an unread reply: asked of the server after login and
 * each time the game comes to the foreground, while feedback is enabled; cleared on logout. The
 * feedback listeners hear each change.
 */
public class UserFeedBackStatusTask extends TaskDespatchManager.Task {
    private static final String TAG = "UserFeedBackStatusTask";

    private static final UserFeedBackStatusTask INSTANCE = new UserFeedBackStatusTask();

    private volatile boolean mHasNewReply;

    private volatile int mSession;

    private UserFeedBackStatusTask() {
    }

    public static UserFeedBackStatusTask getInstance() {
        return INSTANCE;
    }

    public boolean hasNewReply() {
        return mHasNewReply;
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        requestStatus();
    }

    @Override
    public void onForeground() {
        super.onForeground();
        requestStatus();
    }

    @Override
    public void onLogout() {
        super.onLogout();
        synchronized (this) {
            mSession++;
            update(false);
        }
    }

    private void requestStatus() {
        if (!AllInFeedBackClient.isFeedBackEnable()) {
            return;
        }
        // Captured before the request: if a logout runs while the GET is pending, mSession goes
        // from, say, 3 to 4, and the reply for session 3 is dropped.
        final int session = mSession;
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("app_id", DataUtil.getAppId());
                params.put("game_uid", String.valueOf(AllInFeedBackClient.getGameUserId()));
                String result = NetworkUtil.get(KwaiGameConstant.getHasNewReplayUrl(), params,
                        NetworkUtil.getCookieWithDefaultHeaders(null));
                // An empty response leaves the flag unchanged.
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result);
                    // Only a result of 1 counts, and a missing has_new then reads as false.
                    if (json.optInt("result") == 1) {
                        synchronized (UserFeedBackStatusTask.this) {
                            if (session == mSession) {
                                update(json.optBoolean("has_new", false));
                            }
                        }
                    }
                } catch (Exception e) {
                    Flog.e(TAG, e.getMessage());
                }
            }
        });
    }

    private void update(boolean hasNew) {
        // Every caller holds the instance lock, so the check, the set and the notifying happen
        // together. An unchanged value returns early, so repeated polls on each foreground do not
        // re-notify listeners.
        if (mHasNewReply == hasNew) {
            return;
        }
        mHasNewReply = hasNew;
        for (AllInFeedBackListener listener : AllInFeedBackClient.getAllInFeedBackListener()) {
            listener.onNewReplyChange(hasNew);
        }
    }
}
