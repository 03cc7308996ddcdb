/*
 * Waits for the answer to the storage permission request and, on a refusal, shows the warning.
 * setDelayTask registers a lifecycle listener with the SDK. When the result for the storage
 * request code arrives, the listener unregisters itself, then either runs the delay task or calls
 * show. show builds a dialog that back press and outside touches cannot close, so its buttons are
 * the only way out: settings, or for an optional update cancel, which also tells the listener to
 * cancel the download. setVersionInfo must come before show for the forced check to apply.
 */
package com.kwai.common.internal.upgrade.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.kwai.common.ActivityLifeCycleListenerImpl;
import com.kwai.common.KwaiGameSDK;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.upgrade.DefaultApkUpgradeListener;
import com.kwai.common.internal.upgrade.model.VersionInfo;
import com.kwai.common.utils.PermissionUtil;

/**
 * 存储权限提示: waits for the answer to the storage permission request made for the download. A
 * grant runs the delayed task (the download); a refusal shows this warning, which leads to the
 * app's settings, or (optional update only) lets the player go on without the update.
 */
public class PermissionWaringTipDialog {
  private final Activity activity;
  private Dialog alertDialog;
  private VersionInfo versionInfo;
  private DefaultApkUpgradeListener listener;
  private Runnable delayTask;

  /**
   * Results with other request codes pass by and leave the listener registered, so it acts only on
   * the storage request's answer, and only once.
   */
  private final ActivityLifeCycleListenerImpl permissionListener = new ActivityLifeCycleListenerImpl() {
    @Override
    public void onRequestPermissionsResult(Activity act, int requestCode, String[] permissions,
        int[] grantResults) {
      if (requestCode != PermissionUtil.PermissionType.READ_WRITE_EXTERNAL_STORAGE.getRequestCode()) {
        return;
      }
      KwaiGameSDK.removeActivityLifeCycleListener(this);
      // An empty result, as when the request is interrupted, counts as a refusal and shows the
      // warning.
      boolean granted = grantResults != null && grantResults.length > 0
          && grantResults[0] == PackageManager.PERMISSION_GRANTED;
      if (granted) {
        if (delayTask != null) {
          delayTask.run();
        }
      } else {
        show();
      }
    }
  };

  public PermissionWaringTipDialog(Activity activity) {
    this.activity = activity;
  }

  public PermissionWaringTipDialog setVersionInfo(VersionInfo versionInfo,
      DefaultApkUpgradeListener listener) {
    this.versionInfo = versionInfo;
    this.listener = listener;
    return this;
  }

  /**
   * The task to run once the permission is granted; setting it starts waiting for the answer.
   */
  public PermissionWaringTipDialog setDelayTask(Runnable delayTask) {
    this.delayTask = delayTask;
    // Removing first keeps a second call from registering the listener twice; only the newest task
    // is kept and run.
    KwaiGameSDK.removeActivityLifeCycleListener(permissionListener);
    KwaiGameSDK.addActivityLifeCycleListener(permissionListener);
    return this;
  }

  public PermissionWaringTipDialog show() {
    if (activity == null || activity.isFinishing()) {
      return this;
    }
    View view = activity.getLayoutInflater()
        .inflate(ResourceManager.findLayoutByName(activity, "allin_warning_tip_dialog"), null);
    TextView titleTv = (TextView) view.findViewWithTag("title_tv");
    TextView tipTv = (TextView) view.findViewWithTag("tip_tv");
    TextView cancelTv = (TextView) view.findViewWithTag("cancel_tv");
    TextView okTv = (TextView) view.findViewWithTag("ok_tv");
    titleTv.setText(ResourceManager.getString(activity, "allin_permission_warning_title"));
    tipTv.setText(ResourceManager.getString(activity, "allin_permission_warning_message"));
    cancelTv.setText(ResourceManager.getString(activity, "allin_cancel"));
    okTv.setText(ResourceManager.getString(activity, "allin_goto_settings"));

    // Without version info the update counts as optional and the cancel button shows.
    final boolean force = versionInfo != null && versionInfo.isForce();
    alertDialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
    alertDialog.setContentView(view);
    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    alertDialog.setCancelable(false);
    alertDialog.setCanceledOnTouchOutside(false);
    cancelTv.setVisibility(force ? View.GONE : View.VISIBLE);
    cancelTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
        if (listener != null) {
          listener.cancelDownloadApk();
        }
      }
    });
    okTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Going to settings neither waits for a new permission answer nor calls the listener; it
        // closes the dialog and opens the app's details page.
        dismiss();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
      }
    });
    alertDialog.show();
    return this;
  }

  public void dismiss() {
    if (alertDialog != null) {
      alertDialog.dismiss();
      // Cleared so that a second dismiss does nothing.
      alertDialog = null;
    }
  }
}
