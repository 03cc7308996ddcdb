/*
 * Uploads the SDK's logs when a remote config asks for it, and keeps the request so it can be
 * retried later. UploadLogProcesser receives the config JSON on ThreadUtil workers and calls
 * reportLog when need_upload is true; otherwise it calls checkNeedRetryReportLog, which replays
 * the stored config. reportLog saves the config, then uploads if forced, on Wi-Fi, or if the
 * zipped logs fit the size limit off Wi-Fi. uploadLogFile zips and uploads through
 * FileUploadManager, then posts the returned path to the log-save endpoint. The stored record is
 * cleared only when that endpoint answers result 1.
 */
package com.kwai.common.internal.manager;

import android.text.TextUtils;

import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.action.ActionTask;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.NetworkUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.common.utils.ZipUtils;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class LogReportManager {

    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes. This limit applies only off Wi-Fi when force_upload is
     * false.
     */
    private static final long MAX_UPLOAD_FILE_SIZE_NO_WIFI          = 1024 * 1024 * 5; // 5m
    /**
     * Key for the last config JSON passed to reportLog. It is overwritten on every reportLog call
     * that gets past the guards, and emptied only after a confirmed save, so skipped or failed
     * uploads are picked up again by checkNeedRetryReportLog.
     */
    private static final String PREF_KEY_LOG_REPORT = "pref_key_log_report";
    private static final String TAG = "LogReportManager";
    /**
     * 正在上报标记
     */
    private static volatile boolean sIsUploading = false;

    public static class UploadLogProcesser implements ActionTask.ActionProcesser {

        @Override
        public void process( final Object value) {

            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    if (value != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(value.toString());
                            // A value with need_upload true goes straight to reportLog. A null
                            // value, unparsable JSON or need_upload false all fall through to
                            // replaying a saved record.
                            if (jsonObject.optBoolean("need_upload", false)) {
                                reportLog(value);
                                return;
                            }
                        } catch (Exception e) {
                            Flog.e(TAG, e.getMessage());
                        }
                    }

                    checkNeedRetryReportLog();
                }
            });
        }

        @Override
        public void onFailed() {
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    checkNeedRetryReportLog();
                }
            });
        }

        @Override
        public void onNoConfig() {
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    checkNeedRetryReportLog();
                }
            });
        }
    }

    /**
     * Retry path. It needs no upload in progress, a logged-in user and a saved record with
     * need_upload true, then feeds that saved string back into reportLog, which saves it again.
     */
    public static void checkNeedRetryReportLog() {
        if (sIsUploading) {
            Flog.v(TAG, " 当前正在上报log,cancel next step");
            return;
        }

        if (TextUtils.isEmpty(KwaiUserDispatcher.getInstance().getGameId())) {
            Flog.v(TAG, " user not login ,cancel next step");
            return;
        }

        String savedPushValue = DataUtil.getSPValue(PREF_KEY_LOG_REPORT);
        if (TextUtils.isEmpty(savedPushValue)) {
            Flog.v(TAG, " 无上次上次失败的记录 cancel next step");
            return;
        }

        try {
            JSONObject jsonSavedObject = new JSONObject(savedPushValue);
            boolean savedNeedLog = jsonSavedObject.optBoolean("need_upload", false);
            if (!savedNeedLog) {
                Flog.v(TAG, " 不需要上传log,cancel next step ");
                return;
            } else {
                reportLog(savedPushValue);
            }
        } catch (Exception e) {
            Flog.e(TAG, e.getMessage());
        }
    }

    public static void reportLog(Object value) {
        if (sIsUploading) {
            Flog.v(TAG, " 当前正在上报log,cancel next step");
            return;
        }
        if (value == null) {
            Flog.v(TAG, " value is null ,cancel next step");
            return;
        }
        if (TextUtils.isEmpty(KwaiUserDispatcher.getInstance().getGameId())) {
            Flog.v(TAG, " user not login ,cancel next step");
            return;
        }
        // Saved before the need_upload and network checks. For example, a new value with
        // need_upload false replaces a pending record, and checkNeedRetryReportLog then stops
        // retrying it.
        DataUtil.saveSPValue(PREF_KEY_LOG_REPORT, value.toString());
        try {
            JSONObject jsonSavedObject = new JSONObject(value.toString());
            boolean needLog = jsonSavedObject.optBoolean("need_upload", false);
            boolean forceLog = jsonSavedObject.optBoolean("force_upload", false);
            if (!needLog) {
                Flog.v(TAG, " 不需要上传 ,cancel next step");
                return;
            }
            if (!NetworkUtil.hasNetwork(GlobalData.getContext())) {
                Flog.v(TAG, " 没有网络，cancel next step");
                return;
            }

            // Decision order: force_upload uploads on any network, Wi-Fi uploads, and otherwise
            // the logs are zipped and uploaded only if the zip is at most 5,242,880 bytes.
            if (forceLog) {
                Flog.v(TAG, " 当前标记为强制上传，准备上传");
                uploadLogFile();
                return;
            }

            if (NetworkUtil.isWIFIConnected(GlobalData.getContext())) {
                Flog.v(TAG, " 当前标记为非强制上传，但当前为wifi，准备上传");
                uploadLogFile();
                return;
            }

            // zipLogs leaves log.zip on disk. gotoUploadLogFile then finds it and uploads that
            // file without zipping again.
            final String filePath = zipLogs();
            // For example, a 6,000,000-byte zip on mobile data is over the limit, so nothing is
            // sent and the saved record waits for the next trigger.
            if (TextUtils.isEmpty(filePath) || new File(filePath).length() > MAX_UPLOAD_FILE_SIZE_NO_WIFI) {

                Flog.v(TAG, " 当前标记为非强制上传，当前为非wifi，zip文件大于5m，等下下次触发上传");
                return;
            }

            Flog.v(TAG, " 当前标记为非强制上传，当前为非wifi，zip文件大小为：" + new File(filePath).length() + " 小于5m，直接上传");
            uploadLogFile();
        } catch (Exception e) {
            Flog.e(TAG, e.getMessage());
        }
    }

    private static void uploadLogFile() {
        // Set before the upload starts. Every path through the listener below clears it again.
        sIsUploading = true;
        gotoUploadLogFile(new OkHttpManager.UploadListener() {
            @Override
            public void onResponseProgress(long totalLength, long curLength, boolean isFinish) {

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                sIsUploading = false;
                Flog.e(TAG,"上传log 失败:"+errorCode+"  "+errorMsg);
            }

            @Override
            public void onComplete(String domain, String path) {
                // Second step: POSTs the uploaded file's path as {"log_file_path": path} to the
                // log-save URL. execute is synchronous, so it blocks the upload callback's thread.
                Flog.v(TAG,  " log upload success " + domain + path);

                Response response = null;
                try {
                    JSONObject body = new JSONObject();
                    body.put("log_file_path", path);
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), body.toString());
                    Request.Builder builder = OkHttpManager.getDefaultRequestBuild()
                            .post(requestBody)
                            .url(KwaiGameConstant.getLogSaveUrl() + "app_id=" + GlobalData.getPropertieByKey("kwai_app_id", ""));
                    response = OkHttpManager.getOkHttpClient(null).newCall(builder.build()).execute();
                    if (response != null && response.isSuccessful()) {
                        String realResponse = response.body().string();
                        Flog.v(TAG, " report  log domain success  " +realResponse);
                        if (!TextUtils.isEmpty(realResponse)) {
                            JSONObject resultJson = new JSONObject(realResponse);
                            int result = resultJson.optInt("result");
                            // Only result 1 from the save endpoint clears the record. Any other
                            // outcome leaves it for a retry.
                            if (1 == result) {
                                //本次上传成功，清空保存上次失败上传的记录
                                DataUtil.saveSPValue(PREF_KEY_LOG_REPORT, "");
                            }
                        }
                    } else if (response != null) {
                        Flog.e(TAG, "上报日志失败:" + response.code() + "  " + response.message());
                    }

                } catch (Exception e) {
                    Flog.e(TAG, e.getMessage());
                    Flog.logException(e);
                } finally {
                    // Closing the response releases its connection even when parsing threw.
                    if (response != null) {
                        response.close();
                    }
                }
                // Reached after success, an error reply or an exception, because the catch above
                // handles every Exception.
                sIsUploading = false;
            }
        });
    }

    /**
     * Optional extra log directory. zipLogs includes it only when it is non-empty and exists on
     * disk.
     */
    private static String sGameLogDir = "";

    public static void setGameLogDir(String gameLogDir){
        sGameLogDir = gameLogDir;
    }

    /**
     * Does not touch sIsUploading or the saved record; callers handle those.
     */
    public static void gotoUploadLogFile(final OkHttpManager.UploadListener uploadListener){
        final File file = new File(DataUtil.getRootDir(GlobalData.getContext()), "log.zip");
        // Short-circuit: an existing log.zip is uploaded as it is, and zipLogs runs only when the
        // file is missing.
        if (file.exists() || !TextUtils.isEmpty(zipLogs())) {
            Flog.v(TAG, " 准备上传log文件");
            FileUploadManager.upload(file, new OkHttpManager.UploadListener() {
                @Override
                public void onResponseProgress(long totalLength, long curLength, boolean isFinish) {

                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // The zip is deleted on both error and success, so the next upload builds a
                    // fresh one.
                    file.delete();
                    if (uploadListener != null) {
                        uploadListener.onError(errorCode, errorMsg);
                    }
                }

                @Override
                public void onComplete(String domain, String path) {
                    file.delete();
                    if (uploadListener != null) {
                        uploadListener.onComplete(domain, path);
                    }

                }
            });
        }else{
            if (uploadListener!=null){
                // Reached when no log.zip exists and zipping failed, using the same 9001 code as
                // FileUploadManager's missing-file case.
                uploadListener.onError(9001,"Log文件不存在");
            }
        }
    }


    private static String zipLogs() {
        File[] srcFiles;
        // Always zips the SDK log root, and adds sGameLogDir when it is set and exists.
        if (!TextUtils.isEmpty(sGameLogDir) && new File(sGameLogDir).exists()){
            srcFiles = new File[]{DataUtil.getLogRootDir(GlobalData.getContext()), new File(sGameLogDir)};
        }else{
            srcFiles = new File[]{DataUtil.getLogRootDir(GlobalData.getContext())};
        }
        return zipLogs(srcFiles, DataUtil.getRootDir(GlobalData.getContext()));
    }


    /**
     * zip logs
     *
     * @return zip file path, or "" on failure
     */
    private static String zipLogs(File[] srcFiles, File desFileDir) {
        // A null target directory, or ZipUtils.zip returning false, yields "".
        if (desFileDir != null) {
            File zipFile = new File(desFileDir, "log.zip");
            // An old log.zip is deleted first so the zip is written into a fresh file.
            if (zipFile.exists()) {
                zipFile.delete();
            }
            if (ZipUtils.zip(srcFiles, zipFile)) {
                return zipFile.getAbsolutePath();
            }
        }

        return "";
    }
}
