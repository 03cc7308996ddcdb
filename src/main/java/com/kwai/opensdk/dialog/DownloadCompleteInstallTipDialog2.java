package com.kwai.opensdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.common.internal.upgrade.model.VersionInfo;
import com.kwai.opensdk.manager.UpdateManager;

/**
 * The new version is already downloaded: "Install" installs it, and a cancel callback, when given,
 * lets the player go on without it.
 */
public class DownloadCompleteInstallTipDialog2 {
    private final Activity mActivity;
    private Dialog mDialog;
    private VersionInfo mInfo;
    private Runnable mCancelCallback;

    public DownloadCompleteInstallTipDialog2(Activity activity) {
        mActivity = activity;
    }

    public DownloadCompleteInstallTipDialog2 bind(VersionInfo info, Runnable cancelCallback) {
        mInfo = info;
        mCancelCallback = cancelCallback;
        return this;
    }

    public void show() {
        if (mActivity == null || mActivity.isFinishing() || mInfo == null) {
            return;
        }
        mDialog = new Dialog(mActivity);
        mDialog.setCancelable(false);
        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(40, 40, 40, 40);
        TextView tip = new TextView(mActivity);
        tip.setText(mInfo.getDescription());
        root.addView(tip);
        TextView install = new TextView(mActivity);
        install.setText("\u5b89\u88c5");
        install.setTextColor(Color.parseColor("#FF5000"));
        install.setPadding(0, 30, 0, 0);
        install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateManager.getInstance().installApp(mActivity, mInfo.getDownloadFilePath());
            }
        });
        root.addView(install);
        if (mCancelCallback != null && !mInfo.isForce()) {
            TextView cancel = new TextView(mActivity);
            cancel.setText("\u53d6\u6d88");
            cancel.setPadding(0, 30, 0, 0);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    mCancelCallback.run();
                }
            });
            root.addView(cancel);
        }
        mDialog.setContentView(root);
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
