/*
 * Checks, in the app's main process only, that the SDK was wired into the host app correctly. init
 * stores the context and, from a ThreadUtil worker, starts a dedicated "check-allin" thread. That
 * thread prepares a Looper, registers one application check and one activity check, creates
 * mCheckHandler, replays queued activities and runs the application check. checkActivity calls
 * made before the handler exists are parked in mPendingActivities under the instance lock.
 * consumeOnAppAttachBaseContext and consumeOnAppCreate set flags that onApplicationStartFinish
 * tests later, throwing if either lifecycle hook was never reported.
 */
package com.kwai.common.internal.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kwai.common.internal.check.CheckActivity;
import com.kwai.common.internal.check.CheckApplication;
import com.kwai.common.internal.check.ICheck;
import com.kwai.common.internal.log.KwaiSDKlog;
import com.kwai.common.utils.AllInSdkUtil;
import com.kwai.common.utils.KwaiUtil;
import com.kwai.common.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 检测SDK是否正确接入主工程
 */
public class CheckManager {
    public static final String TAG = "check-allin";
    /**
     * Written on the check thread and read on callers' threads, hence volatile; it stays null
     * until checkInitRunnable has run.
     */
    private volatile Handler mCheckHandler;
    /**
     * Activities whose check arrived before the handler existed. Guarded by this instance's
     * monitor, and drained and cleared once by checkInitRunnable.
     */
    private final List<Activity> mPendingActivities = new ArrayList<>();
    private Context mContext;
    /**
     * Set by consumeOnAppCreate and consumeOnAppAttachBaseContext, then read on a ThreadUtil
     * worker in onApplicationStartFinish.
     */
    private boolean mIsCallAppCreate;
    private boolean mIsCallAttachBaseContext;
    private boolean mIsOpen = true;
    /**
     * Both task lists are filled on the check thread and iterated only in tasks posted to
     * mCheckHandler, so they are only touched on that one thread.
     */
    private List<ICheck> mTaskOnAppCreate = new ArrayList<>();
    private List<ICheck> mTaskOnInit = new ArrayList<>();
    /**
     * Eagerly created singleton, returned by getInstance.
     */
    private static CheckManager helper = new CheckManager();

    /**
     * check application
     */
    private void checkApplication(final Context context) {
        // Non-main processes skip all checks, matching the guard in init.
        if (!AllInSdkUtil.isMainProcess(context)) {
            return;
        }
        if (!mIsOpen) {
            return;
        }
        checkInit();
        // Called from checkInitRunnable on the check thread, so this task waits in the queue and
        // runs once Looper.loop starts.
        mCheckHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ICheck checkTask : mTaskOnAppCreate) {
                    checkTask.check(context);
                }
            }
        });
    }

    /**
     * 检测时需要初始化
     */
    private void checkInit() {
        // mCheckHandler is assigned only inside checkInitRunnable. If init has not run in this
        // process, any check fails here with this exception.
        if (mIsOpen) {
            if (mCheckHandler==null && mContext==null){
                throw new IllegalStateException("Unable to find Provider MonitorProvider {com.kwai.opensdk.allin.internal.monitor.MonitorProvider}; have you declared this Provider in your AndroidManifest.xml?");

            }
        }
    }

    public static CheckManager getInstance() {
        return helper;
    }

    /**
     * 检测是否正确接入
     */
    public void checkActivity(final Activity activityActivity) {
        // Activities from non-main processes are ignored, because init never starts a check thread
        // there.
        if (!AllInSdkUtil.isMainProcess(activityActivity)) {
            return;
        }
        if (!mIsOpen) {
            return;
        }
        // This needs init to have run in this process. Until its thread has created the handler,
        // the activity waits in mPendingActivities. The posted task runs on that same thread.
        checkInit();
        // This lock pairs with the block in checkInitRunnable. Either the handler is already
        // visible here, or the activity is added before the runnable drains the list, so no
        // activity is dropped.
        synchronized (this) {
            if (mCheckHandler == null) {
                mPendingActivities.add(activityActivity);
                return;
            }
        }
        // Runs every activity check on the check thread, in the order the tasks were registered.
        mCheckHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ICheck checkTask : mTaskOnInit) {
                    checkTask.check(activityActivity);
                }
            }
        });
    }

    /**
     * 检测当前环境异常
     */
    public void checkException(Exception checkException) {
        // Only prints the stack trace; nothing is rethrown or recorded.
        checkException.printStackTrace();
    }

    /**
     * 消费 onAppAttachBaseContext 此方法,记录这个方法被调用了
     */
    public void consumeOnAppAttachBaseContext() {
        mIsCallAttachBaseContext = true;
    }

    /**
     * 消费 onAppCreate 此方法,记录这个方法被调用了
     */
    public void consumeOnAppCreate() {
        mIsCallAppCreate = true;
    }

    /**
     * Does nothing outside the main process. mContext is assigned before the thread starts, so the
     * context is already set when checkInitRunnable later calls checkApplication(mContext).
     */
    public void init(Context context) {
        if (!AllInSdkUtil.isMainProcess(context)) {
            return;
        }
        this.mContext = context;

        // Signature validation and the thread start happen on a ThreadUtil worker, not on the
        // caller's thread.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // 检测开启或签名校验失败时启动检测线程
                if (CheckManager.this.mIsOpen || !KwaiUtil.validateSignature(mContext, mContext.getPackageName())) {
                    new Thread(checkInitRunnable, TAG).start();
                }
            }
        });
    }

    /**
     * 检测应用启动的状态
     */
    public void onApplicationStartFinish() {

        // The exception is thrown on the worker thread, not the caller's. Both consume* calls
        // therefore have to happen before this task reads the flags.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                if (!mIsCallAppCreate || !mIsCallAttachBaseContext) {
                    throw new IllegalStateException(
                            "Unable start app, because: you need extends AllInApplication" +
                                    " or call the method:\n" +
                                    "AllInSDKClient.onAppCreate(Application)\n" +
                                    "AllInSDKClient.onAppAttachBaseContext(Application,Context)\n" +
                                    "AllInSDKClient.onAppConfigurationChanged()\n" +
                                    "AllInSDKClient.onAppTerminate()\n");
                }
            }
        });
    }


    /**
     * Body of the check thread. Looper.prepare must come before new Handler(Looper.myLooper()).
     * The tasks are added before the handler is published, so any posted check sees them.
     * Looper.loop comes last because it blocks, which keeps the thread alive to run posted checks.
     */
    private final Runnable checkInitRunnable = new Runnable() {
        @Override
        public void run() {
            KwaiSDKlog.d(TAG, "check task is start");
            Looper.prepare();
            mTaskOnAppCreate.add(new CheckApplication());
            mTaskOnInit.add(new CheckActivity());
            synchronized (CheckManager.this) {
                mCheckHandler = new Handler(Looper.myLooper());
                // checkActivity takes the same monitor again (Java locks are reentrant). It now
                // sees a non-null handler and posts the check instead of re-queuing the activity.
                for (Activity pending : mPendingActivities) {
                    checkActivity(pending);
                }
                mPendingActivities.clear();
            }
            // Queues the application check after the replayed activity checks, on this same
            // looper.
            checkApplication(mContext);
            Looper.loop();
        }
    };
}
