package com.kwai.opensdk.kwaigame.internal.task;

import com.kwai.common.TaskDespatchManager;
import com.kwai.common.internal.upgrade.UpdateManager;

/**
 * Asks the server for a newer version of the app once the SDK is initialized (the game's first
 * screen is up by then, so the upgrade dialog can show).
 */
public class UpdateTask extends TaskDespatchManager.Task {

    @Override
    public void onInitSuccess() {
        super.onInitSuccess();
        UpdateManager.getInstance().checkUpdate();
    }
}
