/*
 * Requests READ_PHONE_STATE at runtime from a short-lived activity that callers launch through
 * startActivityForRequestPermission. onCreate asks for the permission, or finishes at once when
 * the platform has no runtime permissions. The result is forwarded to the user dispatcher and the
 * permission reminder, and then the activity closes.
 */
package com.kwai.common.internal;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.utils.PermissionUtil;

public class AllInImeiPermissionRequestActivity extends Activity {
    /**
     * 申请权限
     */
    private boolean requestPermission() {
        boolean ret = false;

        // Runtime permission requests exist only from API 23, so on older platforms this returns
        // false and onCreate finishes immediately.
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(new String[] { Manifest.permission.READ_PHONE_STATE },
                    PermissionUtil.PermissionType.READ_PHONE_STATE.getRequestCode());
            // The hint dialog is shown together with the system prompt and receives the same
            // permission list.
            PermissionRemindManager.getInstance().showPermissionHintDialog(this, new String[] { Manifest.permission.READ_PHONE_STATE });
            ret = true;
        }

        return ret;
    }

    /**
     * 申请权限
     */
    public static void startActivityForRequestPermission(Activity activity) {
        Intent intent = new Intent(activity, AllInImeiPermissionRequestActivity.class);
        // A plain start with no flags, so the permission screen is pushed on top of the calling
        // activity's task.
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 处理申请权限
        boolean requestPermision = requestPermission();

        // 不需要申请权限时finish
        if (!requestPermision) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Both receivers get the same result, and the activity finishes whether the permission was
        // granted or denied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 分发权限申请结果
        KwaiUserDispatcher.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        PermissionRemindManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);

        finish();
    }
}
