/*
 * Coordinates a splash ad's lifecycle between an ad holder and the container that displays it:
 * either a view-based ISplash registered through addPlash, or a SplashContainActivity launched
 * from the application context. The most recently constructed holder and the container are kept in
 * static fields, so one splash flow is tracked at a time, and the container activity reaches its
 * holder through getInstance. The container is expected to call attachActivity, then onResume and
 * onPause as it moves; subclasses call next when the ad ends. finish then runs once, either
 * releasing at once or, after a failed load, waiting until the container has been shown for at
 * least two seconds.
 */
package com.kwai.allin.ad.holder;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.kwai.allin.ad.ADCell;
import com.kwai.allin.ad.LifeUtil;
import com.kwai.allin.ad.activity.SplashContainActivity;
import com.kwai.allin.ad.auto.face.ISplash;
import com.kwai.allin.ad.base.Log;
import com.kwai.common.utils.ResUtil;
import com.kwai.allin.ad.base.ThreadUtil;
import com.kwai.common.utils.JavaCalls;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseHolderSplash {

    protected final ADCell mCell;
    protected boolean mIsFinish;
    /**
     * Overwritten by every constructor, so getInstance returns whichever holder was built last.
     */
    protected static BaseHolderSplash holder;
    /**
     * Bound to the main looper so the delayed close in checkAndCloseActivity runs on the UI
     * thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    private boolean hasCall;
    private boolean canJump;
    /**
     * Shared by all holders; set by addPlash or by the first SplashContainActivity passed to
     * attachActivity, and cleared in finish.
     */
    private static ISplash mSplashContain;
    private long mCreateTime;
    /**
     * Minimum time in milliseconds, counted from attachActivity, that the container stays open
     * after a failed load before it is closed.
     */
    private final long mMinShowTime = 2 * 1000;
    /**
     * 是否加载成功
     */
    protected AtomicBoolean mLoadSuccess = new AtomicBoolean(true);

    /**
     * Visibility marker: -1 before any callback, 0 after onResume, 4 after onPause, 8 after
     * finish; the guards use it to ignore repeated resume or pause calls.
     */
    private int isVisible = -1;

    protected String mAppId;

    public BaseHolderSplash( ADCell cell, String appId) {
        this.mCell = cell;
        this.mAppId = appId;
        holder = this;
    }

    public BaseHolderSplash(ADCell cell) {
        mCell = cell;
        holder = this;
    }

    protected abstract boolean canStartActivity();

    /**
     * Shows the splash when a cell exists and either the app ships the allin_ad_splash drawable
     * (resource id above 0) or the subclass allows starting the activity; otherwise it only logs
     * why not.
     */
    public void splashStart() {
        int drawable = ResUtil.getDrawable(LifeUtil.getInstance().getAppContext(), "allin_ad_splash");
        Log.d("xplash", "splashStart()" + mCell + "-" + drawable);
        if (mCell != null && (drawable > 0 || canStartActivity())) {
            showSplash();
        } else {
            if (mCell == null) {
                Log.d("SPLASH", "cell is null ");
            } else {
                Log.d("SPLASH", "don't allow start activity");
            }
        }
    }

    private void showSplash() {
        Log.d("xsplash", String.format("show splash with: %s", mSplashContain == null ? "activity" : "view"));
        // A registered view container takes priority over launching the activity.
        if (mSplashContain != null) {
            mSplashContain.showSplash();
        } else {
            Intent intent = new Intent(LifeUtil.getInstance().getAppContext(), SplashContainActivity.class);
            // NEW_TASK is required because the activity is started from the application context,
            // not from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LifeUtil.getInstance().getAppContext().startActivity(intent);
        }
    }

    protected void startContainerActivity() {
        Log.d("xsplash", "startContainerActivity");
        Intent intent = new Intent(LifeUtil.getInstance().getAppContext(), SplashContainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LifeUtil.getInstance().getAppContext().startActivity(intent);
    }

    public static BaseHolderSplash getInstance() {
        return holder;
    }

    public ADCell getCell() {
        return mCell;
    }

    protected String getAppId() {
        return mAppId;
    }

    protected String getSlotId() {
        return mCell != null ? mCell.slotId : "";
    }

    protected Activity getActivity() {
        return mSplashContain != null ? mSplashContain.getActivity() : null;
    }

    public void attachActivity(Activity activity) {
        // The creation time is reset on every attach and is the start point for the two-second
        // minimum in checkAndCloseActivity.
        mCreateTime = System.currentTimeMillis();
        if (mSplashContain == null && activity instanceof SplashContainActivity) {
            mSplashContain = (SplashContainActivity) activity;
        }
        // hasCall makes onActivityCreate run at most once per holder, even if attachActivity is
        // called again for a recreated activity.
        if (mCell != null && !hasCall) {
            hasCall = true;
            onActivityCreate(activity);
        }
    }

    protected abstract void onActivityCreate(Activity activity);

    public void refreshView(View view) {
        if (mSplashContain != null) {
            Log.d("splash", "refreshView:" + mSplashContain);
            mSplashContain.refreshView(view);
        }
    }

    public ViewGroup getContainer() {
        return mSplashContain != null ? mSplashContain.getContentView() : null;
    }

    public void onPause() {
        if (isVisible != 4) {
            isVisible = 4;
            Log.d("splash", "onPause");
            canJump = false;
        }
    }

    /**
     * Dispatches onActivityResume by reflection so subclasses can react without it being declared
     * here. canJump is false on the first resume, so that resume never ends the splash; it is then
     * set true for later calls.
     */
    public void onResume(Activity activity) {
        if (isVisible != 0) {
            isVisible = 0;
            Log.d("splash", "onResume");
            JavaCalls.callMethod(this, "onActivityResume", activity);
            // A next() that arrived while paused set canJump, so returning to the foreground
            // finishes the splash now.
            if (canJump) {
                next();
            }
            canJump = true;
        }
    }

    /**
     * Finishes only if the splash is in the foreground. For example, if the ad ends while paused,
     * canJump is false, so it is only set true here; the following onResume sees it and calls next
     * again, which then finishes.
     */
    protected void next() {
        Log.d("xsplash", "" + canJump);
        if (canJump) {
            finish();
        } else {
            //阻止跳转到下一页
            canJump = true;
        }
    }

    /**
     * mIsFinish makes this run once. The container is handed to checkAndCloseActivity before the
     * static field is cleared below.
     */
    private void finish() {
        Log.d("xsplash", "mIsFinish=" + mIsFinish);
        if (mIsFinish) {
            return;
        }
        mIsFinish = true;
        Log.d("xsplash", "call finish");

        // mLoadSuccess starts true and only onLoadFail sets it false, so the timed close path is
        // taken only after a reported failure.
        if (loadSuccess()) {

            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    //由开屏页主动结束的动作
                    BaseHolderSplash.this.onRelease();
                }
            });
        } else {
            //根据时间进行判断，如果到达目标时间，进行关闭操作
            checkAndCloseActivity(mSplashContain);
        }

        //释放
        mSplashContain = null;
        // Marks the holder as finished, so a later onResume or onPause passes its guard again.
        isVisible = 8;
    }

    protected boolean loadSuccess() {
        return mLoadSuccess.get();
    }

    /**
     * Re-posts itself until the minimum time has passed. Example: attached at 1000 ms and called
     * at 1500 ms gives tempTime 500 < 2000, so it retries after 1500 ms, at 3000 ms, and then
     * finishes the container and releases.
     */
    private void checkAndCloseActivity(final ISplash splashContain) {
        Log.d("xsplash", "checkAndCloseActivity");
        long time = System.currentTimeMillis();
        long tempTime = time - mCreateTime;
        if (tempTime < mMinShowTime) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkAndCloseActivity(splashContain);
                }
            }, mMinShowTime - tempTime);
        } else {
            if (splashContain != null) {
                splashContain.finish();
                onRelease();
            } else {
                Log.d("xsplash", "call close with act is null");
            }
        }
    }

    public final void onFinish() {
        finish();
    }

    /**
     * Drops all pending handler callbacks, including any scheduled close, and then discards the
     * handler.
     */
    public void onRelease() {
        Log.d("SPLASH", "release");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    public void onRequestPermissionsResult() {
    }

    /**
     * Switches finish to the timed-close path.
     */
    protected void onLoadFail() {
        if (mLoadSuccess != null) {
            mLoadSuccess.set(false);
        }
    }

    /**
     * Registers a view-based container; showSplash then uses it instead of launching
     * SplashContainActivity.
     */
    public static void addPlash(ISplash splashContain) {
        mSplashContain = splashContain;
    }
}
