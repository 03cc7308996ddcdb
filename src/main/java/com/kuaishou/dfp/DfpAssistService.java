package com.kuaishou.dfp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.kuaishou.dfp.common.CommonUtil;
import com.kuaishou.dfp.core.util.task.Task;
import com.kuaishou.dfp.core.util.task.TaskExecutor;

/**
 * The service of the assist process ("<package>:DfpAssist"): started when the main process wants
 * the id asked for apart from its own work, it asks once and stops.
 */
public class DfpAssistService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        TaskExecutor.getInstance().execute(new Task() {
            @Override
            public void run() {
                CommonUtil.retryCollect(getApplicationContext());
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
