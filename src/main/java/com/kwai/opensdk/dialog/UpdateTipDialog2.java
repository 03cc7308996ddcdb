package com.kwai.opensdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.common.internal.upgrade.model.VersionInfo;
import com.kwai.opensdk.manager.UpdateManager;

/**
 * Tells the player a newer version is out. "Update" starts the download; without a cancel callback
 * (a forced update) there is no way to close it otherwise.
 */
public class UpdateTipDialog2 {
    private final Activity mActivity;
    private Dialog mDialog;
    private VersionInfo mInfo;
    private Runnable mCancelCallback;

    public UpdateTipDialog2(Activity activity) {
        mActivity = activity;
    }

    public UpdateTipDialog2 bind(VersionInfo info, Runnable cancelCallback) {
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
        root.addView(tip, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView update = new TextView(mActivity);
        update.setText("\u66f4\u65b0");
        update.setTextColor(Color.parseColor("#FF5000"));
        update.setPadding(0, 30, 0, 0);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateManager.getInstance().startDownload(mActivity);
            }
        });
        root.addView(update);
        if (mCancelCallback != null) {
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
