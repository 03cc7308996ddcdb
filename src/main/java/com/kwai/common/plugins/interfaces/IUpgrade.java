package com.kwai.common.plugins.interfaces;

import android.app.Activity;

/**
 * The app upgrade service: download and install of a newer apk.
 */
public interface IUpgrade {

    void gotoDownloadApk(Activity activity);

    void cancelGotoDownloadApk();

    void gotoInstallApk(Activity activity);

    void cancelGotoInstallApk(Activity activity);

    void stopDownloadWhenDownloading();

    /**
     * Free bytes on external storage.
     */
    long getSdcardFreeSpace();
}
