/*
 * Base class for in-window screens that a FrameViewContainer stacks over an activity, following an
 * Activity's result flow. Subclasses supply getView and override the empty hooks. setRequest and
 * setResult store codes that finish() delivers after it removes this frame from the current
 * container. finish() sends those codes to the frame now on top, or, if no frame is left, to the
 * host activity's onActivityResult. The activity is held weakly, and mIsAttach follows the
 * container's attach and detach calls.
 */
package com.kwai.common.internal.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.kwai.common.internal.web.KwaiWebViewActivity;
import com.kwai.common.login.GameLoginResponse;
import com.kwai.common.utils.ReflectUtil;

import java.lang.ref.WeakReference;

public abstract class FrameView {
    /**
     * These mirror the Activity result codes, so frame results and activity results use the same
     * values.
     */
    protected final int RESULT_FIRST_USER = Activity.RESULT_FIRST_USER;
    protected final int RESULT_CANCELED = Activity.RESULT_CANCELED;
    protected final int RESULT_OK = Activity.RESULT_OK;
    protected int mRequestCode;
    protected boolean mIsAttach;
    /**
     * The weak reference does not keep the activity alive. get() may return null, and the helpers
     * below that call it directly assume the activity still exists.
     */
    private WeakReference<Activity> mAct;
    private int mResultCode;
    private Intent mResultData = null;

    /**
     * The bundle is not read here; processParams is the separate hook for parameters.
     */
    public FrameView(Activity act, Bundle bundle) {
        mAct = new WeakReference<Activity>(act);
    }

    public abstract View getView();

    public void processParams(Bundle bundle) {
    }

    public void onBackPressed() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onLoginResponse(GameLoginResponse response) {
    }

    public void attachActivity(Activity act) {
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

    public void startActivityForResult(Intent intent, int requestCode) {
        mAct.get().startActivityForResult(intent, requestCode);
    }

    public void setRequest(int mRequestCode) {
        this.mRequestCode = mRequestCode;
    }

    public void setResult(int resultCode, Intent data) {
        mResultData = data;
        mResultCode = resultCode;
    }
    /**
     * This overload keeps any result data set earlier.
     */
    public void setResult(int resultCode) {
        mResultCode = resultCode;
    }

    public void finish() {
        // getCurrent() may release a detached container and return null, and then finish() does
        // nothing.
        FrameViewContainer instance = FrameViewContainer.getCurrent();
        if (instance != null) {
            instance.remove(this);
            // If this frame was the last one, remove() has already released the container, so
            // getTopFrame() returns null and the result goes to the activity.
            FrameView topView = instance.getTopFrame();
            if (topView != null) {
                topView.onActivityResult(mRequestCode, mResultCode, mResultData);
            } else {
                if (mAct != null && mAct.get() != null) {
                    if (mAct.get() instanceof KwaiWebViewActivity) {
                        KwaiWebViewActivity act = (KwaiWebViewActivity) mAct.get();
                        act.onActivityResult(mRequestCode, mResultCode, mResultData);
                    } else {
                        // Other activities are reached by reflection because
                        // Activity.onActivityResult is protected.
                        ReflectUtil.callMethod(mAct.get(), "onActivityResult", mRequestCode, mResultCode, mResultData);
                    }
                }
            }
        }
    }

    public String getPackageName() {
        return mAct.get().getPackageName();
    }

    /**
     * This is true both before the container attaches the frame and after it detaches it.
     */
    public boolean isFinishing() {
        return !mIsAttach;
    }
}
