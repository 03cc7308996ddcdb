package com.kwai.common.utils;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Tells the vendor ROM the device runs, from the system properties each vendor sets. The
 * properties are read once and cached.
 */
public final class RomUtils {

  public static final String ROM_MIUI = "MIUI";
  public static final String ROM_EMUI = "EMUI";
  public static final String ROM_VIVO = "VIVO";
  public static final String ROM_OPPO = "OPPO";
  public static final String ROM_FLYME = "FLYME";
  public static final String ROM_OTHER = "OTHER";

  private static final String KEY_MIUI = "ro.miui.ui.version.name";
  private static final String KEY_EMUI = "ro.build.version.emui";
  private static final String KEY_VIVO = "ro.vivo.os.version";
  private static final String KEY_OPPO = "ro.build.version.opporom";

  private static String sRomName;
  private static String sRomVersion;

  private RomUtils() {
  }

  public static boolean isMiui() {
    return ROM_MIUI.equals(getRomName());
  }

  public static boolean isEmui() {
    return ROM_EMUI.equals(getRomName());
  }

  public static boolean isVivo() {
    return ROM_VIVO.equals(getRomName());
  }

  public static boolean isOppo() {
    return ROM_OPPO.equals(getRomName());
  }

  public static boolean isFlyme() {
    return ROM_FLYME.equals(getRomName());
  }

  /**
   * The ROM's name and version joined by "_", e.g. "MIUI_V12"; for other ROMs the build's display
   * id, e.g. "OTHER_QP1A.190711.020".
   */
  public static String getRom() {
    String name = getRomName();
    return name + "_" + (sRomVersion == null ? "" : sRomVersion);
  }

  private static synchronized String getRomName() {
    if (sRomName != null) {
      return sRomName;
    }
    if (!TextUtils.isEmpty(sRomVersion = getProp(KEY_MIUI))) {
      sRomName = ROM_MIUI;
    } else if (!TextUtils.isEmpty(sRomVersion = getProp(KEY_EMUI))) {
      sRomName = ROM_EMUI;
    } else if (!TextUtils.isEmpty(sRomVersion = getProp(KEY_VIVO))) {
      sRomName = ROM_VIVO;
    } else if (!TextUtils.isEmpty(sRomVersion = getProp(KEY_OPPO))) {
      sRomName = ROM_OPPO;
    } else {
      sRomVersion = Build.DISPLAY;
      if (!TextUtils.isEmpty(sRomVersion)
          && sRomVersion.toUpperCase(Locale.US).contains(ROM_FLYME)) {
        sRomName = ROM_FLYME;
      } else {
        sRomName = ROM_OTHER;
      }
    }
    return sRomName;
  }

  /**
   * Reads a system property through the hidden SystemProperties class; "" when it is unset or
   * cannot be read.
   */
  private static String getProp(String key) {
    try {
      Class<?> clazz = Class.forName("android.os.SystemProperties");
      Method get = clazz.getMethod("get", String.class, String.class);
      Object value = get.invoke(null, key, "");
      return value == null ? "" : value.toString();
    } catch (Throwable e) {
      return "";
    }
  }
}
