/*
 * Downloads game APKs with FileDownloader into the app's external files directory, one file per
 * URL named by the URL's MD5 digest. When the download completes, it compares the file's SHA-256
 * digest with the caller's expected value and opens the system installer. A download requested
 * while offline is also queued as JSON in shared preferences, and onNetWorkConnect restarts the
 * queue once a network is present. Progress is mirrored to preferences under the URL digest, so
 * getProgress can answer when the downloader knows no total length. UI events go to one weakly
 * held listener shared by all tasks.
 */
package com.kwai.allin.ad.guaranteed.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.Statistics;
import com.kwai.allin.ad.base.AppUtil;
import com.kwai.allin.ad.base.NetworkUtil;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 专门管理联盟游戏下载的管理器
 */

public class GameApkDownloadManager {
    /**
     * Last non-null listener given to startDownloadGame; every running task reports to it, so a
     * newer call also receives events from older downloads. It is weak, so events stop once the
     * listener object is collected.
     */
    private WeakReference<GameApkDownloadListener> lastListener;
    /**
     * Volatile so that, with the double-checked locking in getInstance, a thread that skips the
     * lock still sees a fully constructed instance.
     */
    private static volatile GameApkDownloadManager sInstance;
    //待下载的url列表，用这个key保存在sp中
    private static final String KEY_WAITING_DOWNLOAD_URLS = "key_waiting_download_url";

    private GameApkDownloadManager() {
    }

