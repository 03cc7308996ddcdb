package com.kwai.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.kwai.common.internal.model.PWFreeType;

/**
 * Facts about the device, the system and the app: screen, status bar, carrier and versions.
 */
public final class SystemUtil {

  private SystemUtil() {
  }

  public static int getScreenWidth(Context context) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    return metrics.widthPixels;
  }

  public static int getScreenHeight(Context context) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    return metrics.heightPixels;
  }

  /**
   * The status bar's height in pixels from the system dimension; 0 when the system has none.
   */
  public static int getStatusBarHeight(Context context) {
    Resources resources = context.getResources();
    int id = resources.getIdentifier("status_bar_height", "dimen", "android");
    return id > 0 ? resources.getDimensionPixelSize(id) : 0;
  }

  /**
   * Whether the activity's window hides the status bar.
   */
  public static boolean isFullScreen(Activity activity) {
    if (activity == null || activity.getWindow() == null) {
      return false;
    }
    int flags = activity.getWindow().getAttributes().flags;
    return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)
        == WindowManager.LayoutParams.FLAG_FULLSCREEN;
  }

  /**
   * The carrier of the SIM, from its MCC+MNC: China Mobile, Unicom or Telecom; null for any other
   * or when there is no SIM.
   */
  public static PWFreeType getChineseOperator(Context context) {
    if (context == null) {
      return null;
    }
    String operator = null;
    try {
      TelephonyManager manager =
          (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      if (manager != null) {
        operator = manager.getSimOperator();
      }
    } catch (Exception e) {
      operator = null;
    }
    return toOperator(operator);
  }

  static PWFreeType toOperator(String operator) {
    if (TextUtils.isEmpty(operator)) {
      return null;
    }
    switch (operator) {
      case "46000":
      case "46002":
      case "46004":
      case "46007":
      case "46008":
        return PWFreeType.CMCC;
      case "46001":
      case "46006":
      case "46009":
        return PWFreeType.CUCC;
      case "46003":
      case "46005":
      case "46011":
        return PWFreeType.CTCC;
      default:
        return null;
    }
  }

  /**
   * The app's version name; "" when it cannot be read.
   */
  public static String getAppVersion(Context context) {
    if (context == null) {
      return "";
    }
    try {
      PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      return info.versionName == null ? "" : info.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      return "";
    }
  }

  /**
   * The Android release, e.g. "10".
   */
  public static String getSysVersion() {
    return Build.VERSION.RELEASE;
  }

  /**
   * The Android release with its API level, e.g. "10(29)".
   */
  public static String getSystemVersion() {
    return Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")";
  }

  public static String getManufacturer() {
    return Build.MANUFACTURER;
  }
}
