/*
 * Runs the periodic anti-addiction heartbeat on its own background thread as a process-wide
 * singleton. onStart or onImmediateStart marks the timer running and queues an immediate
 * heartbeat; each handled heartbeat calls the certification backend, stores the returned info and
 * interval, and schedules the next one while running. A foreground listener, registered only by
 * onStart, replaces the pending heartbeat with a front- or back-typed one on each switch, and a
 * back heartbeat ends the loop until the app returns. onDestroy stops the loop and unregisters the
 * listener.
 */
package com.kwai.opensdk.kwaigame.client.certification.antiaddiction;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.kwai.common.AppForegroundStatusTracker;
import com.kwai.common.antiaddict.AddictionInfo;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.kwaigame.client.certification.AntiAddictionSystem;
import com.kwai.opensdk.kwaigame.client.certification.CertificationGlobalData;
import com.kwai.opensdk.kwaigame.client.certification.CertificationManager;

/**
 * 游戏防沉迷条件下，计时器实现，用于同步游戏防沉迷信息
 */
public class GamingTimer {

    private static final String TAG = "GamingTimer";

    /**
     * Five minutes in milliseconds (300000); the test environment uses 20 seconds instead. A
     * positive interval from the server replaces either value.
     */
    private static final long DEFAULT_SYNC_INTERVAL_TIME = 1000 * 60 * 5;

    private static final long TEST_SYNC_INTERVAL_TIME = 1000 * 20;

    /**
     * Carried in the message's arg1; an empty message has arg1 0, which maps to no heartbeat type.
     */
    private static final int ARG_HEART_BEAT_TYPE_FOR_BACKEND = 2;

    private static final int ARG_HEART_BEAT_TYPE_FOR_FRONT = 1;

    private static final int TYPE_MESSAGE_HEARTBEAT = 1;

    // 游戏开始状态的标识码
    private static final int STATUS_RUNING = 1;

    private static final int STATUS_NONE = 0;

    // 上次同步的时间间隔，用于重新发起定时器
    private long mLastSyncIntervalTime = CommonConfigManager.isTestEnv() ? TEST_SYNC_INTERVAL_TIME
            : DEFAULT_SYNC_INTERVAL_TIME;

    // 定时器的HandlerThread线程
    private HandlerThread mHandlerThread = new HandlerThread(TAG);

    // 用于处理子线程消息的句柄
    private Handler mHandler;

    private boolean mIsForeground = true;

    private int mCurrentRunStatus = STATUS_NONE;

    private AppForegroundStatusTracker.AppForegroundChangeListener mListener;

    /**
     * Created eagerly, so loading the class starts the heartbeat thread.
     */
    private static GamingTimer sInstance = new GamingTimer();

    private boolean mHasRegisterForegroundListener = false;

    /**
     * Runs on the handler thread and blocks it for the whole call. A null response or a
     * non-positive interval keeps the previous interval; any error is logged and dropped so the
     * loop keeps going.
     */
    private void sendHeatBeat(HeartBeatType type) {
        try {
            AddictionInfo data = CertificationManager.sendHeartBeat(
                    CertificationGlobalData.getContext(),
                    AntiAddictionSystem.getInstance().getAppId(),
                    type,
                    AntiAddictionSystem.getInstance().getGameToken());

            if (data != null) {
                if (data.getInterval() > 0) {
                    mLastSyncIntervalTime = data.getInterval();
                }
                AntiAddictionSystem.getInstance().setAddictionInfoResponse(data);
            }
        } catch (Throwable e) {
            Log.e(TAG, "send heartbeat error" + e.getMessage());
        }
    }

