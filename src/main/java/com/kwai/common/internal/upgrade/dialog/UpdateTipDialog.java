/*
 * Shows an upgrade prompt dialog built from a layout looked up by name, fills its text from a
 * VersionInfo, and passes the user's choices to a DefaultApkUpgradeListener. Call setVersionInfo
 * before show(), because show() reads both the version info and the listener when it sets the text
 * and click handlers. A tap on the download text first checks storage write permission on API 23
 * and above. If permission is missing, check() sets up a warning dialog whose delayed task clicks
 * the download text again, and it requests the permission. Closing the dialog reports
 * cancelDownloadApk unless this class's dismiss() caused the close.
 */
package com.kwai.common.internal.upgrade.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.upgrade.DefaultApkUpgradeListener;
import com.kwai.common.internal.upgrade.model.VersionInfo;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.PermissionUtil;
import com.kwai.common.utils.ResUtil;

/**
 * 自动更新提示框
 */
public class UpdateTipDialog {
  private Dialog alertDialog;
  private Activity activity;
  private ImageView closeIv;
  private TextView gotoDownloadTv;
  private TextView tipTv;
  private VersionInfo versionInfo;
  /**
   * Only dismiss() sets this flag. The dismiss listener reads it to tell a close made in code from
   * a close made by the user, and nothing here sets it back to false.
   */
  private boolean dismissBySystem;
  private DefaultApkUpgradeListener listener;

  public UpdateTipDialog(Activity activity) {
    this.activity = activity;
  }

  public void dismiss() {
    // The flag is set before the dialog closes so that the dismiss listener sees it and skips
    // cancelDownloadApk.
    dismissBySystem = true;
    if (alertDialog != null) {
      alertDialog.dismiss();
      // Clearing the field makes a second dismiss() call do nothing to the dialog.
      alertDialog = null;
    }
  }

  public UpdateTipDialog setVersionInfo(VersionInfo versionInfo,
                                        DefaultApkUpgradeListener listener) {
    this.versionInfo = versionInfo;
    this.listener = listener;
    return this;
  }

  public UpdateTipDialog show() {
    View updateView = activity.getLayoutInflater()
        .inflate(ResourceManager.findLayoutByName(activity, "allin_update_tip_alert_dialog"), null);
    // Views are found by tag strings in the inflated layout, not by id, so each tag must exist in
    // that layout.
    gotoDownloadTv = (TextView) updateView.findViewWithTag("bottom_tv");
    gotoDownloadTv
        .setText(ResourceManager.getString(activity, "allin_goto_download"));
    tipTv = (TextView) updateView.findViewWithTag("tip_tv");

    closeIv = (ImageView) updateView.findViewWithTag("close_btn");
    closeIv.setImageResource(
        ResourceManager.findDrawableByName(activity, "allin_icon_close"));

    alertDialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
    alertDialog.setContentView(updateView);
    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    // Lets the screen lock while the screen is on and the dialog is showing.
    alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
    alertDialog.show();

    gotoDownloadTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // When check() fails, it has already asked for permission, and the download is retried
        // later through the warning dialog's delayed task.
        if (check()) {
          if (listener != null) {
            listener.gotoDownloadApk(versionInfo);
          }
        } else {
          Flog.w("update", "check fail show tip");
        }
      }
    });

    // With no versionInfo, the tip text keeps its text from the layout, the Dialog's default
    // cancel behaviour stays, and the root view gets no click listener.
    if (this.versionInfo != null) {
      if (TextUtils.isEmpty(versionInfo.getDescription())) {
        // An empty description falls back to a string template filled with the package size from
        // DataUtil.getFileSizeStr.
        String message =
                activity.getResources().getString(ResUtil.getString(activity, "allin_update_tip_message"), DataUtil.getFileSizeStr(this.versionInfo.getSize()));
        tipTv.setText(message);
      } else {
        tipTv.setText(this.versionInfo.getDescription());
      }
      // A forced update blocks the back key and outside touches, hides the close icon and removes
      // the root click handler, so download is the only action left.
      if (this.versionInfo.isForce()) {
        alertDialog.setCancelable(false);
        closeIv.setVisibility(View.GONE);
        alertDialog.setCanceledOnTouchOutside(false);
        updateView.setOnClickListener(null);
      } else {
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        closeIv.setVisibility(View.VISIBLE);
        // The close icon has no listener of its own here, so its taps reach the root view and
        // dismiss the dialog, which reports cancellation.
        updateView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            alertDialog.dismiss();
          }
        });
      }
    }

    // The listener is attached after show(), and it reports a cancel only for closes that did not
    // go through dismiss().
    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        if (!dismissBySystem) {
          if (listener != null) {
            listener.cancelDownloadApk();
          }
        }
      }
    });

    return this;
  }

  /**
   * Returns true below API 23 or when write permission is granted. A result of -1 is
   * PackageManager.PERMISSION_DENIED.
   */
  private boolean check() {
    if (Build.VERSION.SDK_INT >= 23) {
      int writePermission = activity.checkSelfPermission(
          "android.permission.WRITE_EXTERNAL_STORAGE");
      if (writePermission == -1) {
        // The warning dialog is built on the main activity from GlobalData and gets the same
        // version info and listener as this dialog.
        PermissionWaringTipDialog dialog =
            new PermissionWaringTipDialog(GlobalData.getMainActivity());
        dialog.setVersionInfo(versionInfo, listener);
        dialog.setDelayTask(new Runnable() {
          @Override
          public void run() {
            Flog.w("TipDialog", "get storage permission  so start update");
            // Clicking again runs check() once more, so the download goes ahead only after the
            // permission is granted.
            gotoDownloadTv.performClick();
          }
        });
        PermissionUtil.requestPermissions(activity, new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"}, PermissionUtil.PermissionType.READ_WRITE_EXTERNAL_STORAGE);
        Flog.w("TipDialog", "no storage permission  so request");
        return false;
      }
    }
    return true;
  }
}
