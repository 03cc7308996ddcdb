package com.kwai.opensdk.dialog;

import android.app.Activity;

import com.kwai.common.internal.upgrade.model.VersionInfo;
import com.kwai.opensdk.manager.UpdateManager;

/**
 * Tells the player a newer version is out. "Update" starts the download; without a cancel callback
 * (a forced update) there is no way to close it otherwise.
 */
public class UpdateTipDialog2 extends VersionTipDialog2 {

    public UpdateTipDialog2(Activity activity) {
        super(activity, "\u66f4\u65b0");
    }

    public UpdateTipDialog2 bind(VersionInfo info, Runnable cancelCallback) {
        mInfo = info;
        mCancelCallback = cancelCallback;
        return this;
    }

    @Override
    void onAction() {
        UpdateManager.getInstance().startDownload(mActivity);
    }

    @Override
    boolean canCancel() {
        return mCancelCallback != null;
    }
}
