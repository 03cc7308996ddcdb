package com.kwai.opensdk.kwaigame.internal.task;

import android.app.Activity;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.internal.manager.CheckManager;

/**
 * Checks that the game set up the SDK right: on start that both application hooks were called,
 * and after init the activity checks.
 */
public class SDKCheckTask extends TaskDespatchManager.Task {

    @Override
    public void onAppStartMainProcess() {
        super.onAppStartMainProcess();
        CheckManager.getInstance().onApplicationStartFinish();
    }

    @Override
    public void onInitSuccess() {
        super.onInitSuccess();
        Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        if (activity == null) {
            return;
        }
        try {
            CheckManager.getInstance().checkActivity(activity);
        } catch (IllegalStateException e) {
            CheckManager.getInstance().checkException(e);
        }
    }
}
