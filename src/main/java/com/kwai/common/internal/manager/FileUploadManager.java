/*
 * Uploads one file as a multipart form and reports each outcome through SDKReport under
 * "allin_sdk_file_upload". upload checks three things in order: the file exists, a game id is set,
 * and a network is present. Each failed check calls the listener on the caller's thread and
 * reports. Otherwise it builds the request with game_token and game_id headers and enqueues it.
 * The asynchronous callback parses the JSON reply: result 1 passes cdnDomain and uri to
 * onComplete, while another result or a non-2xx status goes to onError together with a report.
 */
package com.kwai.common.internal.manager;

import android.text.TextUtils;

import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.utils.AllInSdkUtil;
import com.kwai.common.utils.NetworkUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class FileUploadManager {

    private static final String TAG = "FileUploadManager";


    /**
     * file_size is 0 for a null or missing file, and a null or empty message is sent as "".
     */
    private static void addReport(int errorCode, String errorMsg, File file) {
        Map<String, String> params = new HashMap<>();
        params.put("result", String.valueOf(errorCode));
        params.put("error_msg", TextUtils.isEmpty(errorMsg) ? "" : errorMsg);
        params.put("file_size", String.valueOf(file != null && file.exists() ? file.length() : 0));
        SDKReport.report("allin_sdk_file_upload", params);
    }

    /**
     * 获取上传文件的名称
     */
    private static String getFileName(File file){
        // Takes the path from its last "/" to the end, so "/sdcard/a/log.zip" gives "/log.zip"
        // with the slash kept. A null file gives "".
        if (file==null){
            return "";
        }
        return file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/"),file.getAbsolutePath().length());
    }

    private static String getUploadUrl(){
        // Appends "app_id=" plus the kwai_app_id property straight onto the base URL, with no
        // separator added here.
        return KwaiGameConstant.getUploadUrl()+"app_id="+GlobalData.getProperties().get("kwai_app_id");
    }

    public static void upload(final File file, final OkHttpManager.UploadListener listener) {
        if (file == null || !file.exists()) {
            if (listener != null) {
                listener.onError(9001, " file not exists");
            }
            addReport(9001, " file not exists", file);
            return;
        }

        // An empty game id counts as not logged in, and the upload stops with code 9002.
        if (TextUtils.isEmpty(KwaiUserDispatcher.getInstance().getGameId())) {
            if (listener != null) {
                listener.onError(9002, "user not login");
            }
            addReport(9002, "user not login", file);
            return;
        }

        if (!NetworkUtil.hasNetwork(GlobalData.getContext())) {
            if (listener != null) {
                listener.onError(1000, "user has not network");
            }
            addReport(101, "user has not network", file);
            return;
        }

        // The part's media type comes from the file path via AllInSdkUtil.getMimeType.
        String contentType = AllInSdkUtil.getMimeType(file.getAbsolutePath());
        RequestBody fileBody = RequestBody.create(MediaType.parse(contentType), file);
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", getFileName(file), fileBody)
                .build();
        Request.Builder builder = OkHttpManager.getDefaultRequestBuild()
                .url(getUploadUrl())
                .post(new OkHttpManager.ProgressRequestBody(requestBody, listener));
        Map<String, String> mHeaders = new HashMap<>(2);
        mHeaders.put("game_token", KwaiUserDispatcher.getInstance().getToken());
        mHeaders.put("game_id", KwaiUserDispatcher.getInstance().getGameId());
        // The auth headers go to OkHttpManager.getOkHttpClient, not to the Request builder.
        OkHttpClient okHttpClient = OkHttpManager.getOkHttpClient(mHeaders);
        Call okHttpCall = okHttpClient.newCall(builder.build());
        // enqueue is asynchronous, so the listener callbacks below run on an OkHttp thread, not
        // the caller's.
        okHttpCall.enqueue(
                new OkHttpManager.OkHttpCallBack(TAG, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A transport failure passes 9003 and the exception message to the
                        // listener, with no addReport call.
                        if (listener != null) {
                            listener.onError(9003, e.getMessage());
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // Reads the body once as a string. Only "result", "error_msg",
                            // "cdnDomain" and "uri" are used from it.
                            String responseBody = response.body().string();
                            JSONObject dataJson;
                            try {
                                dataJson = new JSONObject(responseBody);
                                if (dataJson.optInt("result") == 1) {
                                    if (listener != null) {
                                        listener.onComplete(dataJson.optString("cdnDomain"), dataJson.optString("uri"));
                                    }
                                    addReport(1, null, file);
                                }else{
                                    if (listener != null) {
                                        listener.onError(dataJson.optInt("result"), dataJson.optString("error_msg"));
                                    }
                                    addReport(dataJson.optInt("result"), dataJson.optString("error_msg"), file);
                                }
                            } catch (Exception e) {
                                // A body that is not valid JSON is only logged via Flog.
                                Flog.e(TAG, e.getMessage());
                            }
                        } else {
                            if (listener != null) {
                                // A non-2xx reply uses the HTTP status code and message as the
                                // error code and message.
                                listener.onError(response.code(), response.message());
                            }
                            addReport(response.code(), response.message(), file);
                        }
                    }
                }));
    }
}
