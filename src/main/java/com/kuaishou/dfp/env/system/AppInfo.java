/*
 * Wraps one installed package's PackageInfo and derives from it the fields callers read: APK path
 * and file, a 0/1 system-app marker, the installer package name and, optionally, the version name.
 * The four-argument constructor stores the context, package name and PackageManager before
 * loadPackageInfo runs, because loading queries that manager for the installer.
 * getFirstInstallTime and getAppLabel read the stored PackageInfo later, log any Throwable and
 * return a default. The no-argument constructor leaves packageInfo and apkFile null, so those
 * getters then return 0 and "KWE_N".
 */
package com.kuaishou.dfp.env.system;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.kuaishou.dfp.core.util.Logger;
import com.kuaishou.dfp.common.CommonUtil;

import java.io.File;

public class AppInfo {
    private Context context;
    private PackageInfo packageInfo;
    private PackageManager packageManager;
    public String packageName;
    public String versionName;
    public File apkFile;
    public String apkPath;
    /**
     * 1 when either system flag is present, else 0; for example flags 129 gives 1 and flags 0
     * gives 0.
     */
    public int isSystemApp;
    public long firstInstallTime;
    public int appFlag;
    private int appFlags = 0;
    /**
     * Stays "KWE_N" when the manager reports a null or empty installer.
     */
    public String installerPackage = "KWE_N";
    public boolean includeVersion = true;

    public String getStatusCode() {
        return "0";
    }

    public String getOwnerCode() {
        return "0";
    }

    public AppInfo() {
    }

    /**
     * needAppName is stored as includeVersion, so it decides whether versionName is filled; the
     * label is unaffected.
     */
    public AppInfo(PackageInfo i, Context c, boolean needAppName, PackageManager packageManager) {
        this.packageName = i.packageName;
        this.context = c;
        this.includeVersion = needAppName;
        this.packageManager = packageManager;
        this.loadPackageInfo(i);
    }

    private void loadPackageInfo(PackageInfo i) {
        this.packageInfo = i;
        this.apkPath = i.applicationInfo.sourceDir;
        // A null sourceDir leaves apkFile null, which makes getAppLabel skip the label lookup.
        this.apkFile = this.apkPath != null ? new File(this.apkPath) : null;
        this.appFlags = i.applicationInfo.flags;
        // FLAG_SYSTEM (1) or FLAG_UPDATED_SYSTEM_APP (128)
        this.isSystemApp = (this.appFlags & 1) == 1 || (this.appFlags & 128) == 128 ? 1 : 0;
        String installer = this.packageManager.getInstallerPackageName(this.packageName);
        if (!TextUtils.isEmpty(installer)) {
            this.installerPackage = installer;
        }

        if (this.includeVersion) {
            this.versionName = i.versionName;
        }
    }

    /**
     * The result is also kept in firstInstallTime, so when a Throwable is caught the method
     * returns whatever that field already held, initially 0.
     */
    @SuppressLint("NewApi")
    public long getFirstInstallTime() {
        try {
            if (this.packageInfo == null) {
                this.firstInstallTime = 0L;
            } else if (Build.VERSION.SDK_INT >= 9) {
                this.firstInstallTime = this.packageInfo.firstInstallTime;
            } else {
                this.firstInstallTime = 0L;
            }
        } catch (Throwable e) {
            Logger.logError(e);
        }

        return this.firstInstallTime;
    }

    public String getAppLabel() {
        String apkLabel = "KWE_N";
        try {
            // The label is loaded only when the APK file still exists on disk; a label that
            // cleanText leaves empty falls back to "KWE_N".
            if (this.apkFile != null && this.apkFile.exists()) {
                String tempLabel = this.packageInfo.applicationInfo.loadLabel(this.packageManager).toString();
                tempLabel = CommonUtil.cleanText(tempLabel);
                if (!TextUtils.isEmpty(tempLabel)) {
                    apkLabel = tempLabel;
                }
            }
        } catch (Throwable e) {
            Logger.logError(e);
        }

        return apkLabel;
    }
}
