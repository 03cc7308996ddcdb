/*
 * Runs an app self-upgrade flow. checkUpdate loads the cached version record, replaces it with the
 * server's answer and saves it to shared preferences. checkNeedUpdate then works on the UI thread:
 * it asks for storage permission if needed, reuses a downloaded APK whose MD5 matches, or asks the
 * listener to start a download. The download goes through FileDownloader into the app's files
 * directory, and installApp checks the file's MD5 and package name before opening the system
 * installer. All steps share the info record and the flags for user cancel and pending permission,
 * so checkUpdate must run before the others have data.
 */
package com.kwai.common.internal.upgrade;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.kwai.common.ActivityLifeCycleListenerImpl;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.KwaiGameSDK;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.allin.ad.guaranteed.impl.FileProvider;
import com.kwai.common.internal.log.KwaiSDKlog;
import com.kwai.common.internal.net.KwaiNetwork;
import com.kwai.common.internal.upgrade.model.VersionInfo;
import com.kwai.common.plugins.interfaces.IUpgrade;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.login.model.LoginStatusType;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.MD5Utils;
import com.kwai.common.utils.PermissionUtil;
import com.kwai.common.utils.ThreadUtil;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 升级管理
 */
public final class UpdateManager implements IUpgrade {
  /**
   * Lazily created in getInstance with double-checked locking.
   */
  private static UpdateManager sInstance;

  private static final String PREF_KEY_UPDATE_VERSION = "PREF_KEY_UPDATE_VERSION";

  /**
   * Set by either cancel method; once true, needShowUpgradeDialog returns false for a non-forced
   * update, so checkNeedUpdate only runs its callback.
   */
  private boolean userManualCancelUpgrade;
  private static final String TAG = "AllInUpdateManager";
  /**
   * Callback stored by startUpdate and run when the user cancels a non-forced upgrade, so the
   * caller's flow can continue.
   */
  private Runnable doNextCallback;
  /**
   * Current version record, replaced by checkUpdate and read by almost every method; null means no
   * version data is known.
   */
  private VersionInfo info;

  /**
   * Starts as the default listener; the setter ignores null, so in this class it is never null.
   */
  private AllInApkUpgradeListener allinApkUpgradeListener = new DefaultApkUpgradeListener();

  /**
   * True only while hasUpdate is waiting on a storage permission request; the permission callback
   * below ignores results otherwise.
   */
  private boolean isBlockByStoragePermission;

