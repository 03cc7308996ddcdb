/*
 * Posts a device report and forwards the server's retention value as a RetentionReportEvent.
 * Reports are triggered at app start, on every foreground after the first, after permission
 * results that involve READ_PHONE_STATE, and, debounced by three seconds, when the security
 * manager delivers a GID or OAID. Requests go out asynchronously through OkHttp, and the response
 * is parsed on the main thread. The two upload flags are set only inside report, once the global
 * id or OAID is present, so later GID or OAID callbacks stop scheduling uploads.
 */
package com.kwai.opensdk.kwaigame.internal.task;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.common.KwaiGameConstant;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.internal.event.KwaiEventCenter;
import com.kwai.common.internal.event.event.RetentionReportEvent;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.log.KwaiSDKlog;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.PermissionUtil;
import com.kwai.opensdk.kwaigame.internal.manager.KsSecurityManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceReportTask extends TaskDespatchManager.Task {
    private static final String TAG = "DeviceReportTask";
    /**
     * True until the first onForeground call, which only clears it.
     */
    private boolean mIsFistForeground = true;

    private boolean mHasUploadGID = false;
    private boolean mHasUploadOAID = false;
    /**
     * Delay in milliseconds, used only for uploads triggered by a GID or OAID.
     */
    private static final long DELAY_UPLOAD_TIME = 3000L;
    /**
     * uploadTask is only ever posted to this handler, so debounced and app-start reports start on
     * the main thread before the network call goes async.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            report();
        }
    };

    public DeviceReportTask() {
        KsSecurityManager.registerAndRequestGid(new KsSecurityManager.OnSecurityCallBack() {
            @Override
            public void onSuccess(String gid) {
                if (!mHasUploadGID) {
                    // Removing the pending task before reposting coalesces callbacks: a GID at 0 s
                    // and an OAID at 1 s produce one report at 4 s.
                    mainHandler.removeCallbacks(uploadTask);
                    mainHandler.postDelayed(uploadTask, DELAY_UPLOAD_TIME);
                    KwaiSDKlog.v(TAG, "upload with gid");

                }
            }

            @Override
            public void onError(int error, String msg) {

            }
        });
        KsSecurityManager.registerAndRequestOa(new KsSecurityManager.OnSecurityCallBack() {
            @Override
            public void onSuccess(String oaid) {
                if (!mHasUploadOAID) {
                    mainHandler.removeCallbacks(uploadTask);
                    mainHandler.postDelayed(uploadTask, DELAY_UPLOAD_TIME);
                    KwaiSDKlog.v(TAG, "upload with oaid");

                }
            }

            @Override
            public void onError(int error, String msg) {

            }
        });
    }


    private void report() {
        // The flags record that the identifier was available when a report went out, not that the
        // server accepted it.
        if (!TextUtils.isEmpty(DataUtil.getGlobalId())) {
            mHasUploadGID = true;
        }
        if (!TextUtils.isEmpty(DataUtil.getOaId())) {
            mHasUploadOAID = true;
        }
        // The request body is an empty JSON object, and the app id travels in the query string.
        JSONObject jsonObject = new JSONObject();
        String jsonStr = jsonObject.toString();
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody requestBody = RequestBody.create(mediaType, jsonStr);
        Request.Builder builder = OkHttpManager.getDefaultRequestBuild().post(requestBody).url(KwaiGameConstant.getDeviceReport() + "?app_id=" + DataUtil.getAppId());
        OkHttpManager.getOkHttpClient(null).newCall(builder.build()).enqueue(new OkHttpManager.OkHttpCallBack(TAG, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Flog.e(TAG, " report fail" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    Flog.d(TAG, "report success");
                    ResponseBody body = response.body();
                    if (body != null) {
                        final String sResponse = body.string();
                        if (!TextUtils.isEmpty(sResponse)) {
                            // Parsing the body and posting the retention event happen on the main
                            // thread.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonObject = new JSONObject(sResponse);
                                        // A missing retention key yields 0.
                                        int retention = jsonObject.optInt("retention");
                                        KwaiEventCenter.getInstance().post(RetentionReportEvent.class).onReceiveRetention(retention);
                                    } catch (JSONException e) {
                                        Flog.e(TAG, Log.getStackTraceString(e));
                                    }
                                }
                            });
                        }
                    }
                } else {
                    Flog.e(TAG, " report fail" + response.code());
                }
            }
        }));
    }


    @Override
    public void onAppStartMainProcess() {
        super.onAppStartMainProcess();
        KwaiSDKlog.v(TAG, "upload with app start");
        // Posted rather than run directly, so the report starts from the main looper.
        mainHandler.post(uploadTask);
    }

    public void onForeground() {
        super.onForeground();
        // The first foreground is skipped, and each later one reports at once without the
        // three-second delay.
        if (mIsFistForeground) {
            mIsFistForeground = false;
        } else {
            KwaiSDKlog.v(TAG, "upload with onForeground");
            report();
        }

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        //成功获取IMEI
        if (requestCode == PermissionUtil.PermissionType.READ_PHONE_STATE.getRequestCode() && grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // A granted phone-state request refreshes the cached IMEI before reporting.
            Flog.v(TAG, "upload with imei");
            DataUtil.updateImei();
            report();
        }else if (permissions != null && permissions.length > 0) {
            // Otherwise, any result that lists READ_PHONE_STATE also refreshes and reports,
            // whether granted or denied, and the break limits this to once per callback.
            for (String permission : permissions) {
                if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                    DataUtil.updateImei();
                    report();
                    break;
                }
            }
        }
    }


}
