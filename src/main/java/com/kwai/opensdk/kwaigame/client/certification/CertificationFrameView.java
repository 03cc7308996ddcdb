/*
 * Base class for a full-screen certification page that lives inside a
 * CertificationFrameViewContainer instead of its own Activity, and mirrors the Activity API.
 * Result codes, onActivityResult, onNewIntent and back handling are hooks for subclasses. It
 * reaches the host Activity only through a WeakReference. attachActivity and detachedActivity
 * toggle the flag behind isFinishing. finish delivers this page's request code, result code and
 * data to the top page of every registered container, then tears all containers down.
 */
package com.kwai.opensdk.kwaigame.client.certification;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class CertificationFrameView {

    private int mRequestCode;
    private int mResultCode;
    protected boolean mIsAttach;
    /**
     * getActivity returns null once the host is collected; runOnUiThread, getPackageName and
     * startActivityForResult dereference it directly, so they need a live host.
     */
    private WeakReference<Activity> mAct;

    /**
     * These match Activity's RESULT_FIRST_USER, RESULT_CANCELED and RESULT_OK values, so
     * Activity-style result checks work unchanged.
     */
    protected final int RESULT_FIRST_USER = 1;
    protected final int RESULT_CANCELED = 0;
    protected final int RESULT_OK = -1;

    private Intent mResultData = null;

    /**
     * The intent argument is not kept here; subclasses read it themselves.
     */
    public CertificationFrameView(Activity activity, Intent intent) {
        mAct = new WeakReference<>(activity);
    }

    public void processIntent(Intent intent) {
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent newIntent) {

    }

    public void onBackPressed() {

    }

    /**
     * 将结果回传给各容器栈顶的界面，并关闭所有实名认证界面
     */
    public void finish() {
        // This iterates the live static map. removeAll unregisters each container from that same
        // map, which the concurrent map tolerates during iteration; clear then drops whatever is
        // left.
        Map<WeakReference<Activity>, CertificationFrameViewContainer> current = CertificationFrameViewContainer.getCurrent();
        for (Map.Entry<WeakReference<Activity>, CertificationFrameViewContainer> item : current.entrySet()) {
            CertificationFrameView currentFrame = item.getValue().getTopFrame();
            if (currentFrame != null) {
                // If this page is itself on top of a container, it receives its own result here.
                currentFrame.onActivityResult(mRequestCode, mResultCode, mResultData);
            }
            if (item.getValue() != null) {
                item.getValue().removeAll();
            }
        }
        current.clear();
    }

    /**
     * 设置请求码
     */
    public void setRequest(int requestCode) {
        this.mRequestCode = requestCode;
    }

    /**
     * 设置结果码和结果数据
     * @param resultCode 结果码
     * @param data 结果数据
     */
    public void setResult(int resultCode, Intent data) {
        mResultData = data;
        mResultCode = resultCode;
    }

    /**
     * 设置结果码
     * @param resultCode 结果码
     */
    public void setResult(int resultCode) {
        mResultCode = resultCode;
    }

    /**
     * Called by the container when the page becomes the top frame; the returned View is added to
     * the overlay root.
     */
    public abstract View getView();

    public void attachActivity(Activity activity) {
        mIsAttach = true;
    }

    public void detachedActivity() {
        mIsAttach = false;
    }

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