  private UpdateManager() {
    // Handles the storage permission result for the request made in hasUpdate.
    KwaiGameSDK.addActivityLifeCycleListener(new ActivityLifeCycleListenerImpl() {
      @Override
      public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
          int[] grantResults) {
        if (null == info) {
          return;
        }
        if (!isBlockByStoragePermission) {
          return;
        }
        if (requestCode == PermissionUtil.PermissionType.READ_WRITE_EXTERNAL_STORAGE.getRequestCode()) {
          isBlockByStoragePermission = false;
          // If granted, a custom listener gets a fresh check, while the default listener does
          // nothing; if denied, the listener is told the forced upgrade cannot proceed.
          if (grantResults != null && grantResults.length > 0
              && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //非默认监听时重新检查升级
            if (!DefaultApkUpgradeListener.class.getName().equals(allinApkUpgradeListener.getClass().getName())) {
              UpdateManager.this.checkNeedUpdate(null);
            }
          } else {
            allinApkUpgradeListener.onForceUpgradeFailNoStorePermission(info);
          }
        }
      }
    });
  }

  //从包中获取包名
  private static String getApkPackageName(Activity activity, File file) {
    // Returns an empty string when the file is missing, no PackageManager exists, or the archive
    // cannot be parsed, and callers treat that as a mismatch.
    String packageName = "";
    if (file == null || !file.exists()) {
      return packageName;
    }
    PackageManager pm = activity.getPackageManager();
    if (null == pm) {
      return packageName;
    }
    PackageInfo info = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
    if (info == null || info.applicationInfo == null) {
      return packageName;
    }
    packageName = info.applicationInfo.packageName;
    return packageName;
  }

  private VersionInfo getInfoFromPF() {
    VersionInfo info = null;
    // A stored value that fails to parse is logged and yields null.
    String jsonStr = DataUtil.getSPValue(PREF_KEY_UPDATE_VERSION);
    if (jsonStr != null) {
      JSONObject jObject;
      try {
        jObject = new JSONObject(jsonStr);
        info = new VersionInfo(jObject);
      } catch (Exception e) {
        KwaiSDKlog.e(TAG, e.getMessage());
      }
    }
    return info;
  }

  public static UpdateManager getInstance() {
    if (sInstance == null) {
      synchronized (UpdateManager.class) {
        if (sInstance == null) {
          sInstance = new UpdateManager();
        }
      }
    }
    return sInstance;
  }


  //请求网络
  private VersionInfo getVersionInfo() {
    Map<String, String> params = new HashMap<String, String>();
    params.put("app_id", CommonConfigManager.getAppId());

    // The response body is returned directly, so checkUpdate waits for this request.
    String resultStr = KwaiNetwork.get(KwaiGameConstant.getAppVersionUrl(), params, KwaiNetwork.getDefaultHeaders());
    if (resultStr == null) {
      KwaiSDKlog.e(TAG, "获取强更信息失败");
    }

    // A null, empty or non-success response falls through to the final return, which is the field,
    // not a new record. Example: when the server is unreachable, checkUpdate keeps the cached
    // record from getInfoFromPF.
    if (!TextUtils.isEmpty(resultStr)) {
      try {
        JSONObject resultJO = new JSONObject(resultStr);
        int result = resultJO.optInt("result");
        if (1 == result) {
          VersionInfo info = new VersionInfo();
          String packageName = resultJO.optString("package");
          // A response for another package keeps the current record unchanged, but an empty
          // package name is accepted.
          if (!TextUtils.isEmpty(packageName) && !packageName.equals(DataUtil.getPackageName())) {
            return this.info;
          }
          int version = resultJO.optInt("latest_version_code");
          String version_name = resultJO.optString("latest_version_name");
          String desc = resultJO.optString("description");
          boolean isForce = resultJO.optBoolean("force_update");
          String url = resultJO.optString("download_url");
          long size = resultJO.optLong("file_size");
          String md5 = resultJO.optString("checksum");

          info.setPackageName(packageName);
          info.setVersion(version);
          info.setVersionName(version_name);
          info.setDescription(desc);
          info.setForce(isForce);
          info.setUrl(url);
          info.setSize(size);
          info.setMd5(md5);

          // When the version and force flag match the cached record, the cached MD5 and download
          // path carry over so startUpdate can reuse a file already on disk. Example: cached
          // version 12 with a saved path, server answers 12 again, and the new record keeps that
          // path.
          if (null == this.info) {
            return info;
          }
          if (this.info.getVersion() != info.getVersion()) {
            return info;
          }
          if (this.info.isForce() != info.isForce()) {
            return info;
          }

          if (!TextUtils.isEmpty(this.info.getMd5()) && !TextUtils.isEmpty(this.info.getDownloadFilePath())) {

            info.setMd5(this.info.getMd5());
            info.setDownloadFilePath(this.info.getDownloadFilePath());
          }
          return info;
        }
      } catch (Exception e) {
        KwaiSDKlog.e(TAG, "拉取升级数据错误:" + e.getMessage() + "  " + resultStr);
      }
    }

    return info;
  }

  private void gotoInstallApk(final Activity activity, final File file) {
    String packageName = getApkPackageName(activity, file);
    // Installs only an APK whose package name equals the running app's. Anything else is deleted
    // and a toast is shown.
    if (TextUtils.isEmpty(packageName) || !packageName.equals(activity.getPackageName())) {
      Toast.makeText(activity, "install cancel ,apk illege", Toast.LENGTH_SHORT).show();
      if (null != file) {
        file.delete();
      }
      return;
    }
    KwaiSDKlog.v(TAG, " gotoInstallApk ");
    Intent i = new Intent(Intent.ACTION_VIEW);
    try {
      // Makes the file readable to the installer process, since it sits in the private files
      // directory; failures are ignored.
      new ProcessBuilder("chmod", "644", file.toString()).start();
    } catch (IOException e) {
    }
    // From API 24 a content URI from the ".allin.fileprovider" authority with a read grant is
    // used; older versions use a file URI and a new-task flag.
    if (Build.VERSION.SDK_INT >= 24) {
      i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      Uri contentUri = FileProvider
          .getUriForFile(activity.getApplication(), activity.getPackageName() + ".allin.fileprovider",
              file);
      i.setDataAndType(contentUri, "application/vnd.android.package-archive");
    } else {
      i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
      i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    activity.startActivity(i);
  }

  /**
   * Returns true when the server version is above the installed versionCode, even when it has just
   * requested storage permission. Example: installed 10, server 12 gives true; installed 12,
   * server 12 gives false.
   */
  private boolean hasUpdate(Activity activity) {
    if (activity == null || activity.isFinishing()) {
      KwaiSDKlog.w(TAG, "activity is finish so cancel update");
      return false;
    }
    int version = DataUtil.getAppVersionCode();
    KwaiSDKlog.w(TAG, "now versionIs :" + version + " newVersion:" + (info != null ? info.getVersion() : " no data"));
    if (info != null && info.getVersion() > version) {
      if (Build.VERSION.SDK_INT >= 23) {
        //判断一下没有Storage权限是不是拒绝了
        int flag1 = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (PackageManager.PERMISSION_DENIED == flag1) {
          String[] permissions = {
              Manifest.permission.WRITE_EXTERNAL_STORAGE
          };
          // 无权限申请权限
          PermissionUtil.requestPermissions(activity, permissions, PermissionUtil.PermissionType
              .READ_WRITE_EXTERNAL_STORAGE);
          KwaiSDKlog.w(TAG, "no storage permission is finish so request");
          isBlockByStoragePermission = true;
          return true;
        }
      }
      isBlockByStoragePermission = false;
      return true;
    }
    // When no newer version exists, any leftover APK at the recorded path is deleted, but only if
    // storage can be written.
    if (info != null && !TextUtils.isEmpty(info.getDownloadFilePath())) {
      if (Build.VERSION.SDK_INT < 23 || activity.checkSelfPermission(
          Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
        if (new File(info.getDownloadFilePath()).exists()) {
          new File(info.getDownloadFilePath()).delete();
          KwaiSDKlog.w(TAG, "app is new ,so delete apk file");
        }
      }
    }
    isBlockByStoragePermission = false;
    return false;
  }

  private boolean needShowUpgradeDialog() {
    // Example: a non-forced update the user already cancelled gives false; a forced one always
    // gives true.
    return info == null || info.force || !userManualCancelUpgrade;
  }

  private void saveVersionInfo(VersionInfo info) {
    if (info != null) {
      // If toJSONObject returns null, nothing is saved and the previous preference value stays.
      JSONObject jObject = info.toJSONObject();
      if (jObject != null) {
        DataUtil.saveSPValue(PREF_KEY_UPDATE_VERSION, jObject.toString());
      }
    }
  }

  private void startUpdate(Activity activity, Runnable runnable) {
    int version = DataUtil.getAppVersionCode();
    if (info != null && info.getVersion() > version) {
      KwaiSDKlog.w(TAG, "startUpdate");
      // A null runnable keeps any earlier callback.
      if (runnable != null) {
        this.doNextCallback = runnable;
      }

      // Reuses a recorded file whose MD5 matches and skips the download. On a mismatch the file is
      // deleted; on a hashing error it is logged. Both cases fall through to a fresh download.
      if (null != info && !TextUtils.isEmpty(info.getDownloadFilePath()) && !TextUtils.isEmpty((info.getMd5())) &&
          new File(info.getDownloadFilePath()).exists()) {
        try {
          String compareMd5 = MD5Utils.toHexString(MD5Utils.getFileMD5Digest(new File(info.getDownloadFilePath())));
          if (info.getMd5().equalsIgnoreCase(compareMd5)) {
            allinApkUpgradeListener.onApkDownloadComplete(info);
            return;
          } else {
            new File(info.getDownloadFilePath()).delete();
          }
        } catch (Exception e) {
          KwaiSDKlog.e(TAG, e.getMessage());
        }
      }
      // The listener decides how to download, for example by calling gotoDownloadApk.
      allinApkUpgradeListener.onApkNeedDownload(info);
    }
  }

  public void cancelDownloadApk() {
    //取消用户的默认下载流程
    if (info != null && !info.isForce()) {
      if (doNextCallback != null) {
        doNextCallback.run();
      }
    }
    // Pauses every FileDownloader task, not only the APK download.
    FileDownloader.getImpl().pauseAll();
    userManualCancelUpgrade = true;
  }

  public void cancelInstallApk() {
    //取消用户的默认下载流程
    if (info != null && !info.isForce()) {
      if (doNextCallback != null) {
        doNextCallback.run();
      }
    }
    userManualCancelUpgrade = true;
  }

  public void checkNeedUpdate(final Runnable runnable) {
    // Every exit runs the callback at once, except the startUpdate path, which stores it as
    // doNextCallback.
    ThreadUtil.executeUI(new Runnable() {
      @Override
      public void run() {
        if (KwaiGameSDK.getMainActivity() == null) {
          if (runnable != null) {
            runnable.run();
          }
          return;
        }
        // The upgrade check only proceeds while the login status is NONE_LOGIN; any other status
        // passes straight to the callback.
        if (KwaiUserDispatcher.getInstance().getLoginStatusType()
            != LoginStatusType.NONE_LOGIN) {
          if (runnable != null) {
            runnable.run();
          }
          return;
        }
        if (needShowUpgradeDialog() && UpdateManager.getInstance()
            .hasUpdate(KwaiGameSDK.getMainActivity())) {
          UpdateManager.getInstance().startUpdate(KwaiGameSDK.getMainActivity(), runnable);
        } else {
          if (runnable != null) {
            runnable.run();
          }
        }
      }
    });
  }

  public void checkUpdate() {
    // The cached record is loaded first so getVersionInfo can compare with it or return it when
    // the request fails.
    info = getInfoFromPF();
    info = getVersionInfo();
    if (info != null) {
      saveVersionInfo(info);
    }
    if (allinApkUpgradeListener != null) {
      // The listener is told there is no forced upgrade when no record exists or the server
      // version is not above the installed one.
      if (info == null || info.getVersion() <= DataUtil.getAppVersionCode()) {
        allinApkUpgradeListener.onWithoutForceUpgrade();
      }
    }
    checkNeedUpdate(null);
  }

  public String getApkDownloadPath() {
    if (null == info) {
      return "";
    }
    //启动SDK下的files目录
    String versionName = String.valueOf(info.getVersionName()).replace(File.separatorChar, '_');
    String apkName =
        KwaiGameSDK.getApplicationContext().getPackageName() + "_" + info.getVersion() + "_" + versionName
            + ".apk";
    return new File(KwaiGameSDK.getApplicationContext().getFilesDir(), apkName).getAbsolutePath();
  }

  public void gotoDownloadByDownloder(final Activity activity) {
    KwaiSDKlog.v(TAG, " gotoDownloadByDownloder ");
    // Needs a non-null info for getUrl. The path comes from getApkDownloadPath, so installApp
    // looks for the same file.
    FileDownloader.getImpl().create(info.getUrl()).setPath(getApkDownloadPath()).setListener(
        new FileDownloadLargeFileListener() {
          @Override
          protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
            KwaiSDKlog.v(TAG, " pending");
            if (allinApkUpgradeListener != null) {
              allinApkUpgradeListener.onDownloadWaiting();
            }
          }

          @Override
          protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
            long precent = 0;
            //totalBytes有可能是-1
            //此时以info里面拿到的size为准
            if (totalBytes <= 0 && info.getSize() > 0) {
              totalBytes = info.getSize();
            }
            if (totalBytes > 0) {
              precent = (100 * soFarBytes) / totalBytes;
            }
            if (allinApkUpgradeListener != null) {
              allinApkUpgradeListener.onDownloadProgress((int) precent);
            }
          }

          @Override
          protected void completed(BaseDownloadTask task) {
            Log.v(TAG, "apk completed");
            if (allinApkUpgradeListener != null) {
              allinApkUpgradeListener.onApkDownloadComplete(info);
            }
          }

          @Override
          protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
            Log.v(TAG, " paused");
            if (allinApkUpgradeListener != null) {
              allinApkUpgradeListener.onDownloadWaiting();
            }
          }

          @Override
          protected void error(BaseDownloadTask task, Throwable e) {
            Log.v(TAG, " error");
            if (allinApkUpgradeListener != null) {
              allinApkUpgradeListener.onDownloadFaild();
            }
          }

          @Override
          protected void warn(BaseDownloadTask task) {
          }
        }).start();
  }

  public void installApp(final Activity activity) {
    ThreadUtil.executeUI(new Runnable() {
      @Override
      public void run() {
        // A missing file only shows a toast; the listener is not told.
        File file = new File(getApkDownloadPath());
        if (!file.exists()) {
          Toast.makeText(activity, "install cancel , apk not found", Toast.LENGTH_SHORT).show();
        } else {

          // Records the path so a later startUpdate can check and reuse this file.
          info.setDownloadFilePath(file.getAbsolutePath());

          try {
            String fileMd5 = MD5Utils.toHexString(MD5Utils.getFileMD5Digest(file));
            // An empty server MD5 skips the check, and hashing errors are logged before install
            // goes ahead.
            if (!TextUtils.isEmpty(info.getMd5()) && !info.getMd5().equalsIgnoreCase(fileMd5)) {
              file.delete();
              Toast.makeText(activity, "install cancel ,apk illege", Toast.LENGTH_SHORT).show();
              return;
            }
          } catch (NoSuchAlgorithmException e) {
            KwaiSDKlog.e(TAG, e.getMessage());
          } catch (IOException e) {
            KwaiSDKlog.e(TAG, e.getMessage());
          }

          gotoInstallApk(activity, file);
        }
      }
    });

    // Persists the record from a worker thread, separately from the UI task above.
    ThreadUtil.execute(new Runnable() {
      @Override
      public void run() {
        saveVersionInfo(info);
      }
    });
  }

  public void setAllinApkUpgradeListener(AllInApkUpgradeListener allinApkUpgradeListener) {
    // Null is ignored, and a new listener is told at once when no newer version is known.
    if (allinApkUpgradeListener != null) {
      this.allinApkUpgradeListener = allinApkUpgradeListener;
      if (this.allinApkUpgradeListener != null) {
        if (info == null || info.getVersion() <= DataUtil.getAppVersionCode()) {
          this.allinApkUpgradeListener.onWithoutForceUpgrade();
        }
      }
    }
  }

  @Override
  public void gotoDownloadApk(Activity activity) {
    gotoDownloadByDownloder(activity);
  }

  @Override
  public void cancelGotoDownloadApk() {
    cancelDownloadApk();
  }

  @Override
  public void gotoInstallApk(Activity activity) {
    installApp(activity);
  }

  @Override
  public void cancelGotoInstallApk(Activity activity) {
    cancelInstallApk();
  }

  @Override
  public void stopDownloadWhenDownloading() {
    // Pauses downloads without setting the cancel flag or running the stored callback.
    FileDownloader.getImpl().pauseAll();
  }

  @Override
  public long getSdcardFreeSpace() {
    // Usable bytes on the external storage root, not in the files directory where the APK is
    // written.
    return Environment.getExternalStorageDirectory().getUsableSpace();
  }
}
