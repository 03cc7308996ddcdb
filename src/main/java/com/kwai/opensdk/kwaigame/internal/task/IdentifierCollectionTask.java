/*
 * Uploads MD5-hashed IMEI and OAID values to the activation endpoint and records each outcome with
 * SDKReport under "allin_sdk_deviceid". IMEI upload runs only while collection is enabled in
 * config and no upload has yet succeeded. OAID upload runs until one succeeds, waiting for the
 * security manager to supply the value. Init, foreground, network reconnect and config sync
 * attempt both, login attempts only the OAID, and permission results retry the IMEI. The success
 * flags in DataUtil turn repeated calls into early returns.
 */
package com.kwai.opensdk.kwaigame.internal.task;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.MD5Utils;
import com.kwai.common.utils.NetworkUtil;
import com.kwai.common.utils.PermissionUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.kwaigame.internal.manager.KsSecurityManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class IdentifierCollectionTask extends TaskDespatchManager.Task {
    private static final String TAG = "IdentifierCollectionTas";
    /**
     * Static, so it is shared by every instance; config sync retries nothing until some instance
     * has seen init success.
     */
    private static boolean mInitSuccess = false;

    /**
     * Blocks the calling thread on a synchronous OkHttp call and returns true only for a
     * successful HTTP status; the response is always closed in finally.
     */
    private boolean doActiveRequest(String imei, String oaid) {

        String url = KwaiGameConstant.getActiveUrl() + "?app_id=" + GlobalData.getPropertieByKey("kwai_app_id", "");
        MediaType mediaType = MediaType.parse("application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            // Both values are hashed before sending; if hashing throws, the error is logged and
            // the body is sent with whatever keys were already added.
            jsonObject.put("imei", MD5Utils.getMd5Digest(imei));
            jsonObject.put("oaid", MD5Utils.getMd5Digest(oaid));
        } catch (Exception e) {
            Flog.e(TAG, "" + e.getMessage());
        }
        String jsonStr = jsonObject.toString();
        RequestBody requestBody = RequestBody.create(mediaType, jsonStr);
        Request.Builder builder = OkHttpManager.getDefaultRequestBuild();
        builder.post(requestBody).url(url);
        Response response = null;
        try {
            response = OkHttpManager.getOkHttpClient(null).newCall(builder.build()).execute();
            if (response != null && response.isSuccessful()) {
                Flog.v(TAG, "upload success");
                logUploadImeiSuccess();
                return true;
            } else {

                // A non-success response logs its HTTP code as the result, so a 500 response logs
                // "500".
                logUploadImeiFail(response);
                return false;
            }
        } catch (IOException e) {
            Flog.v(TAG, "upload fail with net error");
            Flog.e(TAG, e.getMessage());
            Flog.logException(e);
            // Network exceptions log result "101" with an empty error message.
            logUploadImeiFail(null);
            return false;
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Result "103" means the OAID could not be obtained from the security manager.
     */
    private void logOaidLoadFail() {
        Map<String, String> params = new HashMap<>();
        params.put("result", "103");
        params.put("http_deviceid", DataUtil.getDeviceId());
        params.put("http_oaid", DataUtil.getOaId());
        params.put("system_deviceid", NetworkUtil.getIMEIWithoutRequestPermission());
        SDKReport.report("allin_sdk_deviceid", params);
    }

    /**
     * Result codes used by these loggers are "1" for success, "101" for network failure, "102" for
     * a refused permission, "103" for an OAID failure, and otherwise the HTTP status.
     */
    private void logUploadImeiFail(Response response) {
        Map<String, String> params = new HashMap<>();
        if (response == null) {
            params.put("result", "101");
        } else {
            params.put("result", String.valueOf(response.code()));

        }
        params.put("http_deviceid", DataUtil.getDeviceId());
        params.put("http_oaid", DataUtil.getOaId());
        params.put("system_deviceid", NetworkUtil.getIMEIWithoutRequestPermission());
        params.put("error_msg", response != null && response.message() != null ? response.message() : "");
        SDKReport.report("allin_sdk_deviceid", params);
    }

    private void logUploadImeiSuccess() {
        Map<String, String> params = new HashMap<>();
        params.put("result", "1");
        params.put("http_oaid", DataUtil.getOaId());
        params.put("http_deviceid", DataUtil.getDeviceId());
        params.put("system_deviceid", NetworkUtil.getIMEIWithoutRequestPermission());
        SDKReport.report("allin_sdk_deviceid", params);
    }

    private void logUserRejectImeiPermission() {
        Map<String, String> params = new HashMap<>();
        params.put("result", "102");
        params.put("http_deviceid", DataUtil.getDeviceId());
        params.put("http_oaid", DataUtil.getOaId());
        params.put("system_deviceid", NetworkUtil.getIMEIWithoutRequestPermission());
        SDKReport.report("allin_sdk_deviceid", params);
    }

    /**
     * //需要上报
     * 是否开启配置，并且未上报成功
     *
     * @return
     */
    private static boolean needRequestImei() {
        // False once collection is disabled in config or an IMEI upload has been marked
        // successful, which makes every later uploadImei call return early.
        return CommonConfigManager.needIdentifierCollection() && !DataUtil.hasUploadIMEI();
    }

    /**
     * 上报设备
     *
     * @param needRequestImepPermission 是否需要主动请求IMEI权限
     */
    private synchronized boolean uploadImei(boolean needRequestImepPermission) {
        // Synchronized so that overlapping triggers cannot send two IMEI uploads at once; false
        // means either nothing was sent or the send failed, and callers cannot tell which.
        Flog.v(TAG, "call upload");

        if (!needRequestImei()) {
            Flog.v(TAG, "call no need:" + "isUpload" + DataUtil.hasUploadIMEI() + " config:" + !CommonConfigManager.needIdentifierCollection());
            return false;
        } else {
            // Only the flagged path may prompt for READ_PHONE_STATE; when no value is found the
            // upload is skipped and a later trigger retries.
            String imei = needRequestImepPermission ? NetworkUtil.getIMEIIfNotThenRequest() : NetworkUtil.getIMEIWithoutRequestPermission();
            if (TextUtils.isEmpty(imei)) {
                Flog.v(TAG, "upload fail without imei");
                return false;
            } else {
                DataUtil.updateImei();
                if (doActiveRequest(imei, DataUtil.getOaId())) {
                    // This mark ends all further IMEI uploads.
                    DataUtil.markUploadIMEISuccess();
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    private synchronized void uploadOAID() {
        Flog.v(TAG, " call uploadOAID");
        // Checked before asking for the OAID and again in the callback, because several triggers
        // can register callbacks before the first upload succeeds.
        if (DataUtil.hasUploadOAID()) {
            Flog.v(TAG, " cancel uploadOaid :" + DataUtil.hasUploadOAID());
        } else {
            KsSecurityManager.registerAndRequestOa(new KsSecurityManager.OnSecurityCallBack() {
                @Override
                public void onSuccess(final String oaid) {
                    //防止重复加载
                    if (DataUtil.hasUploadOAID()) {
                        Flog.v(TAG, " cancel uploadOaid :" + DataUtil.hasUploadOAID());
                    } else if (TextUtils.isEmpty(oaid)) {
                        Flog.v(TAG, " cancel uploadOaid oaid is null");
                    } else {
                        ThreadUtil.execute(new Runnable() {
                            @Override
                            public void run() {
                                Flog.v(TAG, "upload with oaid:" + oaid);

                                // Runs on a background thread because doActiveRequest blocks; the
                                // IMEI sent with it is read without prompting and may be empty.
                                if (doActiveRequest(NetworkUtil.getIMEIWithoutRequestPermission(), oaid)) {
                                    DataUtil.markUploadOAIDSuccess();
                                }
                            }
                        });
                    }
                }


                @Override
                public void onError(int error, String msg) {
                    Flog.e(TAG, "upload oaid fail" + error + " " + msg);
                    // An OAID failure is only logged, and the next trigger asks again.
                    logOaidLoadFail();
                }
            });
        }

    }


    /**
     * //初始化成功
     * 上传IMEI
     */
    @Override
    public void onInitSuccess() {
        // Set first so that onConfigSync can act once init has happened; only this path and config
        // sync may prompt for the IMEI permission.
        mInitSuccess = true;
        uploadImei(true);
        uploadOAID();
    }

    /**
     * 上传OAID
     */
    public void onLoginSuccess() {
        // Refreshes the cached IMEI but uploads only the OAID.
        DataUtil.updateImei();
        uploadOAID();
    }

    @Override
    public void onForeground() {
        // Foreground and reconnect retries never prompt for permissions.
        uploadImei(false);
        uploadOAID();
    }

    @Override
    public void onNetworkConnectMaiProcess() {
        uploadImei(false);
        uploadOAID();
    }

    @Override
    public void onConfigSync() {
        // Config that arrives before init is ignored; init itself makes the first attempt.
        if (mInitSuccess) {
            uploadImei(true);
            uploadOAID();
        }
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        Flog.d(TAG, "onRequestPermissionsResult:" + requestCode);
        //成功获取IMEI
        boolean imeiSuccess = true;
        // imeiSuccess starts true, so results unrelated to the phone-state permission schedule no
        // retry; a granted phone-state request tries the upload at once without prompting again.
        if (requestCode == PermissionUtil.PermissionType.READ_PHONE_STATE.getRequestCode() && grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            imeiSuccess = uploadImei(false);

        }
        //可能有多个请求，需要摘出来
        //没有成功上报，重新验证改权限
        else if (permissions != null && permissions.length > 0) {
            boolean hasImeiPermission = false;
            for (String permission : permissions) {
                // Reached for other request codes and for a phone-state request that was not
                // granted; if READ_PHONE_STATE is listed, the upload is attempted anyway.
                if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                    hasImeiPermission = true;
                    imeiSuccess = uploadImei(false);
                    break;
                }
            }
            if (!hasImeiPermission) {
                //非适配场景
                imeiSuccess = true;
            }
        }
        // A failed or skipped upload gets one retry after 300 ms, hopping from the UI thread to a
        // background thread because the upload blocks.
        if (!imeiSuccess) {
            //延迟后再次尝试上报
            ThreadUtil.executeUIDelay(new Runnable() {
                @Override
                public void run() {
                    ThreadUtil.execute(new Runnable() {
                        @Override
                        public void run() {
                            uploadImei(false);
                        }
                    });
                }
            }, 300);
        }
        boolean isAllRefuse = false;
        // Only the first grant result is checked: an empty array or a denied first entry counts as
        // refused.
        if (grantResults == null || grantResults.length <= 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
            isAllRefuse = true;
        }
        //只要有一个拒绝，就上报
        if (isAllRefuse) {
            // A refusal is logged as "102" only when the request concerned READ_PHONE_STATE,
            // either by request code or through the listed permissions.
            boolean needRequest = requestCode == PermissionUtil.PermissionType.READ_PHONE_STATE.getRequestCode();
            if (!needRequest && permissions != null && permissions.length > 0) {
                for (String permission : permissions) {
                    if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                        needRequest = true;
                        break;
                    }
                }
            }
            if (needRequest) {
                logUserRejectImeiPermission();
            }
        }
    }
}
