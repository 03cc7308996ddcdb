/*
 * Warns that the apk does not fit in the free storage, putting its size in the message, and offers
 * retry or, for an optional update only, cancel. The dialog ignores back press and outside
 * touches. Both buttons close it first. Cancel then reports cancelDownloadApk, and retry hands the
 * same version back to onApkNeedDownload. The version info and listener must be set through
 * setVersionInfo before show.
 */
package com.kwai.common.internal.upgrade.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.upgrade.DefaultApkUpgradeListener;
import com.kwai.common.internal.upgrade.model.VersionInfo;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.ResUtil;

/**
 * 存储空间不足提示: the new version does not fit in the free storage. Retry checks the space again;
 * an optional update can be skipped.
 */
public class SdcardSpeaceWaringTipDialog {
  private final Activity activity;
  private Dialog alertDialog;
  private VersionInfo versionInfo;
  private DefaultApkUpgradeListener listener;

  public SdcardSpeaceWaringTipDialog(Activity activity) {
    this.activity = activity;
  }

  public SdcardSpeaceWaringTipDialog setVersionInfo(VersionInfo versionInfo,
      DefaultApkUpgradeListener listener) {
    this.versionInfo = versionInfo;
    this.listener = listener;
    return this;
  }

  public SdcardSpeaceWaringTipDialog show() {
    if (activity == null || activity.isFinishing()) {
      return this;
    }
    View view = activity.getLayoutInflater()
        .inflate(ResourceManager.findLayoutByName(activity, "allin_warning_tip_dialog"), null);
    TextView titleTv = (TextView) view.findViewWithTag("title_tv");
    TextView tipTv = (TextView) view.findViewWithTag("tip_tv");
    TextView cancelTv = (TextView) view.findViewWithTag("cancel_tv");
    TextView okTv = (TextView) view.findViewWithTag("ok_tv");
    titleTv.setText(ResourceManager.getString(activity, "allin_sdcard_warning_title"));
    // With no version info the message shows a size of 0; the size string fills the placeholder of
    // the formatted message.
    long size = versionInfo == null ? 0 : versionInfo.getSize();
    tipTv.setText(activity.getResources().getString(
        ResUtil.getString(activity, "allin_sdcard_warning_message"), DataUtil.getFileSizeStr(size)));
    cancelTv.setText(ResourceManager.getString(activity, "allin_cancel"));
    okTv.setText(ResourceManager.getString(activity, "allin_download_retry"));

    // A missing version counts as optional, so cancel is offered.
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
        dismiss();
        // Checks the free space again: the warning comes back while it still does not fit.
        if (listener != null && versionInfo != null) {
          listener.onApkNeedDownload(versionInfo);
        }
      }
    });
    alertDialog.show();
    return this;
  }

  public void dismiss() {
    if (alertDialog != null) {
      alertDialog.dismiss();
      // Cleared so that dismissing twice does nothing.
      alertDialog = null;
    }
  }
}
