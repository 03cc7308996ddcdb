/*
 * Shows download progress in a dialog and turns a cancel by the player into a download cancel.
 * show builds the dialog and keeps the activity, version and listener. updateProgress,
 * downloadPending and downloadFailed then change its text. Each of these does nothing once dismiss
 * has cleared the dialog, or when show found no live activity. The one dismiss listener tells the
 * two kinds of close apart by dismissBySystem: dismiss sets it before closing, while the cancel
 * button and back press leave it false.
 */
package com.kwai.common.internal.upgrade.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.upgrade.DefaultApkUpgradeListener;
import com.kwai.common.internal.upgrade.model.VersionInfo;
import com.kwai.opensdk.allin.client.AllInApkUpgradeClient;

/**
 * 下载进度框: the download of the new version under way. A failed download offers a retry; an
 * optional update can be canceled, a forced one cannot.
 */
public class DownloadProgressDialog {
  /**
   * Null until show builds it and again after dismiss; the update methods check it before touching
   * any view.
   */
  private Dialog alertDialog;
  private Activity activity;
  private VersionInfo versionInfo;
  private DefaultApkUpgradeListener listener;
  private ProgressBar progressBar;
  private TextView progressTv;
  private TextView titleTv;
  private TextView retryTv;
  private TextView cancelTv;
  /**
   * Set by dismiss() so the dismiss listener can tell a close by the SDK from a cancel.
   */
  private boolean dismissBySystem;

  /**
   * Shows the dialog over the activity; nothing without a live activity.
   */
  public DownloadProgressDialog show(VersionInfo versionInfo, final Activity activity,
      DefaultApkUpgradeListener listener) {
    this.versionInfo = versionInfo;
    this.activity = activity;
    this.listener = listener;
    // The fields are kept even here, but with no dialog every later update call returns at once.
    if (activity == null || activity.isFinishing()) {
      return this;
    }
    View view = activity.getLayoutInflater()
        .inflate(ResourceManager.findLayoutByName(activity, "allin_download_progress_dialog"), null);
    titleTv = (TextView) view.findViewWithTag("title_tv");
    progressBar = (ProgressBar) view.findViewWithTag("progress_bar");
    progressTv = (TextView) view.findViewWithTag("progress_tv");
    retryTv = (TextView) view.findViewWithTag("retry_tv");
    cancelTv = (TextView) view.findViewWithTag("cancel_tv");
    titleTv.setText(ResourceManager.getString(activity, "allin_download_title"));
    progressBar.setMax(100);
    progressBar.setProgress(0);
    progressTv.setText("0%");

    alertDialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
    alertDialog.setContentView(view);
    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    alertDialog.setCanceledOnTouchOutside(false);
    // A missing version counts as optional: cancel is shown, and back press closes the dialog and
    // so cancels the download.
    boolean force = versionInfo != null && versionInfo.isForce();
    alertDialog.setCancelable(!force);
    cancelTv.setVisibility(force ? View.GONE : View.VISIBLE);
    cancelTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        alertDialog.dismiss();
      }
    });
    // Retry hides itself, puts the waiting text over the last progress value and asks the client
    // to download again; the next updateProgress or downloadFailed replaces that text.
    retryTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        retryTv.setVisibility(View.GONE);
        downloadPending();
        AllInApkUpgradeClient.gotoDownloadApk(activity);
      }
    });
    alertDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(android.content.DialogInterface dialog) {
        // Only the player's cancel stops the download; closes through dismiss() stay silent.
        if (!dismissBySystem && listener != null) {
          listener.cancelDownloadApk();
        }
      }
    });
    alertDialog.show();
    return this;
  }

  public void updateProgress(int progress) {
    if (alertDialog == null) {
      return;
    }
    // Clamped to the bar's 0..100 range: 130 shows 100%, -5 shows 0%.
    int value = Math.max(0, Math.min(100, progress));
    progressBar.setProgress(value);
    progressTv.setText(value + "%");
    // Progress means the download runs again, so a retry button left over from a failure is
    // hidden.
    retryTv.setVisibility(View.GONE);
  }

  public void downloadPending() {
    if (alertDialog == null) {
      return;
    }
    progressTv.setText(ResourceManager.getString(activity, "allin_download_waiting"));
  }

  public void downloadFailed() {
    if (alertDialog == null) {
      return;
    }
    progressTv.setText(ResourceManager.getString(activity, "allin_download_failed"));
    retryTv.setVisibility(View.VISIBLE);
  }

  public boolean isShowing() {
    return alertDialog != null && alertDialog.isShowing();
  }

  public void dismiss() {
    // Set before closing, because Dialog.dismiss runs the dismiss listener, which must already see
    // it to skip cancelDownloadApk.
    dismissBySystem = true;
    if (alertDialog != null) {
      alertDialog.dismiss();
      // Cleared so that later progress updates do nothing.
      alertDialog = null;
    }
  }
}
