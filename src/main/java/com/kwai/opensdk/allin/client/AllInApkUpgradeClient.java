/*
 * Static entry points to the upgrade flow. Each call forwards to the KwaiUpgradeDispatcher
 * singleton, so download and install state live there.
 */
package com.kwai.opensdk.allin.client;

import android.app.Activity;

import com.kwai.common.plugins.router.KwaiUpgradeDispatcher;

public class AllInApkUpgradeClient {

  public static void gotoDownloadApk(Activity activity){
    KwaiUpgradeDispatcher.getInstance().gotoDownloadApk(activity);
  }

  public static void cancelGotoDownloadApk(Activity activity){
    KwaiUpgradeDispatcher.getInstance().cancelGotoDownloadApk();
  }

  public static void gotoInstallApk(Activity activity){
    KwaiUpgradeDispatcher.getInstance().gotoInstallApk(activity);
  }

  public static void cancelGotoInstallApk(Activity activity){
    KwaiUpgradeDispatcher.getInstance().cancelGotoInstallApk(activity);
  }

  public static void stopDownloadWhenDownloading(){
    KwaiUpgradeDispatcher.getInstance().stopDownloadWhenDownloading();
  }

  /**
   * Any Throwable, including a missing dispatcher class, gives Long.MAX_VALUE, so a free-space
   * check against it always passes.
   */
  public static long getSdcardFreeSpace(){
    try{
      return KwaiUpgradeDispatcher.getInstance().getSdcardFreeSpace();
    }catch (Throwable e){
      return Long.MAX_VALUE;
    }
  }
}
