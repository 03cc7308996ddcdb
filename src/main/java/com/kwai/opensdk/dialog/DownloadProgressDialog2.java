/*
 * Shows the download progress in a non-cancelable dialog built in code, with a horizontal bar and
 * a percent label. show builds the views on the caller's thread. setProgress, dismiss and destroy
 * post their view work to the main looper, so they take effect in the order they are posted.
 * mProgress stores each new value at once, so getProgress can be ahead of the bar until the posted
 * update runs.
 */
package com.kwai.opensdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Download progress of the new version. setProgress may be called from any thread.
 */
public class DownloadProgressDialog2 {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Dialog mDialog;
    private ProgressBar mProgressBar;
    private TextView mProgressTv;
    private int mProgress;

    public void show(Context context) {
        if (context == null) {
            return;
        }
        mDialog = new Dialog(context);
        mDialog.setCancelable(false);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(40, 40, 40, 40);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // A max of 100 makes the value a percent. For example, setProgress(42) fills 42 of 100 and
        // the label reads "42%".
        mProgressBar.setMax(100);
        mProgressTv = new TextView(context);
        root.addView(mProgressBar);
        root.addView(mProgressTv);
        mDialog.setContentView(root);
        mDialog.show();
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(final int progress) {
        mProgress = progress;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The update is skipped if show was never called or destroy has cleared the views.
                // mProgress still keeps the value.
                if (mProgressBar != null) {
                    mProgressBar.setProgress(progress);
                    mProgressTv.setText(progress + "%");
                }
            }
        });
    }

    public void dismiss() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });
    }

    /** Dismisses and drops the views; the dialog can't be shown again. */
    public void destroy() {
        dismiss();
        // This is posted after the dismiss runnable, so the main looper dismisses the dialog
        // before dropping the view references.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mDialog = null;
                mProgressBar = null;
                mProgressTv = null;
            }
        });
    }
}
