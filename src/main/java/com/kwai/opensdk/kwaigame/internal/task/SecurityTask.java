package com.kwai.opensdk.kwaigame.internal.task;

import com.kwai.common.GlobalData;
import com.kwai.common.TaskDespatchManager;
import com.kwai.opensdk.kwaigame.internal.manager.KsSecurityManager;

/**
 * Starts the device security service when the app starts, so the device's global id and OAID
 * become known to the tasks waiting for them.
 */
public class SecurityTask extends TaskDespatchManager.Task {

    @Override
    public void onAppStartMainProcess() {
        super.onAppStartMainProcess();
        KsSecurityManager.init(GlobalData.getContext());
    }
}
