/*
 * Runs the startup tasks when init is called: the splash task synchronously on the caller's
 * thread, then the config task on a background thread through ThreadUtil. Because the lists are
 * static, each init call reruns the same two task instances.
 */
package com.kwai.allin.ad.auto.task;

import com.kwai.allin.ad.base.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

public class TaskManager {

    private static final TaskManager taskManager = new TaskManager();

    public static TaskManager getInstance() {
        return taskManager;
    }

    private static final List<Runnable> mUITask = new ArrayList<>();
    static {
        mUITask.add(new SplashTask());
    }
    private static final List<Runnable> mDelayTask = new ArrayList<>();
    static {
        mDelayTask.add(new ConfigTask());
    }

    public void init() {
        for (Runnable task : mUITask) {
            task.run();
        }
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                for (Runnable task : mDelayTask) {
                    task.run();
                }
            }
        });
    }

}
