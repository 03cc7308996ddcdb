package com.kwai.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers of the pay gateway flow: money text, installed pay apps and the headers every gateway
 * request carries.
 */
public final class GatewayPayUtils {

  private GatewayPayUtils() {
  }

  /**
   * An amount in cents as yuan with two decimals, e.g. 600 gives "6.00" and 5 gives "0.05".
   */
  public static String getMoneyStrWithTwoDecimal(long cents) {
    return String.format(Locale.US, "%s%d.%02d", cents < 0 ? "-" : "", Math.abs(cents / 100), Math.abs(cents % 100));
  }

  public static boolean isInstalled(Context context, String packageName) {
    if (context == null || TextUtils.isEmpty(packageName)) {
      return false;
    }
    try {
      context.getPackageManager().getPackageInfo(packageName, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  public static boolean mapIsEmpty(Map<?, ?> map) {
    return map == null || map.isEmpty();
  }

  /**
   * The device and app the gateway request comes from.
   */
  public static Map<String, String> buildHeaderParam() {
    Map<String, String> headers = new HashMap<>();
    putIfPresent(headers, "device-id", DataUtil.getDeviceId());
    putIfPresent(headers, "app-id", DataUtil.getAppId());
    putIfPresent(headers, "package", DataUtil.getPackageName());
    putIfPresent(headers, "sdk-version", DataUtil.getSDKVersion());
    headers.put("os", "android");
    headers.put("os-version", SystemUtil.getSysVersion());
    putIfPresent(headers, "manufacturer", SystemUtil.getManufacturer());
    headers.put("locale", Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
    return headers;
  }

  private static void putIfPresent(Map<String, String> map, String key, String value) {
    if (!TextUtils.isEmpty(value)) {
      map.put(key, value);
    }
  }
}
