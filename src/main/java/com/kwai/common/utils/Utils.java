/*
 * Collects small static helpers used across the app: carrier, connectivity and radio-type lookups
 * through Android system services, in-place pixel byte reordering, saving a Bitmap to a file, MD5
 * hex and AES-CBC encryption, an Accept-Language value and an overlay-permission check. Each
 * method is independent and keeps no state. The one internal link is that md5Hex formats its
 * digest through toHexString and the shared HEX_CHARS table. Most methods catch failures and
 * return null, false or an empty value instead of throwing.
 */
package com.kwai.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Utils {

    /**
     * 获取ISP信息
     *
     * @param context
     * @return
     */
    public static String getIsp(Context context) {
        // The non-empty SIM operator name wins; only when it is empty is the numeric operator code
        // matched against known codes, which map to localized names via the resource id
        // ResUtil.getString resolves. Any other code is returned as is, and a null code gives "".
        String isp;
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iMSI = manager.getSimOperator();
        String operator = manager.getSimOperatorName();
        if (TextUtils.isEmpty(operator)) {
            if (iMSI != null) {
                if (iMSI.equals("46000") || iMSI.equals("46002") || iMSI.equals("46007")) {
                    //中国移动
                    isp = context.getString(ResUtil.getString(context, "china_mobile"));
                } else if (iMSI.equals("46001") || iMSI.equals("46009")) {
                    //中国联通
                    isp = context.getString(ResUtil.getString(context, "china_unicom"));
                } else if (iMSI.equals("46003")) {
                    //中国电信
                    isp = context.getString(ResUtil.getString(context, "china_telecom"));
                } else {
                    isp = iMSI;
                }
            } else {
                isp = "";
            }
        } else {
            isp = operator;
        }
        return isp;
    }


    /**
     * 是否连接到WIFI
     *
     * @param context
     * @return
     */
    public static boolean isWifiConnected(Context context) {
        // Any exception from getNetworkInfo is caught, so the method reports false rather than
        // throwing.
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = null;
        try {
            wifiNetworkInfo = connMgr
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wifiNetworkInfo != null && wifiNetworkInfo.isConnected();
    }

    /**
     * 是否连接到网络
     *
     * @param context
     * @return
     */
    public static boolean isNetworkConnected(Context context) {
        // True only when an active network exists and is connected; no active network or an
        // exception from the lookup gives false.
        boolean result = false;
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        try {
            networkInfo = connMgr.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (networkInfo != null && networkInfo.isConnected()) {
            result = true;
        }
        return result;
    }

    /**
     * 获取当前活动网络信息
     *
     * @param context
     * @return
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        // Returns null both when no network is active and when the lookup throws.
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        try {
            info = manager.getActiveNetworkInfo();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return info;
    }

    /**
     * 转正ARGB_8888顺序
     *
     * @param buf RGBA_8888
     * @return ARGB_8888
     */
    public static int[] convertRGBA_8888toARGB_8888(int[] buf) {
        // Uses the device's native byte order, the order in which RGBA bytes stored in memory
        // appear inside each int.
        return convertRGBA_8888toARGB_8888(buf, ByteOrder.nativeOrder());
    }

    /**
     * 转正ARGB_8888顺序
     *
     * @param buf       RGBA_8888
     * @param dstOreder 字节序
     * @return ARGB_8888
     */
    public static int[] convertRGBA_8888toARGB_8888(int[] buf, ByteOrder dstOreder) {
        // Rewrites buf in place and returns the same array. Little-endian: the bytes R,G,B,A read
        // as 0xAABBGGRR; A and G stay put, R moves up and B moves down, so 0x80112233 becomes
        // 0x80332211. The mask after >> drops the sign-extended bits. Big-endian: the int reads
        // 0xRRGGBBAA, so A rotates to the top and 0x11223380 becomes 0x80112233.
        int i = buf.length - 1;
        int v;
        if (dstOreder == ByteOrder.LITTLE_ENDIAN) {
            // ABGR->ARGB
            for (; i >= 0; i--) {
                v = buf[i];
                buf[i] = (v & 0xff00ff00) |
                        ((v << 16) & 0x00ff0000) |
                        ((v >> 16) & 0x000000ff);
            }
        } else {
            // RGBA->ARGB
            for (; i >= 0; i--) {
                v = buf[i];
                buf[i] = ((v << 24) & 0xff000000) |
                        ((v >> 8) & 0x00ffffff);
            }
        }
        return buf;
    }

    /**
     * 将位图写入文件
     *
     * @param bmp     Bitmap
     * @param path    File
     * @param format  CompressFormat
     * @return
     */
    public static File bitmapToImage(Bitmap bmp, File path, Bitmap.CompressFormat format) {
        try {
            if (!path.exists()) {
                // FileOutputStream truncates an existing file, so the image replaces any old
                // contents.
                path.createNewFile();
            }
            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(path));
            try {
                // 将位图信息写进文件
                bmp.compress(format, 100, out);
                out.flush();
            } finally {
                out.close();
            }
            // The caller's Bitmap is recycled after writing, so it must not be drawn or reused
            // after this call.
            if (bmp != null) {
                if (!bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The path is returned whether or not the write succeeded, so callers cannot use the
        // return value to detect failure.
        return path;
    }

    /**
     * 计算MD5并返回16进制字符串
     *
     * @param message
     * @return
     */
    public static String md5Hex(byte[] message) {
        try {
            // Null or empty input returns null rather than the digest of no bytes.
            if (message == null || message.length == 0) {
                return null;
            }
            String algorithm = "MD5";
            MessageDigest md = MessageDigest.getInstance(algorithm);
            if (md != null) {
                md.update(message);
                byte[] digest = md.digest();
                if (digest != null && digest.length >= 1) {
                    // An MD5 digest is 16 bytes, so the result is 32 lowercase hex characters.
                    return toHexString(digest, 0, digest.length);
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Data encryption
     *
     * @param content
     * @param keyBytes
     * @param ivBytes
     * @return byte[]
     */
    public static byte[] aesEncrypt(byte[] content, byte[] keyBytes, String ivBytes) {
        try {
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The IV is the UTF-8 bytes of the string. CBC needs a 16-byte IV and AES a 16, 24 or
            // 32-byte key, and any other size makes init throw. The padding means the output
            // length is rounded up to the next multiple of 16, so 20 bytes of content encrypt to
            // 32.
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(ivBytes.getBytes("utf-8")));
            byte[] result = cipher.doFinal(content);
            return result;
        } catch (Exception e) {
        }
        // Any failure returns null, never the input unencrypted.
        return null;
    }

    /**
     * Lowercase digits, indexed by a nibble value 0 to 15.
     */
    static final char[] HEX_CHARS = "0123456789abcdef".toCharArray();

    /**
     * 将字节流转化为16进制字符串
     *
     * @param bytes  字节流
     * @param offset 开始位置
     * @param length 长度
     * @return 16进制字符串
     */
    public static String toHexString(byte[] bytes, int offset, int length) {
        if (bytes == null) {
            throw new NullPointerException("bytes is null");
        }
        if (offset < 0 || (offset + length) > bytes.length) {
            throw new IndexOutOfBoundsException();
        }
        // Each byte yields two chars, high nibble first. A byte of -1 masks to 0xFF and gives
        // "ff", and 0x0A gives "0a".
        char[] out = new char[length * 2];
        int c;
        for (int i = 0, j = 0; i < length; i++) {
            c = bytes[i + offset] & 0xFF;
            out[j++] = HEX_CHARS[c >> 4];
            out[j++] = HEX_CHARS[c & 0xF];
        }
        return new String(out, 0, out.length);
    }

    /**
     * [设置语言编码]
     *
     * @return
     */
    public static String getAcceptLanguage() {
        // A default locale of Chinese in China gives "zh-cn", and a locale with no country gives
        // just the language code, such as "en".
        String acceptLanguage = "";
        String language = Locale.getDefault().getLanguage();
        String region = Locale.getDefault().getCountry();

        if (!TextUtils.isEmpty(region)) {
            acceptLanguage += language + "-" + region.toLowerCase();
        } else {
            acceptLanguage += language;
        }
        return acceptLanguage;
    }


    /**
     * 获取网络类型
     *
     * @param context
     * @return
     */
    public static String getNetWorkType(Context context) {
        // Returns the connectivity type name of the active network, or null when nothing is
        // connected. Unlike getActiveNetworkInfo, a failure in the lookup is not caught.
        String netWorkType = null;
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            netWorkType = networkInfo.getTypeName();
        }
        return netWorkType;
    }

    /**
     * Classifies the telephony radio technology rather than the active connection, so it can
     * report "3g" or "4g" while traffic goes over Wi-Fi. Types not listed, unknown ones included,
     * stay "Notfound".
     */
    public static String getNetworkType(Context context) {
        String type = "Notfound";
        TelephonyManager manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        switch (manager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                type = "2g";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                type = "3g";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                type = "4g";
                break;
        }
        return type;
    }

    /**
     * @param originString
     * @return 返回不为NULL的字符串
     */
    public static String getNoNullString(String originString) {
        // Both null and "" come back as "".
        return TextUtils.isEmpty(originString) ? "" : originString;
    }

    /**
     * Check whether this app has android:permission.SYSTEM_ALERT_WINDOW permission.
     * If <code>true</code>， you can use
     * WindowManager.LayoutParams#TYPE_APPLICATION_OVERLAY type
     * or WindowManager.LayoutParams#TYPE_SYSTEM_OVERLAY or WindowManager.LayoutParams#TYPE_SYSTEM_ERROR.
     * Otherwise, you can't use above window type.
     * <p>
     * see Settings.ACTION_MANAGE_OVERLAY_PERMISSION
     *
     * @param context
     * @return
     */
    public static boolean canDrawOverlays(Context context) {
        // Below API 23 it returns true without asking the system; from 23 on it checks the runtime
        // overlay grant.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || Settings.canDrawOverlays(context);
    }
}
