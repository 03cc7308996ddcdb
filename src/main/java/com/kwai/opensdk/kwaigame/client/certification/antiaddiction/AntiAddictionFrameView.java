/*
 * Base class for an anti-addiction panel that sits in an overlay container and offers
 * Activity-like hooks: request and result codes, result data, back presses, new intents and
 * posting to the UI thread. Subclasses build the view and read their intent in processIntent. The
 * container calls attachActivity when it adds the frame and detachedActivity when it tears it
 * down, and that flag is what isFinishing reports. finish walks every registered container, hands
 * this frame's stored result to each container's top frame, then empties them all.
 */
package com.kwai.opensdk.kwaigame.client.certification.antiaddiction;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

/**
 * 防沉迷提示框View
 */

public abstract class AntiAddictionFrameView {
    /**
     * Intent extra keys that callers use to configure a panel; subclasses read them in
     * processIntent.
     */
    public static final String EXTRA_TIP_INFO = "extra_tip_info";
    public static final String EXTRA_CAN_CLOSE = "extra_can_close";
    public static final String EXTRA_STATUS = "extra_status";
    public static final String EXTRA_NEED_FORCE_LOGOUT = "extra_need_force_logout";
    public static final String EXTRA_IS_REMIND = "extra_is_remind";
    public static final String EXTRA_ANONYMOUS = "extra_anonymous";
    public static final String EXTRA_GEME_TIME_LEFT = "extra_game_time_left";

    /**
     * These values match Android's Activity result codes: OK is -1, canceled is 0, first user code
     * is 1.
     */
    protected final int RESULT_FIRST_USER = 1;
    protected final int RESULT_CANCELED = 0;
    protected final int RESULT_OK = -1;

    /**
     * Set by attachActivity and cleared by detachedActivity; isFinishing returns its negation, so
     * it is true both before the first attach and after teardown.
     */
    protected boolean mIsAttach;
    private int mRequestCode;
    private int mResultCode;
    private Intent mResultData = null;
    /**
     * The activity is held weakly, so the panel does not keep it alive; the helpers below
     * dereference it on each call.
     */
    private WeakReference<Activity> mAct;

    /**
     * Only the activity is kept here; the intent is ignored in this base and left to subclasses.
     */
    public AntiAddictionFrameView(Activity activity, Intent intent) {
        this.mAct = new WeakReference<>(activity);
    }

    /**
     * 处理入参
     *
     * @param intent
     */
    public void processIntent(Intent intent) {

    }

    /**
     * 重入
     *
     * @param intent
     */
    public void onNewIntent(Intent intent) {

    }

    /**
     * Hook called by finish on the top frame of each container, with the finishing frame's request
     * code, result code and data; empty by default.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * 添加返回键响应
     */
    public void onBackPressed() {

    }

    /**
     * 关闭并且回调Act
     */
    public void finish() {
        // Closing one frame tears down every container in the shared registry, not only the one
        // holding this frame.
        Map<WeakReference<Activity>, AntiAddictionFrameViewContainer> current = AntiAddictionFrameViewContainer.getCurrent();
        Iterator<Map.Entry<WeakReference<Activity>, AntiAddictionFrameViewContainer>> it = current.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<WeakReference<Activity>, AntiAddictionFrameViewContainer> item = it.next();
            // Unlike Activity, the result goes to each container's current top frame, which may be
            // this frame itself.
            AntiAddictionFrameView frame = item.getValue().getTopFrame();
            if (frame != null) {
                frame.onActivityResult(mRequestCode, mResultCode, mResultData);
            }
            if (current != null) {
                item.getValue().removeAll();
            }
        }
        // Clears the registry in case any entry was left after the loop; removeAll already removes
        // each container's own entry.
        current.clear();
    }

    /**
     * Stored request code that finish passes to onActivityResult.
     */
    public void setRequest(int requestCode) {
        this.mRequestCode = requestCode;
    }

    /**
     * Stored result code and data that finish delivers; the one-argument form leaves previously
     * set data in place.
     */
    public void setResult(int resultCode, Intent data) {
        this.mResultData = data;
        mResultCode = resultCode;
    }

    public void setResult(int resultCode) {
        mResultCode = resultCode;
    }

    public void attachActivity(Activity activity) {
        mIsAttach = true;
    }

    public void detachedActivity() {
        mIsAttach = false;
    }

    /**
     * 渲染View
     *
     * @return
     */
    public abstract View getView();

    /**
     * Posts through the held activity, so it needs that activity to still be reachable.
     */
    protected void runOnUiThread(Runnable runnable) {
        mAct.get().runOnUiThread(runnable);
    }

    public Activity getActivity() {
        return mAct.get();
    }

    public String getPackageName() {
        return mAct.get().getPackageName();
    }

    public boolean isFinishing() {
        return !mIsAttach;
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        mAct.get().startActivityForResult(intent, requestCode);
    }
}
