/*
 * Collects static Android helpers used across the SDK: process and device checks, app meta-data,
 * asset text and properties, network address lookup, reflective instantiation, and reading a tag
 * appended to the installed APK. Many methods catch their failures, log them through Flog or print
 * the stack trace, and answer with a fallback of null, an empty string or an empty map, so callers
 * must check those values rather than expect exceptions. getMetaDataByKey and
 * readAppendInfoInAPKFile take their context from GlobalData instead of a parameter.
 */
package com.kwai.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.OkHttpManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AllInSdkUtil {

  /**
   * Byte size of the little-endian length field that sits right before the magic sign at the end
   * of the APK.
   */
  static final int LEN_BYTE_DATA = 2;

  /**
   * Shortcut for getImpl with Object.class, so any class that can be instantiated is accepted.
   */
  public static Object getImpl(String className) {
    return getImpl(className, Object.class);
  }

  private static String getCurProcessName(Context context) {
    // Matches this process's pid against the running-process list; gives null when ActivityManager
    // or the list is unavailable or no entry matches.
    int pid = android.os.Process.myPid();
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    if (activityManager != null && activityManager.getRunningAppProcesses() != null) {
      for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
        if (appProcess.pid == pid) {
          return appProcess.processName;
        }
      }
    }

    return null;
  }

  public static boolean isMainProcess(Context context) {
    String packageName = context.getPackageName();
    String curProcName = getCurProcessName(context);

    Flog.d("AllInUtil", "processName:" + curProcName);

    // A process whose name cannot be found counts as the main one; otherwise only a process named
    // exactly like the package is main, so a name such as package:remote is not.
    return null == curProcName || curProcName.equals(packageName);
  }

  /**
   * 读取appInfo参数
   */
  public static String getMetaDataByKey(String key) {
    // Gives null without a GlobalData context or package manager, or when the package is not
    // found. When meta-data exists but the key is absent, String.valueOf turns the null into the
    // string "null"; non-string values such as integers come back in their String.valueOf form.
    String result = null;

    if (GlobalData.getContext() != null) {
      PackageManager manager = GlobalData.getContext().getPackageManager();
      if (manager != null) {
        try {
          ApplicationInfo applicationInfo = manager.getApplicationInfo(GlobalData.getContext().getPackageName(), PackageManager.GET_META_DATA);
          Bundle bundle = applicationInfo.metaData;

          if (null != bundle) {
            result = String.valueOf(bundle.get(key));
          }

        } catch (PackageManager.NameNotFoundException e) {
        }
      }
    }

    return result;
  }

  public static void putJson(JSONObject jsonObject, String key, Object value) {
    // Skips a null object, a key NoneUtil.isValidString rejects, or a null value; a JSONException
    // from put is only printed.
    if (jsonObject != null && NoneUtil.isValidString(key) && value != null) {
      try {
        jsonObject.put(key, value);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  public static String getIpFromNet() {
    // Stays "" unless the request succeeds, so callers test for emptiness rather than null.
    String ip = "";
    Request.Builder requestBuilder = OkHttpManager.getDefaultRequestBuild().get()
        .url("https://center-api.game.example/rest/w/game/center/pay/ip");
    try {
      Response response = OkHttpManager.getOkHttpClient(null).newCall(requestBuilder.build()).execute();
      if (response != null && response.isSuccessful()) {
        String result = response.body().string();
        ip = TextUtils.isEmpty(result) ? "" : result.replaceAll("\"", "").trim();
      }
      // Closes the response whether or not it succeeded, releasing its connection.
      if (response != null) {
        response.close();
      }
    } catch (Exception e) {
      Flog.e("AllinSdkUtil", e.getMessage());
      Flog.logException(e);
    }
    return ip;
  }

  private static boolean noPhoneFun(Context context) {
    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    // True only when a TelephonyManager exists and reports no phone radio; a missing manager gives
    // false.
    boolean result = telephonyManager != null && (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
    return result;
  }

  public static boolean isPad(Context context) {
    // Counts as a pad only with no phone radio and a screen size bucket of LARGE or above, so a
    // large-screen device with telephony is not a pad.
    return noPhoneFun(context) && ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
  }

  public static String intIP2StringIP(int ip) {
    // Reads the int lowest byte first, so 0x0100A8C0 gives 192.168.0.1.
    return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
  }

  public static String getIPAddress(Context context) {
    // Gives null with no ConnectivityManager or no connected active network.
    ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connManager == null) {
      return null;
    }
    NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
    if (networkInfo == null || !networkInfo.isConnected()) {
      return null;
    }
    // On mobile data, scans every interface and returns the first non-loopback IPv4 address in
    // enumeration order; a SocketException falls through to the final null.
    if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
      try {
        Enumeration<NetworkInterface> n = NetworkInterface.getNetworkInterfaces();
        while (n.hasMoreElements()) {
          Enumeration<InetAddress> en = n.nextElement().getInetAddresses();
          while (en.hasMoreElements()) {
            InetAddress address = en.nextElement();
            if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
              return address.getHostAddress();
            }
          }
        }
      } catch (SocketException e) {
        e.printStackTrace();
      }
    } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
      // On Wi-Fi the address comes from the current connection info, converted by intIP2StringIP;
      // any other network type gives null.
      WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
      if (wifiManager == null)
        return null;
      WifiInfo wifiInfo = wifiManager.getConnectionInfo();
      int ipAddress = wifiInfo.getIpAddress();
      return intIP2StringIP(ipAddress);
    }
    return null;
  }

  public static boolean isMounted() {
    String state = Environment.getExternalStorageState();
    boolean result = false;

    // True only for MEDIA_MOUNTED, so a read-only mount counts as not mounted.
    if (Environment.MEDIA_MOUNTED.equals(state)) {
      result = true;
    }

    return result;
  }

  public static String getDirPath() {
    // Absolute path of the primary external storage root, returned without checking isMounted.
    return Environment.getExternalStorageDirectory().getAbsolutePath();
  }

  public static String getMimeType(String path) {
    String result = "";
    if (TextUtils.isEmpty(path))
      return result;

    // Takes the text after the last dot as the extension: photo/a.png gives png, then image/png.
    // With no dot, lastIndexOf gives -1 and the whole path is looked up. An empty path gives "",
    // an unknown extension null.
    int index = path.lastIndexOf('.');

    String type = path.substring(index + 1);
    result = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);
    return result;
  }

  /**
   * get data from uri
   */
  public static String parseFilePath(Context context, Uri uri) {
    // Queries the DATA column of the URI and returns the first row's value; a null cursor, an
    // empty result or any other failure is logged and gives null, and the cursor is closed on
    // every path.
    String filePath = null;
    Cursor cursor = null;
    try {
      String[] projection = {MediaStore.Images.Media.DATA};
      cursor = context.getContentResolver().query(uri, projection, null, null, null);
      cursor.moveToFirst();
      int column_index = cursor.getColumnIndex(projection[0]);
      filePath = cursor.getString(column_index);
    } catch (Exception e) {
      Log.e("AllInSdkUtil", "error parse uri:" + (uri != null ? uri.toString() : ""));
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return filePath;
  }

  /**
   * 获取assets root下的资源
   */
  public static String getAssetConfigs(Context context, String assetsName) {
    // Returns the asset's text with line breaks dropped, so lines a and b come back as ab; any
    // failure, including a missing asset, is logged and gives null.
    InputStreamReader inputStreamReader = null;
    BufferedReader reader = null;
    try {
      inputStreamReader = new InputStreamReader(
          context.getAssets().open(assetsName));
      reader = new BufferedReader(inputStreamReader);
      StringBuilder builder = new StringBuilder();
      String line;
      while ((line = reader.readLine()) != null) {
        builder.append(line);
      }
      return builder.toString();
    } catch (Throwable tx) {
      Flog.logException(tx);
    } finally {
      // Each close has its own try, so a failure closing one reader still lets the other be
      // closed.
      if (reader != null) {
        try {
          reader.close();

        } catch (IOException e) {
          Flog.logException(e);
        }
      }
      if (inputStreamReader != null) {
        try {
          inputStreamReader.close();
        } catch (IOException e) {
          Flog.logException(e);
        }
      }
    }
    return null;
  }

  /**
   * 获取assets下的配置信息
   */
  public static Map<String, String> getAssetConfigLines(Context context, String assetsName) {
    // Parses key=value lines into a map, trimming keys and values, so " host = a " maps host to a.
    InputStreamReader inputStreamReader = null;
    BufferedReader reader = null;
    try {
      inputStreamReader = new InputStreamReader(
              context.getAssets().open(assetsName));
      reader = new BufferedReader(inputStreamReader);
      String line;
      Map<String, String> retMap = new HashMap<>();
      while ((line = reader.readLine()) != null) {
        line = line.trim();
        String[] keyValues = line.split("=");
        // Only lines that split into exactly two parts are kept: k=a=b gives three parts and k=
        // gives one, because split drops trailing empty strings, so both are skipped. A repeated
        // key keeps its last value.
        if (keyValues.length == 2) {
          retMap.put(keyValues[0].trim(), keyValues[1].trim());
        }
      }
      return retMap;
    } catch (Throwable tx) {
      Flog.logException(tx);
    } finally {
      if (reader != null) {
        try {
          reader.close();

        } catch (IOException e) {
          Flog.logException(e);
        }
      }
      if (inputStreamReader != null) {
        try {
          inputStreamReader.close();
        } catch (IOException e) {
          Flog.logException(e);
        }
      }
    }
    // Any failure gives an empty map rather than null, unlike getAssetConfigs.
    return new HashMap<>();
  }

  /**
   * Loads a properties asset in the standard Properties syntax; gives null when the asset cannot
   * be opened or parsed.
   */
  public static Properties getProperties(Context context, String propertiesName) {
    InputStreamReader inputStreamReader = null;
    try {
      Properties properties = new Properties();
      inputStreamReader = new InputStreamReader(
          context.getAssets().open(propertiesName));
      properties.load(inputStreamReader);

      return properties;
    } catch (Throwable tx) {
      Flog.logException(tx);
    } finally {
      if (inputStreamReader != null) {
        try {
          inputStreamReader.close();
        } catch (IOException e) {
          Flog.logException(e);
        }
      }
    }

    return null;
  }

  public static String getFileNameWithSuffix(String path) {
    String result = "";

    if (TextUtils.isEmpty(path))
      return result;

    // Returns the text after the last slash: dir/file.txt gives file.txt. A path with no slash, or
    // an empty one, gives "".
    int index = path.lastIndexOf("/");
    if (index != -1) {
      result = path.substring(index + 1);
    }

    return result;
  }

  /**
   * Instantiates className through its no-argument constructor by reflection and returns it only
   * if it is an instance of clazz; an empty name, a type mismatch or any Throwable during loading
   * or construction gives null.
   */
  public static <T> T getImpl(String className, Class<T> clazz) {
    T result = null;
    if (!TextUtils.isEmpty(className)) {
      try {
        Object object = Class.forName(className).newInstance();
        if (clazz.isInstance(object)) {
          // The unchecked cast is backed by the isInstance test above.
          result = (T) object;
        } else {
          Flog.d("getImpl", "class error " + clazz + " / " + object.getClass().getName());
        }

      } catch (Throwable throwable) {
        Flog.d("getImpl", " instance class error,className: " + className);
      }
    }

    return result;
  }

  /**
   * Reads a tag appended to the end of the installed APK. Going backwards from the end, the layout
   * is the magic sign, then a two-byte little-endian length, then that many bytes of UTF-8 data.
   * Returns the data, or "" when the file is missing, the sign does not match, the data is empty
   * or reading fails.
   */
  public static String readAppendInfoInAPKFile(String channelInfoSign) {
    File sourceApkFile = new File(GlobalData.getContext().getApplicationContext().getPackageResourcePath());
    if (sourceApkFile.exists()) {
      RandomAccessFile localRandomAccessFile = null;
      try {
        localRandomAccessFile = new RandomAccessFile(sourceApkFile, "r");
        FileChannel fileChannel = localRandomAccessFile.getChannel();

        long fileLength = localRandomAccessFile.length();
        // The sign is read from the last channelInfoSign.length() bytes: for a 1000-byte file and
        // an 8-character sign, bytes 992 to 999.
        long magicOffset = fileLength - channelInfoSign.length();
        fileChannel.position(magicOffset);
        ByteBuffer localByteBuffer = ByteBuffer.allocate(channelInfoSign.length());
        fileChannel.read(localByteBuffer);
        localByteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        String realTag = new String(localByteBuffer.array(), Charset.forName("UTF-8"));
        // A different tail means no tag is present; the bytes actually found are logged and "" is
        // returned.
        if (!realTag.equals(channelInfoSign)) {
          Flog.e("AllIn_", "！！magic sign in " + sourceApkFile.getPath() + " is " + realTag);
          return "";
        }

        // a little-endian short with the data length sits right before the magic sign
        long valueOffset = magicOffset - LEN_BYTE_DATA;
        fileChannel.position(valueOffset);
        localByteBuffer = ByteBuffer.allocate(LEN_BYTE_DATA);
        fileChannel.read(localByteBuffer);
        localByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // The byte order is set before getShort so the length decodes as little-endian; in the
        // example it sits at bytes 990 and 991.
        short readLen = localByteBuffer.getShort(0);
        // The data ends right before the length field: a length of 20 puts it at bytes 970 to 989.
        long dataOffset = valueOffset - readLen;
        fileChannel.position(dataOffset);
        localByteBuffer = ByteBuffer.allocate(readLen);
        fileChannel.read(localByteBuffer);
        localByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        String info = new String(localByteBuffer.array(), Charset.forName("UTF-8"));
        if (!TextUtils.isEmpty(info)) {
          return info;
        }

      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        // The file is closed on every path, including the early returns.
        if (localRandomAccessFile != null) {
          try {
            localRandomAccessFile.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }

    }

    return "";
  }

}
