/*
 * Drives the app-upgrade dialogs in response to upgrade events. A needed download shows either a
 * storage warning or an update prompt; going to download replaces the prompt with a progress
 * dialog that receives progress, waiting and failure events; completion replaces that with an
 * install prompt. Each dialog is held only through a WeakReference, and a reference whose dialog
 * is still alive counts as "already showing", which keeps duplicates from opening. The goto and
 * cancel methods also pass the step on to AllInApkUpgradeClient with the SDK's main activity.
 */
package com.kwai.common.internal.upgrade;

import android.app.Activity;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.KwaiGameSDK;
import com.kwai.common.internal.log.KwaiSDKlog;
import com.kwai.common.internal.upgrade.dialog.DownloadCompleteInstallTipDialog;
import com.kwai.common.internal.upgrade.dialog.DownloadProgressDialog;
import com.kwai.common.internal.upgrade.dialog.SdcardSpeaceWaringTipDialog;
import com.kwai.common.internal.upgrade.dialog.UpdateTipDialog;
import com.kwai.common.internal.upgrade.model.VersionInfo;
import com.kwai.opensdk.allin.client.AllInApkUpgradeClient;

import java.lang.ref.WeakReference;

public class DefaultApkUpgradeListener implements AllInApkUpgradeListener {
    private static final String TAG = "DefaultApkUpgradeListen";

    /**
     * Once a reference is cleared or its dialog collected, the next matching event is free to
     * create a new dialog.
     */
    private WeakReference<SdcardSpeaceWaringTipDialog> sdcardSpeaceWaringTipDialogWeakReference;
    private WeakReference<UpdateTipDialog> updateTipDialogWeakReference;
    private WeakReference<DownloadProgressDialog> downloadProgressDialogWeakReference;
    private WeakReference<DownloadCompleteInstallTipDialog> downloadCompleteInstallTipDialogWeakReference;

    /**
     * Clears the references without dismissing the dialogs, so they are only forgotten; the client
     * is then told the download was cancelled.
     */
    public void cancelDownloadApk() {
        if (null != sdcardSpeaceWaringTipDialogWeakReference && sdcardSpeaceWaringTipDialogWeakReference.get() != null) {
            sdcardSpeaceWaringTipDialogWeakReference.clear();
        }

        if (null != updateTipDialogWeakReference && updateTipDialogWeakReference.get() != null) {
            updateTipDialogWeakReference.clear();
        }

        if (null != downloadProgressDialogWeakReference && downloadProgressDialogWeakReference.get() != null) {
            downloadProgressDialogWeakReference.clear();
        }
        Activity activity = KwaiGameSDK.getMainActivity();
        AllInApkUpgradeClient.cancelGotoDownloadApk(activity);
    }

    public void cancelInstallApk() {
        if (null != downloadCompleteInstallTipDialogWeakReference && downloadCompleteInstallTipDialogWeakReference.get() != null) {
            downloadCompleteInstallTipDialogWeakReference.clear();
        }

        Activity activity = KwaiGameSDK.getMainActivity();
        AllInApkUpgradeClient.cancelGotoInstallApk(activity);
    }

    /**
     * A null VersionInfo does nothing, not even the client call.
     */
    public void gotoDownloadApk(VersionInfo versionInfo) {
        if (null != versionInfo) {
            if (null != updateTipDialogWeakReference && updateTipDialogWeakReference.get() != null) {
                updateTipDialogWeakReference.get().dismiss();
                updateTipDialogWeakReference.clear();
            }
            // A progress dialog is created only when none is alive, so repeated calls reuse the
            // one on screen.
            if (null == downloadProgressDialogWeakReference || downloadProgressDialogWeakReference.get() == null) {
                DownloadProgressDialog downloadProgressDialog = new DownloadProgressDialog();
                downloadProgressDialog.show(versionInfo, KwaiGameSDK.getMainActivity(), DefaultApkUpgradeListener.this);
                downloadProgressDialogWeakReference = new WeakReference<>(downloadProgressDialog);
            }

            Activity activity = KwaiGameSDK.getMainActivity();
            AllInApkUpgradeClient.gotoDownloadApk(activity);
        }
    }

    /**
     * The install prompt falls back to the last tracked activity when there is no main activity,
     * and is skipped if neither exists; the client call below still uses the main activity.
     */
    public void gotoInstallApk(VersionInfo version) {
        if (null != downloadProgressDialogWeakReference && downloadProgressDialogWeakReference.get() != null) {
            downloadProgressDialogWeakReference.get().dismiss();
            downloadProgressDialogWeakReference.clear();
        }
        if (null == downloadCompleteInstallTipDialogWeakReference || downloadCompleteInstallTipDialogWeakReference.get() == null) {
            Activity activity = KwaiGameSDK.getMainActivity();
            if(activity == null) {
                activity = ActivityLifeCycleManager.getInstance().getLastActivity();
            }
            if(activity != null) {
                DownloadCompleteInstallTipDialog downloadCompleteInstallTipDialog = new DownloadCompleteInstallTipDialog(activity).setVersionInfo(version, DefaultApkUpgradeListener.this);
                downloadCompleteInstallTipDialogWeakReference = new WeakReference<>(downloadCompleteInstallTipDialog);
                downloadCompleteInstallTipDialog.show();
            }
        }

        Activity activity = KwaiGameSDK.getMainActivity();
        AllInApkUpgradeClient.gotoInstallApk(activity);
    }

