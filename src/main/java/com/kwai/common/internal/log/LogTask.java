package com.kwai.common.internal.log;

import android.content.Context;

import com.kwai.common.GlobalData;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.internal.manager.LogReportManager;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.utils.DataUtil;

import java.io.File;

/**
 * Keeps the SDK's log files: on start the daily files older than KEEP_DAYS are deleted, and a log
 * upload the server asked for but that did not finish is tried again once the player is logged in
 * or the network is back. A login also tells the log backends who plays.
 */
public class LogTask extends TaskDespatchManager.Task {
    private static final String TAG = "LogTask";
    static final int KEEP_DAYS = 7;
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    @Override
    public void onAppStartMainProcess() {
        super.onAppStartMainProcess();
        Context context = GlobalData.getContext();
        if (context != null) {
            int deleted = cleanOldLogs(DataUtil.getSDKLogDir(context), System.currentTimeMillis());
            Flog.v(TAG, "old log files deleted: " + deleted);
        }
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        Flog.onLogin(KwaiUserDispatcher.getInstance().getGameId());
        LogReportManager.checkNeedRetryReportLog();
    }

    @Override
    public void onNetworkConnectMaiProcess() {
        super.onNetworkConnectMaiProcess();
        LogReportManager.checkNeedRetryReportLog();
    }

    /**
     * Deletes the files of dir last written more than KEEP_DAYS days before now; returns how many
     * went.
     */
    static int cleanOldLogs(File dir, long now) {
        if (dir == null || !dir.isDirectory()) {
            return 0;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return 0;
        }
        int deleted = 0;
        for (File file : files) {
            if (file.isFile() && now - file.lastModified() > KEEP_DAYS * DAY_MS && file.delete()) {
                deleted++;
            }
        }
        return deleted;
    }
}