    private GamingTimer() {
        // 创建handlerThread，并且开启后启动
        mHandlerThread.start();

        // Bound to the started thread's looper, so all heartbeat work runs off the caller's
        // thread.
        mHandler = new Handler(mHandlerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case TYPE_MESSAGE_HEARTBEAT:

                    // Start and rescheduled messages carry arg1 0, so the type stays null for
                    // them.
                    HeartBeatType type = null;
                    if (msg.arg1 == ARG_HEART_BEAT_TYPE_FOR_FRONT) {
                        type = HeartBeatType.FOR_FRONT;
                    } else if (msg.arg1 == ARG_HEART_BEAT_TYPE_FOR_BACKEND) {
                        type = HeartBeatType.FOR_BACKEND;
                    }

                    // 发送心跳包
                    sendHeatBeat(type);

                    // 如果不是后台，循环递归发送消息
                    synchronized (GamingTimer.this) {
                        // Checked under the same lock onDestroy holds while it sets status NONE
                        // and removes messages, so a heartbeat in flight cannot requeue after
                        // destroy. A back-typed heartbeat is never rescheduled.
                        if (msg.arg1 != ARG_HEART_BEAT_TYPE_FOR_BACKEND
                                && mCurrentRunStatus == STATUS_RUNING) {
                            mHandler.sendEmptyMessageDelayed(TYPE_MESSAGE_HEARTBEAT,
                                    mLastSyncIntervalTime);
                        }
                    }
                    break;
                default:

                    break;
                }
            }
        };

        mListener = new AppForegroundStatusTracker.AppForegroundChangeListener() {

            @Override
            public void onForegroundChanged(boolean isForeground,
                    int startMode, long foregroundDurationInMills, Activity activity) {
                // Switches that happen before a start or after destroy only record the state.
                mIsForeground = isForeground;

                // 当且仅当当前在游戏开始状态（即onStart有被调用），才进行处理
                if (mCurrentRunStatus != STATUS_NONE) {
                    // 移除即将进行的消息
                    mHandler.removeMessages(TYPE_MESSAGE_HEARTBEAT);

                    // 重新发起心跳
                    if (mIsForeground) {
                        Log.v(TAG, " on foreground");
                        Message msg = Message.obtain();
                        msg.what = TYPE_MESSAGE_HEARTBEAT;
                        msg.arg1 = ARG_HEART_BEAT_TYPE_FOR_FRONT;
                        mHandler.sendMessage(msg);
                    } else {
                        // Background sends one back-typed heartbeat that is not rescheduled, so
                        // heartbeats pause until the next foreground switch restarts the loop.
                        Log.v(TAG, " on background");
                        Message msg = Message.obtain();
                        msg.what = TYPE_MESSAGE_HEARTBEAT;
                        msg.arg1 = ARG_HEART_BEAT_TYPE_FOR_BACKEND;
                        mHandler.sendMessage(msg);
                    }
                }
            }
        };
    }

    /**
     * Registers the foreground listener at most once until onDestroy, then drops any pending
     * heartbeat and sends one at once, so repeated calls restart the interval rather than stacking
     * loops.
     */
    public void onStart() {
        Log.v(TAG, " on start");

        if (!mHasRegisterForegroundListener) {
            AppForegroundStatusTracker.getInstance()
                    .registerForegroundChangeListener(mListener);
            mHasRegisterForegroundListener = true;
        }
        mCurrentRunStatus = STATUS_RUNING;
        mHandler.removeMessages(TYPE_MESSAGE_HEARTBEAT);
        mHandler.sendEmptyMessage(TYPE_MESSAGE_HEARTBEAT);
    }

    // 立即开始发送心跳，不注册前后台切换监听
    public void onImmediateStart() {
        // Unless onStart registered the listener earlier, background switches do not pause this
        // loop; it runs until onDestroy.
        Log.v(TAG, " on immediate start");

        mCurrentRunStatus = STATUS_RUNING;
        mHandler.removeMessages(TYPE_MESSAGE_HEARTBEAT);
        mHandler.sendEmptyMessage(TYPE_MESSAGE_HEARTBEAT);
    }

    /**
     * The handler thread keeps running after this, so a later onStart resumes heartbeats on it.
     */
    public void onDestroy() {
        Log.v(TAG, "on Destroy");
        if (mHasRegisterForegroundListener) {
            AppForegroundStatusTracker.getInstance()
                    .unregisterForegroundChangeListener(mListener);
            mHasRegisterForegroundListener = false;
        }

        synchronized (this) {
            mCurrentRunStatus = STATUS_NONE;
            mHandler.removeMessages(TYPE_MESSAGE_HEARTBEAT);
        }
    }

    public static GamingTimer getInstance() {
        return sInstance;
    }
}
