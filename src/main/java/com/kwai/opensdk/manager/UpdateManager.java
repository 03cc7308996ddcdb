/*
 * Compares a stored version record with the installed version code, shows tip dialogs, downloads
 * the APK with the system DownloadManager and launches the package installer. State lives in one
 * lazily created instance. info holds the version record, updateDownloadId marks the active
 * download (0 when none), and weak references point to the dialogs currently shown. startDownload
 * enqueues the download and polls its progress. downloadComplete, given the intent naming the
 * finished download, passes the file to installApp. installApp saves the path and MD5 into info so
 * a later startUpdate can offer the file already on disk.
 */
package com.kwai.opensdk.manager;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.kwai.common.internal.upgrade.model.VersionInfo;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.DeviceUtil;
import com.kwai.common.utils.MD5Utils;
import com.kwai.common.utils.PackageUtil;
import com.kwai.common.utils.PreferenceUtil;
import com.kwai.common.utils.SystemUtil;
import com.kwai.opensdk.dialog.DownloadCompleteInstallTipDialog2;
import com.kwai.opensdk.dialog.DownloadProgressDialog2;
import com.kwai.opensdk.dialog.UpdateTipDialog2;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.allin.internal.utils.NetUtil;
import com.kwai.opensdk.kwaigame.internal.common.AsyncSerializedTask;
import com.kwai.opensdk.kwaigame.internal.common.AsyncSerializedTaskHandlerThread;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateManager {
    /**
     * 0 means no download is in progress; isDownloading reads it, and downloadComplete only acts
     * on a broadcast whose id equals it.
     */
    private long updateDownloadId = 0;
    /**
     * Polls download progress every 100 ms; downloadComplete cancels it when the matching id
     * arrives.
     */
    private Timer timer;
    /**
     * Version record read by hasUpdate, startUpdate, startDownload and installApp; installApp
     * writes the downloaded file path and MD5 into it.
     */
    private VersionInfo info;
    private static UpdateManager sInstance;
    private Context context;
    /**
     * Single background thread for serialized tasks; installApp uses it to save the version record
     * without blocking the caller.
     */
    private AsyncSerializedTaskHandlerThread updateQueue = new AsyncSerializedTaskHandlerThread("sogameOpenSdk.update");
    /**
     * Weak references let this long-lived instance point to dialogs without keeping them alive;
     * every use checks get() for null first.
     */
    private WeakReference<DownloadProgressDialog2> downloadProgressDialogWeakReference;
    private WeakReference<UpdateTipDialog2> updateTipDialogWeakReference;
    private WeakReference<DownloadCompleteInstallTipDialog2> downloadCompleteInstallTipDialogWeakReference;
    private static final String UPDATE_CHECK_URL = "https://update.example/joint_operation/update_check";

    private UpdateManager() {

    }

    /**
     * Created on the first call; the second null check inside the lock stops two racing threads
     * from each creating an instance.
     */
    public static UpdateManager getInstance() {
        if (sInstance == null) {
            synchronized (UpdateManager.class) {
                if (sInstance == null) {
                    sInstance = new UpdateManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Blocking GET that sends version code, package name, platform, device model and OS version.
     * Returns null when the response is empty, "result" is false, or any expected field is missing
     * or mistyped.
     */
    private VersionInfo getVersionInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("gameVersion", String.valueOf(PackageUtil.getVersionCode(context)));
        params.put("packageName", context.getPackageName());
        params.put("platform", "Android");
        params.put("device_model", DeviceUtil.getDeviceModel());
        params.put("device_os_version", SystemUtil.getSystemVersion());
        String json = NetUtil.get(UPDATE_CHECK_URL, params, null);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.getBoolean("result")) {
                    VersionInfo versionInfo = new VersionInfo();
                    versionInfo.setVersion(jsonObject.getInt("latestVersion"));
                    versionInfo.setForce(jsonObject.getBoolean("forceUpdate"));
                    versionInfo.setUrl(jsonObject.getString("downloadUrl"));
                    versionInfo.setDescription(jsonObject.getString("description"));
                    versionInfo.setSize(jsonObject.getLong("fileSize"));
                    // If the new record has the same version and force flag as the current one,
                    // and the current one already has an MD5 and file path, these are carried over
                    // so an existing download is still recognised.
                    if (info != null && info.getVersion() == versionInfo.getVersion() && info.isForce() == versionInfo.isForce() && !TextUtils.isEmpty(info.getMd5()) && !TextUtils.isEmpty(info.getDownloadFilePath())) {
                        versionInfo.setMd5(info.getMd5());
                        versionInfo.setDownloadFilePath(info.getDownloadFilePath());
                    }
                    return versionInfo;
                }
            } catch (JSONException e) {
                Log.e("UpdateManager", e.getMessage());
            }
        }
        return null;
    }


    /**
     * Percentage is bytes so far times 100 divided by the total, truncated to int; 512 of 2048
     * bytes gives 25. Returns 0 when context is null or the query finds no row.
     */
    private int queryProgress(Context context, long downloadId) {
        int result = 0;
        if (context != null) {
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor cursor = downloadManager.query(query);
            if (cursor.moveToFirst()) {
                int totalColumn = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                int currentColumn =
                        cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                result = (int) (cursor.getLong(currentColumn) * 100F / cursor.getLong(totalColumn));
            }
            cursor.close();
        }
        return result;
    }


    /**
     * Ignores broadcasts for other downloads. Stops the progress timer, then looks up the local
     * URI. An empty URI resets the id and returns without installing. If the query finds no row,
     * nothing is installed and updateDownloadId keeps its value.
     */
    public void downloadComplete(Context context, Intent intent) {
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (id == updateDownloadId) {
            timer.cancel();
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor cursor = downloadManager.query(query);
            Uri completedDownloadUri = null;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String uriString = cursor
                            .getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    if (TextUtils.isEmpty(uriString)) {
                        cursor.close();
                        updateDownloadId = 0;
                        return;
                    }
                    completedDownloadUri = Uri.parse(uriString);
                }
                cursor.close();

                if (completedDownloadUri != null) {
                    // getPath turns the stored URI into the filesystem path that installApp builds
                    // its File from.
                    installApp(context, completedDownloadUri.getPath());
                    if (downloadProgressDialogWeakReference != null && downloadProgressDialogWeakReference.get() != null) {
                        downloadProgressDialogWeakReference.get().destroy();
                    }
                    updateDownloadId = 0;
                }
            }
        }
    }

    /**
     * Returns false for a null or finishing activity. On API 23 and above without storage
     * permission, it requests the permission and returns false, so the caller has to ask again
     * once it is granted. Returns true only when info's version is above the installed version
     * code.
     */
    public boolean hasUpdate(final Activity context) {
        if (context == null || context.isFinishing()) {
            Log.w("SogameSDK", "activity is finish so cancel update");
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                context.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                Log.w("SogameSDK", "no storage permission is finish so cancel update");
                return false;
            }
        }
        int version = PackageUtil.getVersionCode(context);
        Log.w("SogameSDK", "now versionIs :" + version + " newVersion:" + (info != null ? info.getVersion() : " no data"));
        if (info != null && info.getVersion() > version) {
            return true;
        }
        //删除无用的更新包文件
        if (info != null
                && info.getVersion() <= version
                && !TextUtils.isEmpty(info.getDownloadFilePath())
                && new File(info.getDownloadFilePath()).exists()) {
            new File(info.getDownloadFilePath()).delete();
            Log.w("SogameSDK", "app is new ,so delete apk file");
        }

        return false;
    }

    /**
     * Dismisses the progress dialog. If the file exists, it saves the absolute path and MD5 into
     * info, persists info with the channel on updateQueue, and opens the installer. A missing file
     * leaves info unchanged and shows nothing.
     */
    public void installApp(final Context context, final String filePath) {
        if (downloadProgressDialogWeakReference != null && downloadProgressDialogWeakReference.get() != null) {
            downloadProgressDialogWeakReference.get().dismiss();
            downloadProgressDialogWeakReference.clear();
        }
        File file = new File(filePath);
        if (file.exists()) {
            info.setDownloadFilePath(file.getAbsolutePath());
            try {
                info.setMd5(MD5Utils.toHexString(MD5Utils.getFileMD5Digest(file)));
            } catch (NoSuchAlgorithmException | IOException e) {
            }
            updateQueue.post(new AsyncSerializedTask() {
                @Override
                public void run() {
                    PreferenceUtil.saveVersion(context, info, DataUtil.getChannel());
                }
            });
            // The Runnable is run directly on the calling thread, not posted anywhere.
            new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK is required when startActivity is called from a Context that is not
                    // an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(
                            Uri.fromFile(new File(filePath)),
                            "application/vnd.android.package-archive"
                    );
                    context.startActivity(intent);
                }
            }.run();
        }
    }

    public boolean isDownloading() {
        return updateDownloadId != 0;
    }

    /**
     * Dismisses the tip dialog and shows a progress dialog. Enqueues a download that is hidden
     * from notifications and the downloads UI, then starts a daemon timer that pushes progress
     * every 100 ms starting immediately.
     */
    public void startDownload(final Context context) {
        if (updateTipDialogWeakReference != null && updateTipDialogWeakReference.get() != null) {
            updateTipDialogWeakReference.get().dismiss();
        }
        DownloadProgressDialog2 downloadProgressDialog2 = new DownloadProgressDialog2();
        downloadProgressDialog2.show(context);
        downloadProgressDialogWeakReference = new WeakReference<DownloadProgressDialog2>(downloadProgressDialog2);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(info.getUrl()));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        request.setVisibleInDownloadsUi(false);
        // Makes sure the public Downloads directory exists before DownloadManager writes into it;
        // a false result, for example because it already exists, is ignored.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdir();
        // The package name followed by the current millisecond time gives each attempt a new file
        // name, so downloads do not overwrite one another.
        String apkName = context.getPackageName() + System.currentTimeMillis() + ".apk";
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkName);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        updateDownloadId = downloadManager.enqueue(request);
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
                           @Override
                           public void run() {
                               int progress = queryProgress(context, updateDownloadId);
                               if (downloadProgressDialogWeakReference != null && downloadProgressDialogWeakReference.get() != null) {
                                   downloadProgressDialogWeakReference.get().setProgress(progress);
                               }
                           }
                       }
                , 0, 100);
    }

    /**
     * context必须是有界面处理的context
     *
     * @param context
     */
    public void startUpdate(final Activity context, final Runnable cancelCallback) {
        // Does nothing unless info's version is newer than the installed one. If a saved file
        // still exists and its MD5 matches the recorded one, the install-ready dialog is shown
        // instead of downloading again. A mismatch or read error falls through to the tip dialog.
        int version = PackageUtil.getVersionCode(context);
        if (info != null && info.getVersion() > version) {
            Log.w("SogameSDK", "startUpdate");
            if (!TextUtils.isEmpty(info.getDownloadFilePath()) && !TextUtils.isEmpty(info.getMd5()) && new File(info.getDownloadFilePath()).exists()) {
                try {
                    String fileMd5 = MD5Utils.toHexString(MD5Utils.getFileMD5Digest(new File(info.getDownloadFilePath())));
                    if (info.getMd5().equals(fileMd5)) {
                        DownloadCompleteInstallTipDialog2 downloadCompleteInstallTipDialog = new DownloadCompleteInstallTipDialog2(context).bind(info, cancelCallback);
                        downloadCompleteInstallTipDialog.show();
                        downloadCompleteInstallTipDialogWeakReference = new WeakReference<DownloadCompleteInstallTipDialog2>(downloadCompleteInstallTipDialog);
                        return;
                    }
                } catch (Exception e) {
                    Log.e("UpdateManager", e.getMessage());
                }
            }
            // A forced update binds null instead of cancelCallback; an optional one passes the
            // caller's callback to the tip dialog.
            if (info.isForce()) {
                UpdateTipDialog2 updateTipDialog = new UpdateTipDialog2(context).bind(info, null);
                updateTipDialog.show();
                updateTipDialogWeakReference = new WeakReference<UpdateTipDialog2>(updateTipDialog);
            } else {
                UpdateTipDialog2 updateTipDialog = new UpdateTipDialog2(context).bind(info, cancelCallback);
                updateTipDialog.show();
                updateTipDialogWeakReference = new WeakReference<UpdateTipDialog2>(updateTipDialog);
            }
        }
    }

}
