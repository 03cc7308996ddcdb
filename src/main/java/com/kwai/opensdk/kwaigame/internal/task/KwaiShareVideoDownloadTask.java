/*
 * Runs download on two task events, app start in the main process and config sync, so a clip named
 * in freshly synced config is fetched without a restart. Each run checks the config and names the
 * file after the MD5 of the URL. It then either reuses a non-empty existing file or starts a
 * FileDownloader download, whose completion publishes the path through a static field.
 */
package com.kwai.opensdk.kwaigame.internal.task;

import android.content.Context;
import android.text.TextUtils;

import com.kwai.common.GlobalData;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.MD5Utils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

/**
 * Keeps the video the server config names for appending to shared videos (the "back paste"
 * clip): when the config enables it, the clip is downloaded once into the SDK's resource dir,
 * named after its URL, so a share can use it offline.
 */
public class KwaiShareVideoDownloadTask extends TaskDespatchManager.Task {
    private static final String TAG = "ShareVideoDownload";

    /**
     * Volatile so a path written by the download callback is seen by threads that read it through
     * getLocalVideoPath.
     */
    private static volatile String sLocalVideoPath;

    /**
     * The downloaded clip, or null while there is none.
     */
    public static String getLocalVideoPath() {
        return sLocalVideoPath;
    }

    @Override
    public void onConfigSync() {
        super.onConfigSync();
        download();
    }

    @Override
    public void onAppStartMainProcess() {
        super.onAppStartMainProcess();
        download();
    }

    private void download() {
        Context context = GlobalData.getContext();
        if (context == null || !ConfigTask.enableAutoAppendLastFrameVideo()) {
            return;
        }
        String url = ConfigTask.getLastFrameVideoUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Hashing the URL gives each clip URL its own file, so a changed URL in config leads to a
        // new download instead of reuse of the old clip.
        final File target = new File(DataUtil.getResFileDir(context),
                "share_" + MD5Utils.getMd5Digest(url) + ".mp4");
        // A zero-length file counts as absent and is downloaded again.
        if (target.exists() && target.length() > 0) {
            sLocalVideoPath = target.getAbsolutePath();
            return;
        }
        // Only completed and error act; the other callbacks are empty. On error the path stays as
        // it was, which is null if no file was found before.
        FileDownloader.getImpl().create(url).setPath(target.getAbsolutePath())
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        sLocalVideoPath = target.getAbsolutePath();
                        Flog.v(TAG, "share video ready");
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        Flog.e(TAG, "share video download failed: " + e);
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                    }
                }).start();
    }
}
