/*
 * Shows the install prompt once the new apk is downloaded, built from the
 * allin_download_complete_dialog layout, with its views found by tag. The caller sets the version
 * and a DefaultApkUpgradeListener, then calls show. The install button hands over through
 * gotoInstallApk. Any close not made through dismiss() reports cancelInstallApk to the listener.
 * The dismissBySystem flag, shared by dismiss() and the dismiss listener, is what tells the two
 * apart.
 */
package com.kwai.common.internal.upgrade.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.upgrade.DefaultApkUpgradeListener;
import com.kwai.common.internal.upgrade.model.VersionInfo;
import com.kwai.common.utils.ResUtil;

/**
 * 安装提示框: the new version is downloaded. Install hands over to the system installer; an
 * optional update can be closed and the game goes on, a forced one stays until installed.
 */
public class DownloadCompleteInstallTipDialog {
  private final Activity activity;
  private Dialog alertDialog;
  private VersionInfo versionInfo;
  private DefaultApkUpgradeListener listener;
  /**
   * Set only by dismiss(). While it is false, closing the dialog (close button or back press)
   * counts as the player declining the install.
   */
  private boolean dismissBySystem;

  public DownloadCompleteInstallTipDialog(Activity activity) {
    this.activity = activity;
  }

  public DownloadCompleteInstallTipDialog setVersionInfo(VersionInfo versionInfo,
      DefaultApkUpgradeListener listener) {
    this.versionInfo = versionInfo;
    this.listener = listener;
    return this;
  }

  /**
   * Nothing is shown without a live activity.
   */
  public DownloadCompleteInstallTipDialog show() {
    if (activity == null || activity.isFinishing()) {
      return this;
    }
    View view = activity.getLayoutInflater()
        .inflate(ResourceManager.findLayoutByName(activity, "allin_download_complete_dialog"), null);
    TextView tipTv = (TextView) view.findViewWithTag("tip_tv");
    TextView installTv = (TextView) view.findViewWithTag("install_tv");
    View closeIv = view.findViewWithTag("close_btn");
    // A missing version or an empty name fills the message's placeholder with "".
    String versionName = versionInfo == null || TextUtils.isEmpty(versionInfo.getVersionName())
        ? "" : versionInfo.getVersionName();
    tipTv.setText(activity.getResources().getString(
        ResUtil.getString(activity, "allin_download_complete_message"), versionName));

    alertDialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
    alertDialog.setContentView(view);
    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    // A null versionInfo is treated as an optional update.
    final boolean force = versionInfo != null && versionInfo.isForce();
    // When forced, back press cannot cancel and the close button is hidden. The dialog then leaves
    // only through install or dismiss().
    alertDialog.setCancelable(!force);
    alertDialog.setCanceledOnTouchOutside(false);
    closeIv.setVisibility(force ? View.GONE : View.VISIBLE);
    closeIv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Calls the Dialog directly rather than dismiss(), so the dismiss listener reports
        // cancelInstallApk.
        alertDialog.dismiss();
      }
    });
    installTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.gotoInstallApk(versionInfo);
        }
        // An optional update closes after handing over; a forced one stays for a second try.
        if (!force) {
          dismiss();
        }
      }
    });
    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        if (!dismissBySystem && listener != null) {
          listener.cancelInstallApk();
        }
      }
    });
    alertDialog.show();
    return this;
  }

  public void dismiss() {
    // Set before dismissing so the dismiss listener skips cancelInstallApk for this close.
    dismissBySystem = true;
    if (alertDialog != null) {
      alertDialog.dismiss();
      // Cleared so a second call does nothing.
      alertDialog = null;
    }
  }
}
