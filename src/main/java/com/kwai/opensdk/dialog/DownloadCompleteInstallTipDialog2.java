package com.kwai.opensdk.dialog;

import android.app.Activity;

import com.kwai.common.internal.upgrade.model.VersionInfo;
import com.kwai.opensdk.manager.UpdateManager;

/**
 * The new version is already downloaded: "Install" installs it, and a cancel callback, when given,
 * lets the player go on without it.
 */
public class DownloadCompleteInstallTipDialog2 extends VersionTipDialog2 {

    public DownloadCompleteInstallTipDialog2(Activity activity) {
        super(activity, "\u5b89\u88c5");
    }

    public DownloadCompleteInstallTipDialog2 bind(VersionInfo info, Runnable cancelCallback) {
        mInfo = info;
        mCancelCallback = cancelCallback;
        return this;
    }

    @Override
    void onAction() {
        UpdateManager.getInstance().installApp(mActivity, mInfo.getDownloadFilePath());
    }

    @Override
    boolean canCancel() {
        return mCancelCallback != null && !mInfo.isForce();
    }
}
