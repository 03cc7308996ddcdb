/*
 * Base of the version tip dialogs. A subclass's bind fills mInfo and mCancelCallback before show
 * is called. show builds a dialog with the description and an action entry that calls onAction.
 * Only when canCancel is true does it also add a cancel entry that dismisses the dialog and runs
 * mCancelCallback. Because setCancelable(false) is set, a back press does not close it.
 */
package com.kwai.opensdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.common.internal.upgrade.model.VersionInfo;

/**
 * A tip about a new version: its description, one action and, when the player may go on without
 * it, a cancel that runs the cancel callback.
 */
abstract class VersionTipDialog2 {
    final Activity mActivity;
    private final String mActionText;
    private Dialog mDialog;
    VersionInfo mInfo;
    Runnable mCancelCallback;

    VersionTipDialog2(Activity activity, String actionText) {
        mActivity = activity;
        mActionText = actionText;
    }

    abstract void onAction();

    abstract boolean canCancel();

    public void show() {
        // Nothing is shown for a missing or finishing activity, or when bind has not supplied
        // mInfo.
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
        TextView action = new TextView(mActivity);
        action.setText(mActionText);
        action.setTextColor(Color.parseColor("#FF5000"));
        action.setPadding(0, 30, 0, 0);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action does not dismiss the dialog. It stays open while UpdateTipDialog2
                // starts the download or DownloadCompleteInstallTipDialog2 installs.
                onAction();
            }
        });
        root.addView(action);
        // UpdateTipDialog2 allows cancel when there is a cancel callback. The install dialog also
        // requires a non-forced version.
        if (canCancel()) {
            TextView cancel = new TextView(mActivity);
            cancel.setText("\u53d6\u6d88");
            cancel.setPadding(0, 30, 0, 0);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed first, so mDialog is already null when the callback
                    // runs.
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
            // Cleared so that a second dismiss does nothing.
            mDialog = null;
        }
    }
}
