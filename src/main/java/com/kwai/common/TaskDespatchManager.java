/*
 * Passes app and SDK lifecycle events on to every registered Task. Each static onX method posts a
 * runnable that walks the task list and calls the matching hook. Foreground and background events
 * run through ThreadUtil.executeUI; the others run through ThreadUtil.execute. Any Throwable is
 * caught and logged per task, so one failing task does not stop the rest. In the main process, the
 * static initializer subscribes to foreground changes and permission results. onReceive turns
 * connectivity broadcasts into network-connect events.
 */
package com.kwai.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.kwai.allin.annotation.CheckRecorder;
import com.kwai.allin.annotation.ForCheck;
import com.kwai.allin.annotation.NeedCheck;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.utils.AllInSdkUtil;
import com.kwai.common.utils.NetworkUtil;
import com.kwai.common.utils.ThreadUtil;

import java.util.concurrent.CopyOnWriteArrayList;

@NeedCheck
public class TaskDespatchManager {

    private static final String TAG = "TaskDespatchManager";

    /**
     * Each dispatch loop iterates a snapshot of this list, so a task added while a dispatch is
     * running does not receive that event.
     */
    private static CopyOnWriteArrayList<Task> tasks = new CopyOnWriteArrayList<>();

    /**
     * Both methods append with no duplicate check. A task added twice receives every event twice.
     */
    public static void registerTask(Task task) {
        tasks.add(task);
    }

    public static void addTask(Task task) {
        tasks.add(task);
    }

    /**
     * Every hook has an empty body, so a subclass overrides only the events it handles.
     */
    public static abstract class Task {

        public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        }

        public void onForegroundDelay20SecondMainProcess() {
        }

        public void onAppStartMainProcess() {
        }

        public void onConfigSync() {

        }

        public void onForeground() {

        }

        public void onInitSuccess() {
        }

        public void onBackground() {

        }

        public void onLogout() {

        }

        public void onNetworkConnectMaiProcess() {

        }

        public void onLoginSuccess() {

        }

    }

    public static CopyOnWriteArrayList<Task> getTasks() {
        return tasks;
    }

    /**
     * The hooks run later, on whatever thread ThreadUtil.execute uses, not inside the original
     * permission callback.
     */
    public static void onRequestPermissionsResult(final Activity activity, final int requestCode, final String[] permissions, final int[] grantResults) {

        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                for (Task task : tasks) {
                    try {
                        task.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
                    } catch (Throwable e) {
                        // Only the message is logged, not the stack trace, and the loop moves on
                        // to the next task.
                        Flog.e(TAG, e.getMessage());
                    }
                }
            }
        });
    }

    @ForCheck(current = "init_success", function = "init", expect = "init_success", model = "\u521d\u59cb\u5316")
    public static void onInitSuccess() {
        // The check record is written on the caller's thread before any task hook is queued.
        CheckRecorder.record("{\"expect\":[\"init_success\"],\"current\":\"init_success\",\"_method\":\"onInitSuccess\",\"function\":\"init\",\"model\":\"\u521d\u59cb\u5316\"}");
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                for (Task task : tasks) {
                    try {
                        task.onInitSuccess();
                    } catch (Throwable e) {
                        Flog.e(TAG, e.getMessage());
                    }
                }
            }
        });
    }

    public static void onConfigSync() {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                for (Task task : tasks) {
                    try {
                        task.onConfigSync();
                    } catch (Throwable e) {
                        Flog.e(TAG, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 登录成功
     */
    public static void onLoginSuccess() {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                for (Task task : tasks) {
                    try {
                        task.onLoginSuccess();
                    } catch (Throwable e) {
                        Flog.e(TAG, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 注销
     */
    public static void onLogoff() {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                for (Task task : tasks) {
                    try {
                        task.onLogout();
                    } catch (Throwable e) {
                        Flog.e(TAG, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 主进程，网络连接
     */
    public static void onNetworkConnect() {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                for (Task task : tasks) {
                    try {
                        task.onNetworkConnectMaiProcess();
                    } catch (Throwable e) {
                        Flog.e(TAG, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 进入前台
     */
    public static void onForeground() {
        // Runs the hooks through ThreadUtil.executeUI, so a slow onForeground or onBackground hook
        // holds up that thread.
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                for (Task task : tasks) {
                    try {
                        task.onForeground();
                    } catch (Throwable e) {
                        Flog.e(TAG, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 距上次进入前台超过20分钟时回调
     */
    public static void onForegroundDelay20SecondMainProcess() {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                for (Task task : tasks) {
                    try {
                        task.onForegroundDelay20SecondMainProcess();
                    } catch (Throwable e) {
                        Flog.e(TAG, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 进入后台
     */
    public static void onBackground() {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                for (Task task : tasks) {
                    try {
                        task.onBackground();
                    } catch (Throwable e) {
                        Flog.e(TAG, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 程序启动完成
     */
    public static void onAppStart() {
        // Outside the main process, this method does nothing.
        if (AllInSdkUtil.isMainProcess(GlobalData.getContext())) {
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    for (Task task : tasks) {
                        try {
                            task.onAppStartMainProcess();
                        } catch (Throwable e) {
                            Flog.e(TAG, e.getMessage());
                        }
                    }
                }
            });
        }
    }

    /**
     * 1000 * 60 * 20 = 1,200,000 ms, which is 20 minutes.
     */
    private static final int INTERVAL = 1000 * 60 * 20;

    /**
     * Starting at 0 makes current - sLastTime larger than INTERVAL on the first foreground, so the
     * first foreground after class load always fires onForegroundDelay20SecondMainProcess.
     */
    private static long sLastTime = 0;

    static {
        // Runs once, on first use of the class, and needs GlobalData.getContext() to be usable by
        // then. In other processes nothing is registered.
        if (AllInSdkUtil.isMainProcess(GlobalData.getContext())) {
            AppForegroundStatusManager.getInstance().registerForegroundChangeListener(new AppForegroundStatusManager.AppForegroundChangeListener() {
                @Override
                public void onForegroundChanged(boolean isForeground, int foregroundActivityId, long when, Activity activity) {
                    if (isForeground) {
                        long current = System.currentTimeMillis();
                        // The gap is measured from the previous foreground, because sLastTime is
                        // updated every time. For example, a foreground at t and another at t + 5
                        // min gives 300,000 ms, which is below 1,200,000, so no delay event fires
                        // and sLastTime moves to t + 5 min.
                        if (current - sLastTime > INTERVAL) {
                            onForegroundDelay20SecondMainProcess();
                        }
                        sLastTime = current;
                        onForeground();
                    } else {
                        onBackground();
                    }
                }
            });
            // Forwards permission results into the task dispatch above.
            GlobalData.addActivityLifeCycleListener(new ActivityLifeCycleListenerImpl() {
                @Override
                public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
                    TaskDespatchManager.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
                }
            });
        }
    }

    /**
     * register network state receiver
     */
    public static void registerNetworkStateReceiver(Context context) {
        // Each call creates and registers a new receiver, so calling twice makes every
        // connectivity broadcast arrive twice.
        NetworkStateReceiver networkStateReceiver = new NetworkStateReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkStateReceiver, mFilter);
    }

    /**
     * Fires only when a network is present and this is the main process. A broadcast reporting
     * lost connectivity produces no task event.
     */
    public static void onReceive(Context context, Intent intent) {
        if (NetworkUtil.hasNetwork(context)) {
            if (AllInSdkUtil.isMainProcess(context)) {
                onNetworkConnect();
            }
        }
    }

}
