package com.kuaishou.dfp.report.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.kuaishou.dfp.common.CommonUtil;
import com.kuaishou.dfp.core.util.EnvEncoder;
import com.kuaishou.dfp.core.util.Logger;
import com.kuaishou.dfp.core.util.task.Task;
import com.kuaishou.dfp.core.util.task.TaskExecutor;

/**
 * Registered when the id could not be asked for for want of a network: when the network comes
 * back, the id is asked for again. The broadcast the system sends right at registration (the
 * current state) only marks the receiver initialized.
 */
public class NetChangeReceiver extends BroadcastReceiver {
    private volatile boolean initialized = true;

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (!initialized) {
            initialized = true;
            if (isInitialStickyBroadcast()) {
                return;
            }
        }
        if (!EnvEncoder.isNetworkConnected(context)) {
            return;
        }
        Logger.log("net back, ask for the id again");
        final Context appContext = context.getApplicationContext();
        TaskExecutor.getInstance().execute(new Task() {
            @Override
            public void run() {
                CommonUtil.retryCollect(appContext);
            }
        });
    }
}