    @Override
    public void onApkDownloadComplete(VersionInfo version) {
        // The client is asked to install only when a progress dialog was alive at completion.
        if (null != downloadProgressDialogWeakReference && downloadProgressDialogWeakReference.get() != null) {
            downloadProgressDialogWeakReference.get().dismiss();
            downloadProgressDialogWeakReference.clear();

            AllInApkUpgradeClient.gotoInstallApk(KwaiGameSDK.getMainActivity());
        }
        // This prompt is built on the main activity with no fallback, unlike gotoInstallApk.
        if (null == downloadCompleteInstallTipDialogWeakReference || downloadCompleteInstallTipDialogWeakReference.get() == null) {
            DownloadCompleteInstallTipDialog downloadCompleteInstallTipDialog = new DownloadCompleteInstallTipDialog(KwaiGameSDK.getMainActivity()).setVersionInfo(version, DefaultApkUpgradeListener.this);
            downloadCompleteInstallTipDialogWeakReference = new WeakReference<>(downloadCompleteInstallTipDialog);
            downloadCompleteInstallTipDialog.show();
        }
    }

    @Override
    public void onApkNeedDownload(VersionInfo versionInfo) {
        // Example: free space 50,000,000 against a size of 80,000,000 shows only the storage
        // warning; the update prompt is not offered.
        if (AllInApkUpgradeClient.getSdcardFreeSpace() < versionInfo.getSize()) {
            if (null == sdcardSpeaceWaringTipDialogWeakReference || sdcardSpeaceWaringTipDialogWeakReference.get() == null) {
                SdcardSpeaceWaringTipDialog sdcardSpeaceWaringTipDialog = new SdcardSpeaceWaringTipDialog(KwaiGameSDK.getMainActivity());
                sdcardSpeaceWaringTipDialog.setVersionInfo(versionInfo, DefaultApkUpgradeListener.this);
                sdcardSpeaceWaringTipDialog.show();
                sdcardSpeaceWaringTipDialogWeakReference = new WeakReference<>(sdcardSpeaceWaringTipDialog);
            }
        } else {
            // Nothing is shown while a progress dialog or an update prompt is still alive.
            if (null != downloadProgressDialogWeakReference && downloadProgressDialogWeakReference.get() != null) {
                return;
            }

            if (null != downloadProgressDialogWeakReference && downloadProgressDialogWeakReference.get() != null) {
                return;
            }

            if (null != updateTipDialogWeakReference && updateTipDialogWeakReference.get() != null) {
                return;
            }

            KwaiSDKlog.w(TAG, "startUpdate show updateTipdialog");


            if (versionInfo.isForce()) {
                UpdateTipDialog updateTipDialog = new UpdateTipDialog(KwaiGameSDK.getMainActivity()).setVersionInfo(versionInfo, DefaultApkUpgradeListener.this);
                updateTipDialog.show();
                updateTipDialogWeakReference = new WeakReference<>(updateTipDialog);
            } else {
                UpdateTipDialog updateTipDialog = new UpdateTipDialog(KwaiGameSDK.getMainActivity()).setVersionInfo(versionInfo, DefaultApkUpgradeListener.this);
                updateTipDialog.show();
                updateTipDialogWeakReference = new WeakReference<>(updateTipDialog);
            }
        }
    }

    @Override
    public void onDownloadFaild() {
        // Progress, waiting and failure events reach the user only through a live progress dialog
        // and are dropped otherwise.
        if (null != downloadProgressDialogWeakReference && downloadProgressDialogWeakReference.get() != null) {
            downloadProgressDialogWeakReference.get().downloadFailed();
        }
    }

    @Override
    public void onDownloadProgress(int progress) {
        if (null != downloadProgressDialogWeakReference && downloadProgressDialogWeakReference.get() != null) {
            downloadProgressDialogWeakReference.get().updateProgress(progress);
        }
    }

    @Override
    public void onDownloadWaiting() {
        if (null != downloadProgressDialogWeakReference && downloadProgressDialogWeakReference.get() != null) {
            downloadProgressDialogWeakReference.get().downloadPending();
        }
    }

    @Override
    public void onForceUpgradeFailNoStorePermission(VersionInfo version) {
    }

    /**
     * Only logs; no dialog is shown when no forced upgrade is needed.
     */
    @Override
    public void onWithoutForceUpgrade() {
        KwaiSDKlog.v(TAG, " onDontNeedUpgrade");
    }
}