    public static GameApkDownloadManager getInstance() {
        if (sInstance == null) {
            synchronized (GameApkDownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new GameApkDownloadManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取下载进度
     *
     * @param context     上下文
     * @param downloadUrl 下载链接
     * @return 下载的进度 0 - 100
     */

    public int getProgress(Context context, String downloadUrl) {
        // An empty URL has no task and no stored progress, so it reports 0.
        if (TextUtils.isEmpty(downloadUrl)) {
            return 0;
        }
        // Builds a task with the same URL and path as startDownloadGame only to read its id; this
        // task is never started.
        int downloadId = FileDownloader.getImpl().create(downloadUrl).setPath(getFilePath(context, downloadUrl)).getId();
        // A total of 0 or less means the length is unknown, so the value saved during progress is
        // used; this also keeps the division below from dividing by zero.
        if (FileDownloader.getImpl().getTotal(downloadId) <= 0) {
            //长度未知的情况下尝试获取sp中存储的进度
            int progress = AppUtil.getSPValue(context, FileUtils.getMd5Digest(downloadUrl));
            return progress;
        }
        // Computed in long before the cast: 30,000,000 of 120,000,000 bytes gives 3,000,000,000 /
        // 120,000,000 = 25.
        return (int) (FileDownloader.getImpl().getSoFar(downloadId) * 100 / FileDownloader.getImpl().getTotal(downloadId));
    }


    /**
     * 获取下载状态
     *
     * @param context     上下文
     * @param downloadUrl 下载链接
     * @return 下载的状态 FileDownloadStatus
     */
    public int getStatus(Context context, String downloadUrl) {
        return FileDownloader.getImpl().getStatus(downloadUrl, getFilePath(context, downloadUrl));
    }

    /**
     * 根据url设置一个apk文件的本地的路径,需要区分出程序
     *
     * @param context     上下文
     * @param downloadUrl 下载链接
     * @return 文件存储路径
     */
    public String getFilePath(Context context, String downloadUrl) {
        // A null context or empty URL gives an empty path, which callers pass straight to the
        // downloader.
        if (context == null || TextUtils.isEmpty(downloadUrl)) {
            return "";
        }
        // The same URL always maps to the same file name, so repeated requests write to one file.
        File f = new File(context.getExternalFilesDir(""), FileUtils.getMd5Digest(downloadUrl) + ".apk");
        return f.getAbsolutePath();
    }

    /**
     * 启动游戏下载
     *
     * @param context          上下文
     * @param downloadUrl      下载链接
     * @param gameDownloadMd5  下载文件mad5
     * @param gameDownloadListener 监听
     */
    public void startDownloadGame(final Context context, final String appId, final String downloadUrl, final String gameDownloadMd5, final GameApkDownloadListener gameDownloadListener) {
        // True when online at start: this call queues nothing, and an entry left by an earlier
        // offline attempt is removed on the first progress event.
        final boolean needRemoveDownloadingUrl;
        // 没有网络把 需要下载的任务保存起来
        if (!NetworkUtil.hasNetwork(context)) {
            needRemoveDownloadingUrl = false;
            // Only queued; the task below is still created and started whether or not a network is
            // present.
            addWaitingDownloadUrl(context, appId, downloadUrl, gameDownloadMd5);
        } else {
            needRemoveDownloadingUrl = true;
        }
        // 设置下载任务参数
        final BaseDownloadTask downloadTask = FileDownloader.getImpl().create(downloadUrl)
                .setAutoRetryTimes(2)
                .setPath(getFilePath(context, downloadUrl));
        //设置全局的监听
        if (gameDownloadListener != null) {
            // A null listener, as passed by queued restarts, leaves the previous listener in
            // place.
            lastListener = new WeakReference<>(gameDownloadListener);
        }
        final String fileKey = FileUtils.getMd5Digest(downloadUrl);
        final long startTimeStamp = System.currentTimeMillis();
        FileDownloadLargeFileListener listener = new FileDownloadLargeFileListener() {
            // Per-task state: the queue removal runs once, and progress is written to preferences
            // at most every 500 ms.
            boolean hasRemoveWaitingDownloadUrl = false;
            long lastSaveProgressTime = 0; //上次保存进度时间戳
            @Override
            protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {

            }

            @Override
            protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                // 主动下载游戏更新进度
                if (lastListener != null && lastListener.get() != null) {
                    // Unknown length returns from the whole callback, so the preferences write and
                    // the queue removal are also skipped for this event.
                    if (totalBytes <= 0) {
                        return;
                    }
                    lastListener.get().onProgress((int) (soFarBytes * 100 / totalBytes));
                }
                // Throttled write; for example, 50,000,000 of 200,000,000 bytes saves 25 under the
                // URL digest.
                if (totalBytes > 0 && System.currentTimeMillis() - lastSaveProgressTime > 500) {
                    // 保存到sp中
                    AppUtil.saveSPApply(context, fileKey, (int) (soFarBytes * 100 / totalBytes));
                    lastSaveProgressTime = System.currentTimeMillis();
                }
                // 当前有网络 需要移除等待下载的队列
                if (needRemoveDownloadingUrl && !hasRemoveWaitingDownloadUrl) {
                    removeWaitingDownloadUrl(context, downloadUrl);
                    hasRemoveWaitingDownloadUrl = true;
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
            }

            //当大文件文件下载成功的回调
            @Override
            protected void completed(BaseDownloadTask task) {
                //下载成功后，移除进度保存的数据
                AppUtil.saveSPApply(context, fileKey, 0);
                // Clears any queued entry for this URL, whether the download began offline or
                // online.
                removeWaitingDownloadUrl(context, downloadUrl);
                // Installs through the main activity held by ADApi, not through the context this
                // download was started with.
                gotoInstallApk(ADApi.getApi().getMainActivity(), gameDownloadMd5, getFilePath(context, downloadUrl));
                // The digest of the URL, not of the downloaded file, is reported.
                String apkMD5 = FileUtils.getMd5Digest(downloadUrl);
                Statistics.reportGuaranteedAdApkDownloadSuccess(appId, apkMD5, startTimeStamp);
                // 下载成功调用回调
                if (lastListener != null && lastListener.get() != null) {
                    lastListener.get().onFinish();
                }
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // Listener notified first; then the saved progress resets to 0, so getProgress
                // restarts from zero for an unknown-length retry.
                if (lastListener != null && lastListener.get() != null) {
                    lastListener.get().onError();
                }
                //失败后，移除进度保存的数据
                AppUtil.saveSPApply(context, fileKey, 0);
                //上报下载失败日志
                Statistics.reportGuaranteedAdApkDownloadFailed(appId, gameDownloadMd5, -1, e.getMessage() + "");
            }

            @Override
            protected void warn(BaseDownloadTask task) {

            }
        };
        downloadTask.setListener(listener);
        // Also attaches this listener to any task the library already tracks under this id, so an
        // already running download of the URL reports here.
        FileDownloader.getImpl().replaceListener(downloadTask.getId(), listener);
        downloadTask.start();
    }


    /**
     * 跳转安装应用
     *
     * @param activity            上下文
     * @param gameDownloadMd5     游戏下载文件Md5
     * @param gameDownloadApkPath 游戏下载文件路径
     */
    public void gotoInstallApk(final Activity activity, String gameDownloadMd5, String gameDownloadApkPath) {
        // A missing path or file returns quietly, with no callback.
        if (TextUtils.isEmpty(gameDownloadApkPath)) {
            return;
        }
        File f = new File(gameDownloadApkPath);
        if (!f.exists()) {
            return;
        }
        //校验签名
        String mTempSignature = FileUtils.getFileSign(gameDownloadApkPath, "SHA-256");
        //md5不等，删除无效文件
        if (!TextUtils.isEmpty(gameDownloadMd5) && !gameDownloadMd5.equals(mTempSignature)) {
            // A mismatch with a non-empty expected value deletes the file and shows nothing; an
            // empty expected value skips the check entirely.
            File deleteFile = new File(gameDownloadApkPath);
            deleteFile.delete();
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            try {
                // Makes the file readable by other processes before the installer opens it; a
                // failure here is ignored and the install still proceeds.
                String[] command = {"chmod", "644", f.toString()};
                ProcessBuilder builder = new ProcessBuilder(command);
                builder.start();
            } catch (IOException e) {
            }
            Uri uri;
            // From Android 7 on, file URIs can't be shared with other apps, so a FileProvider
            // content URI with read permission granted is used instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(activity.getApplication(), activity.getPackageName() + ".guaranteed.fileprovider", f);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            activity.startActivity(intent);
        }
    }

    /**
     * 添加待下载的链接
     *
     * @param context 上下文
     * @param appId   广告的app_id
     * @param url     下载链接
     * @param md5     下载链接对应的apk的MD5
     */
    private void addWaitingDownloadUrl(Context context, String appId, String url, String md5) {
        // Stored as a JSON array of objects with url, md5 and appId; duplicates are not checked,
        // so repeated offline requests append more entries.
        final String value = AppUtil.getSP(context, KEY_WAITING_DOWNLOAD_URLS);
        try {
            JSONObject object = new JSONObject();
            object.put("url", url);
            object.put("md5", md5);
            object.put("appId", appId);
            if (TextUtils.isEmpty(value)) {
                JSONArray array = new JSONArray();
                array.put(object);
                AppUtil.saveSP(context, KEY_WAITING_DOWNLOAD_URLS, array.toString());
            } else {
                // A malformed stored value throws here and the new entry is silently dropped.
                JSONArray array = new JSONArray(value);
                array.put(object);
                AppUtil.saveSP(context, KEY_WAITING_DOWNLOAD_URLS, array.toString());
            }
        } catch (Exception e) {

        }
    }

    /**
     * 移除下载成功的url
     */
    private void removeWaitingDownloadUrl(Context context, String url) {
        final String value = AppUtil.getSP(context, KEY_WAITING_DOWNLOAD_URLS);
        if (TextUtils.isEmpty(value)) {
            return;
        }
        try {
            // Rebuilds the array keeping only entries whose url differs, so every entry for this
            // URL goes at once; the result is written back even if nothing matched.
            JSONArray array = new JSONArray(value);
            JSONArray newArray = new JSONArray();
            for (int index = 0; index < array.length(); index += 1) {
                JSONObject object = array.getJSONObject(index);
                String storedUrl = object.optString("url");
                if (!storedUrl.equals(url)) {
                    newArray.put(object);
                }
            }
            AppUtil.saveSP(context, KEY_WAITING_DOWNLOAD_URLS, newArray.toString());
        } catch (Exception e) {
        }
    }

    /**
     * 开始待下载的url列表
     */
    private void startDownloadWaitingUrl(Context context) {
        final String value = AppUtil.getSP(context, KEY_WAITING_DOWNLOAD_URLS);
        if (TextUtils.isEmpty(value)) {
            return;
        }
        try {
            JSONArray array = new JSONArray(value);
            for (int index = 0; index < array.length(); index += 1) {
                JSONObject object = array.getJSONObject(index);
                // Restarts each entry with no UI listener, so progress of these downloads reaches
                // the UI only through a listener set by another call.
                startDownloadGame(context, object.optString("appId"), object.optString("url"), object.optString("md5"), null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 在网络变化的时候调用此方法，确保有网路的时候可以正常下载
     */
    public void onNetWorkConnect() {
        // Takes the application context from ADApi and does nothing while no network is present.
        if (NetworkUtil.hasNetwork(ADApi.getApi().getContext())) {
            startDownloadWaitingUrl(ADApi.getApi().getContext());
        }
    }

}
