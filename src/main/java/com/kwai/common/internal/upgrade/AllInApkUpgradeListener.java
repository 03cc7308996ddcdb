package com.kwai.common.internal.upgrade;

import com.kwai.common.internal.upgrade.model.VersionInfo;

/**
 * The game's side of the apk upgrade: UpdateManager reports each stage here. DefaultApkUpgradeListener
 * shows the SDK's own dialogs.
 */
public interface AllInApkUpgradeListener {

    /**
     * A newer version exists and its apk is not downloaded yet.
     */
    void onApkNeedDownload(VersionInfo versionInfo);

    /**
     * The apk of the newer version is downloaded and verified.
     */
    void onApkDownloadComplete(VersionInfo versionInfo);

    void onDownloadWaiting();

    /**
     * Download progress in percent.
     */
    void onDownloadProgress(int progress);

    void onDownloadFaild();

    /**
     * No forced upgrade is pending; the game may go on.
     */
    void onWithoutForceUpgrade();

    /**
     * A forced upgrade cannot run because storage access was refused.
     */
    void onForceUpgradeFailNoStorePermission(VersionInfo versionInfo);
}
