/*
 * Gathers app, device and SDK values for the rest of the SDK and keeps most of them in static
 * fields or SharedPreferences. Lookups are lazy: getters such as getAppId, getPackageVersion,
 * getDeviceId and getKwaiAndroidId fill a static cache on their first successful call and return
 * it afterwards, and most of them need GlobalData to already hold the application context.
 * Persistent values go to two preference files, one holding the device id and SP_NAME holding
 * config, flags, CDN statistics, OAID and the IM app id. Directory getters build a tree under
 * external storage, each calling its parent getter first so every mkdir has an existing parent.
 * Reading the external app's id first checks that it is installed, that its signature matches and
 * that its meta-data level is positive, and only then queries its content provider.
 */
package com.kwai.common.utils;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.log.Flog;

import java.io.File;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class DataUtil {
	/**
	 * Anchored at both ends, so find() succeeds only when the whole string is exactly 16 hex
	 * digits, in either case.
	 */
	private static final Pattern ANDROID_ID_PATTERN = Pattern.compile("^[0-9a-fA-F]{16}$");

	/**
	 * Computed once, when the class loads, from the external storage root at that moment.
	 */
	private static final String DIR = Environment.getExternalStorageDirectory() + "/.AllInSdk/";
	private static final String TAG = "DataUtil";

	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel for non-negative input, e.g.
	 * density 2.75 and 10dp give 27.5 + 0.5 = 28.0, so 28.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static String getPackageName() {
		// Caches only a non-empty name, so calls made before the context is set return the empty
		// or null field and the next call tries again.
		if (TextUtils.isEmpty(packageName) && GlobalData.getContext() != null) {
			packageName = GlobalData.getContext().getPackageName();
		}

		return packageName;
	}

	/**
	 * 获取sdk版本
	 *
	 * @return
	 */
	public static String getSDKVersion() {
		return "1.14.7";
	}

	public static String getSDKConfig(String key, String def) {
		// getProperty already falls back to def when the key is absent, so the null check below
		// only matters when def itself is null.
		String value = GlobalData.getProperties().getProperty(key, def);
		if (value != null) {
			return value;
		}
		return def;
	}

	public static String getAppId() {
		// An empty result from CommonConfig is not cached, so later calls query it again.
		if (TextUtils.isEmpty(appId)) {
			appId = CommonConfig.getInstance().getAppId();
		}
		return appId;
	}

	public static String getChannel() {
		return CommonConfig.getInstance().getChannel();
	}

	/**
	 * 判断指定包名的应用是否安装
	 *
	 * @param context
	 * @param packageName
	 * @return true installed，false uninstall
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		if (context == null || TextUtils.isEmpty(packageName)) {
			return false;
		}

		PackageInfo packageInfo = null;
		try {
			// A missing package throws NameNotFoundException instead of returning null, so
			// reaching the return with a non-null info means the package is installed.
			packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		return packageInfo != null;
	}

	public static File getRootDir(Context c) {
		// mkdir creates a single level, so the shared root is created before the per-package
		// subdirectory inside it.
		File dir = new File(DIR);
		if (!dir.exists()) {
			dir.mkdir();
		}
		File subDir = new File(dir, c.getPackageName());
		if (!subDir.exists()) {
			subDir.mkdir();
		}

		return subDir;
	}

	public static File getLogRootDir(Context c) {
		// Goes through getRootDir first so the parent exists before this mkdir; the sdk and game
		// log getters likewise go through this method.
		File dir = new File(getRootDir(c), "log");
		if (!dir.exists()) {
			dir.mkdir();
		}
		return dir;
	}

	public static File getSDKLogDir(Context c) {
		File dir = new File(getLogRootDir(c), "sdk");
		if (!dir.exists()) {
			dir.mkdir();
		}
		return dir;
	}

	public static File getResFileDir(Context c) {
		File dir = new File(getRootDir(c), "res");
		if (!dir.exists()) {
			dir.mkdir();
		}
		return dir;
	}


	public static String[] getPackageVersion() {
		// The cache counts as filled only when both name and code are non-empty; otherwise the
		// package manager is asked again.
		if (TextUtils.isEmpty(version[0]) || TextUtils.isEmpty(version[1])) {
			if (GlobalData.getContext() != null) {
				PackageManager packageManager = GlobalData.getContext().getPackageManager();
				try {
					PackageInfo packageInfo = packageManager.getPackageInfo(GlobalData.getContext().getPackageName(), 0);
					// Index 0 holds the version name and index 1 the version code as a string; the
					// cached array itself is returned to callers.
					version[0] = packageInfo.versionName;  // 版本名称
					version[1] = packageInfo.versionCode + "";
				} catch (Exception e) {
					Flog.e(TAG, e.getMessage());
				}
			}
		}
		return version;
	}

	private static PackageInfo getPackageInfo() {
		PackageInfo info = null;
		try {
			// Any failure, including a missing context, is caught as a Throwable and logged, and
			// the method returns null.
			info = GlobalData.getContext().getPackageManager().getPackageInfo(GlobalData.getContext().getPackageName(), 0);
		} catch (Throwable e) {
			Flog.e(TAG, "获取PackageInfo 信息错误" + e.getMessage());
		}
		return info;
	}

	public static String getAppVersionName() {
		PackageInfo info = getPackageInfo();
		// Falls back to an empty name and to code 0 when the package info could not be read.
		return info != null ? info.versionName : "";
	}

	public static int getAppVersionCode() {
		PackageInfo info = getPackageInfo();
		return info != null ? info.versionCode : 0;
	}


	public static File getGameAppLogDir(Context c) {
		File dir = new File(getLogRootDir(c), "game");
		if (!dir.exists()) {
			dir.mkdir();
		}
		return dir;
	}


	private static String getSPValue(Context context, String key) {
		// Reads the device-id file with a null default, unlike the String overloads below, which
		// read SP_NAME with an empty-string default.
		SharedPreferences sp = context.getSharedPreferences("all_in_sdk", Context.MODE_PRIVATE);

		return sp.getString(key, null);
	}

	private static void saveSPValue(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences("all_in_sdk", Context.MODE_PRIVATE);

		sp.edit().putString(key, value).apply();
	}

	public static String getSPValue(String key) {
		// The two-String call binds to the private (spName, key) overload, so public values live
		// in the SP_NAME file.
		return getSPValue(SP_NAME, key);
	}

	public static void saveSPValue(String key, String value) {
		saveSPValue(SP_NAME, key, value);
	}

	private static String getSPValue(String spName, String key) {
		SharedPreferences sp = GlobalData.getContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
		// Missing keys come back as an empty string, never null.
		return sp.getString(key, "");
	}

	private static void saveSPValue(String spName, String key, String value) {
		SharedPreferences sp = GlobalData.getContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
		sp.edit().putString(key, value).apply();
	}

	/**************************************************************************/

	/**
	 * DeviceId 生成规则
	 * ANDROID_DeviceId(64 bit, 忽略高位标志位，即该值后15个字符组成的16进制数)_Device SN
	 * 如:ANDROID_10000e097548a3fe_HT4CWRF00914
	 *
	 * @return
	 */
	public static String getDeviceId() {
		// Returns the empty string when there is no context, without touching the cached field.
		String ret = "";
		Application context = GlobalData.getContext();
		if (context == null) {
			return ret;
		}
		// Sources are tried in order: memory, the stored value, ANDROID_ID, then a generated id;
		// each one found after memory is kept in the static field, and the last two are also saved
		// so later launches read the same id back.
		if (deviceId != null) {
			return deviceId;
		}
		//先从磁盘读取
		deviceId = getSPValue(context, KEY_DEVICE_ID);
		if (!TextUtils.isEmpty(deviceId)) {
			return deviceId;
		}
		//通过Android_ID申请DeviceId
		deviceId = getAndroidIdAsDeviceId(context);
		if (!TextUtils.isEmpty(deviceId)) {
			saveSPValue(context, KEY_DEVICE_ID, deviceId);
			return deviceId;
		}
		//产生软deviceId
		deviceId = generateSoftDeviceId();
		if (!TextUtils.isEmpty(deviceId)) {
			saveSPValue(context, KEY_DEVICE_ID, deviceId);
		}
		return deviceId;
	}


	private static String getAndroidIdAsDeviceId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Prefixes a valid ANDROID_ID, e.g. a 16-hex-digit value becomes "ANDROID_" plus those
		// digits; anything else yields null so the caller moves on to a generated id.
		return isLegalAndroidId(androidId, true) ? ("ANDROID_" + androidId) : null;
	}

	private static boolean isLegalAndroidId(String androidId, boolean dummyCheck) {
		if (dummyCheck) {
			// The result is the same whichever way dummyCheck is set: non-empty and matching the
			// 16-hex-digit pattern.
			return !TextUtils.isEmpty(androidId) && ANDROID_ID_PATTERN.matcher(androidId).find();
		}
		return !TextUtils.isEmpty(androidId) && ANDROID_ID_PATTERN.matcher(androidId).find();
	}

	private static long randomLong(long n) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// nextLong(n) returns a value in [0, n); the older path scales nextDouble into [0, n -
			// 1).
			return ThreadLocalRandom.current().nextLong(n);
		}
		return (long) (new Random().nextDouble() * (n - 1));
	}

	// Return: ANDROID_<8-bytes-random-hex>_<device-serial>
	private static String generateSoftDeviceId() {
		// An empty serial is replaced by "NA" so the last segment of the id is never empty.
		String serial = Build.SERIAL;
		if (TextUtils.isEmpty(serial)) {
			serial = "NA";
		}
		String deviceId;
		try {
			// Adding 0x1000000000000000 to a value below 0x6FFFFFFFFFFFFFFF stays below
			// Long.MAX_VALUE, so the sum is positive and prints as exactly 16 hex digits whose
			// first digit is 1 to 7.
			deviceId = String.format(SOFT_DID_FORMAT, Long.toHexString(0x1000000000000000L + randomLong(0x6FFFFFFFFFFFFFFFL)), serial);
		} catch (Throwable ignored) {
			// If random generation throws, the current time in hex, after an "NA" prefix, takes
			// the random segment's place.
			deviceId = String.format(SOFT_DID_FORMAT, "NA" + Long.toHexString(System.currentTimeMillis()), serial);
		}
		return deviceId;
	}


//============================================================================================
//       ===================================Kwai ID=======================================
//    ===============================================================================================

	private static final String KEY_DEVICE_ID = "DeviceId";
	/**
	 * Positional arguments: 1 is the hex part and 2 the serial, e.g. "ANDROID_<hex>_NA" when no
	 * serial is available.
	 */
	private static final String SOFT_DID_FORMAT = "ANDROID_%1$s_%2$s";
	private static final String SP_NAME = "all_config_channel";
	private static final String PF_KEY_GLOBAL_CONFIG = "KEY_GLOBAL_CONFIG";
	private static final String PF_KEY_CDN_DOWNLOAD = "KEY_CDN_DOWNLOAD";
	private static final String PF_KEY_LINK_APP_ID = "KEY_LINK_APPID";
	private static final String PF_KEY_HAS_UPLOAD_IMEI = "KEY_HAS_UPLOAD_IMEI";
	private static final String PF_KEY_HAS_UPLOAD_OAID = "KEY_HAS_UPLOAD_OAID";


	private static String packageName;
	private static String kwaiAndroidId;
	private static String deviceId_kanas;
	private static String deviceId;
	private static String globalId;
	/**
	 * Two slots, version name then version code, filled by getPackageVersion.
	 */
	private static String[] version = new String[2];
	private static String mImei;
	/**
	 * Set before the first IMEI lookup so getIMEI tries only once per process, even when that
	 * lookup yields nothing.
	 */
	private static volatile boolean isRequestIMEI = false;
	private static String mOaid;
	private static String appId;

	public static String getGlobalId() {
		return globalId;
	}

	public static void setGlobalId(String id) {
		DataUtil.globalId = id;
	}

	/**
	 * Kwai Android Id
	 */
	public static String getKwaiAndroidId() {
		// Only a non-empty id is cached; an empty result is returned as "" and the lookup is
		// repeated on the next call.
		if (!TextUtils.isEmpty(kwaiAndroidId)) {
			return kwaiAndroidId;
		}

		if (GlobalData.getContext() == null) {
			return "";
		}

		String id = getKwaiShowDeviceId(GlobalData.getContext());
		if (!TextUtils.isEmpty(id)) {
			kwaiAndroidId = id;
			return kwaiAndroidId;
		}

		return "";
	}

	public static int getKwaiAppSupportAPILevel(Context context) {
		int did = 0;
		try {
			// Not-installed is caught and logged and returns 0, as do a missing meta-data bundle
			// and a missing key, so any value above 0 means the integer was found.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.smile.gifmaker", PackageManager.GET_META_DATA);
			Bundle bundle = info.metaData;
			if (bundle != null) {
				did = bundle.getInt("authorizationSdkVersionNumber", 0);
			}
			Log.i("Kwai Open Sdk", "kwai api level is " + did);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("Kwai Open Sdk", "get kwai api level failed, " + e);
		}
		return did;
	}

	private static String getKwaiShowDeviceId(Context context) {
		// The provider is queried only when the app is installed, its signature matches and its
		// reported level is positive; otherwise the result is null.
		if (!validateApp(context) || getKwaiAppSupportAPILevel(context) <= 0) {
			return null;
		}

		String did = null;
		Cursor cursor = null;
		try {
			Uri kwaiAppUri = Uri.parse("content://com.yxcorp.gifshow.authorization.authProvider/data");
			ContentResolver resolver = context.getContentResolver();
			// Asks only for the "did" column and reads it from the first row; an empty cursor
			// gives null.
			cursor = resolver.query(kwaiAppUri, new String[]{"did"}, null, null, null);
			if (cursor == null) {
				return did;
			}
			did = cursor.moveToNext() ? cursor.getString(cursor.getColumnIndex("did")) : null;
		} catch (Exception e) {
		} finally {
			try {
				// Close is wrapped in its own try so that a failure here, including a null cursor,
				// is swallowed and the method still returns.
				cursor.close();
			} catch (Exception ignored) {
			}
		}
		return did;
	}


	/**
	 * 快手 app 是否安装且签名校验通过
	 *
	 * @param context
	 * @return
	 */
	public static boolean validateApp(Context context) {
		// Both checks must pass; the signature check runs only after the install check succeeds.
		if (isAppInstalled(context, "com.smile.gifmaker") && validateSignature(context)) {
			return true;
		}
		return false;
	}

	public static boolean validateSignature(Context context) {
		boolean flag = true;

		Signature[] sigs = getPackageSignature(context, "com.smile.gifmaker");

		if (sigs == null || sigs.length == 0) {
			Log.e("Kwai Open Sdk", "Get signature failed");
			flag = false;
		} else {
			boolean option = false;
			for (int i = 0; i < sigs.length; i++) {
				// Each signature's hex char string is lowercased and compared with the fixed
				// value; the loop stops at the first match, so any one match passes.
				option = sigs[i].toCharsString().toLowerCase().equals("3082024f308201b8a00302010202044e269662300d06092a864886f70d0101050500306b310b300906035504061302434e3110300e060355040813076265696a696e673110300e060355040713076265696a696e6731133011060355040a130a686563616f2e696e666f31133011060355040b130a686563616f2e696e666f310e300c0603550403130563616f68653020170d3131303732303038343833345a180f32303636303432323038343833345a306b310b300906035504061302434e3110300e060355040813076265696a696e673110300e060355040713076265696a696e6731133011060355040a130a686563616f2e696e666f31133011060355040b130a686563616f2e696e666f310e300c0603550403130563616f686530819f300d06092a864886f70d010101050003818d003081890281810093bce2a30779500e3a3160ce5b557f3fa34df50df25ac1ae38c181c8ad94e4709d00afbc532d27ccfd4a92c8f1bd5b19c1f04f37b8230020035e33eb39de2d482ad4c043f251fb08007cb3eac4a348e140a817784195f0fbafc7480c90f76ef966d220abd9c4ab3d246276c98ce6d77a7fcc4f451ae89eb387d9bff521898d970203010001300d06092a864886f70d0101050500038181001ce4eb9f42d76dfc4e0f5da07bc3efae2cf98b47a39790d35407f3aeb6b554cadd65e84c7252046b3ab72b2dfc86f0892e28fee3e6e4e801093e3a4f29bc560762d33839ceb29385583ded64548f245977d61925543dda7ac3d34e8153a88f9846f446ff96d4877ad808280bbd7c43b9bf5feea3dd8d6bd179bc8cf29f949163");
				if (option) {
					break;
				}
			}
			// Reached with option false only when no signature matched, which makes the method
			// return false.
			if (!option) {
				Log.e("Kwai Open Sdk", "Signature check failed.");
				flag = false;
			}
		}
		return flag;
	}

	public static boolean validateSignature(Context context, String pkgName) {
		boolean flag = true;

		Signature[] sigs = getPackageSignature(context, pkgName);

		if (sigs == null || sigs.length == 0) {
			Log.e("Kwai Open Sdk", "Get signature failed");
			flag = false;
		} else {
			boolean option = false;
			for (int i = 0; i < sigs.length; i++) {
				// Compares against the same fixed value as the overload above; pkgName only
				// chooses which package's signatures are read.
				option = sigs[i].toCharsString().toLowerCase().equals("3082024f308201b8a00302010202044e269662300d06092a864886f70d0101050500306b310b300906035504061302434e3110300e060355040813076265696a696e673110300e060355040713076265696a696e6731133011060355040a130a686563616f2e696e666f31133011060355040b130a686563616f2e696e666f310e300c0603550403130563616f68653020170d3131303732303038343833345a180f32303636303432323038343833345a306b310b300906035504061302434e3110300e060355040813076265696a696e673110300e060355040713076265696a696e6731133011060355040a130a686563616f2e696e666f31133011060355040b130a686563616f2e696e666f310e300c0603550403130563616f686530819f300d06092a864886f70d010101050003818d003081890281810093bce2a30779500e3a3160ce5b557f3fa34df50df25ac1ae38c181c8ad94e4709d00afbc532d27ccfd4a92c8f1bd5b19c1f04f37b8230020035e33eb39de2d482ad4c043f251fb08007cb3eac4a348e140a817784195f0fbafc7480c90f76ef966d220abd9c4ab3d246276c98ce6d77a7fcc4f451ae89eb387d9bff521898d970203010001300d06092a864886f70d0101050500038181001ce4eb9f42d76dfc4e0f5da07bc3efae2cf98b47a39790d35407f3aeb6b554cadd65e84c7252046b3ab72b2dfc86f0892e28fee3e6e4e801093e3a4f29bc560762d33839ceb29385583ded64548f245977d61925543dda7ac3d34e8153a88f9846f446ff96d4877ad808280bbd7c43b9bf5feea3dd8d6bd179bc8cf29f949163");
				if (option) {
					break;
				}
			}
			if (!option) {
				Log.e("Kwai Open Sdk", "Signature check failed.");
				flag = false;
			}
		}
		return flag;
	}


	public static Signature[] getPackageSignature(Context context, String pkgName) {
		Signature[] signatures = null;
		// A null or empty package name skips the lookup and returns null.
		if (pkgName != null && pkgName.length() != 0) {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo info = null;
			try {
				// Any lookup failure, including a missing package, is caught, logged, and leaves
				// the result null.
				info = packageManager.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
				if (info != null) {
					signatures = info.signatures;
				}
			} catch (Throwable e) {
				Log.e("PackageUtil", e.getMessage());
			}
		}

		return signatures;
	}

	public static void setGloablConfig(String config) {
		SharedPreferences sp = GlobalData.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		// The key carries the current channel as a suffix, e.g. channel "abc" stores under
		// "KEY_GLOBAL_CONFIG_abc", so each channel keeps its own config.
		sp.edit().putString(PF_KEY_GLOBAL_CONFIG + "_" + CommonConfig.getInstance().getChannel(), config).apply();
	}

	public static String getGlobalConfig() {
		SharedPreferences sp = GlobalData.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return sp.getString(PF_KEY_GLOBAL_CONFIG + "_" + CommonConfig.getInstance().getChannel(), "");
	}

	public static void saveCDNDownloadedStatistic(String key, String value) {
		String cache = getCDNDownloadedStatistic();
		JSONObject json = null;
		// Read-modify-write on one JSON object: a stored value that fails to parse is replaced by
		// an empty object, which drops the earlier entries.
		if (!TextUtils.isEmpty(cache)) {
			try {
				json = new JSONObject(cache);
			} catch (Exception e) {
				json = new JSONObject();
			}
		} else {
			json = new JSONObject();
		}
		try {
			// An existing entry with the same key is overwritten.
			json.put(key, value);
		} catch (Exception e) {
			Flog.e(TAG, e.getMessage());
		}
		SharedPreferences sp = GlobalData.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		sp.edit().putString(PF_KEY_CDN_DOWNLOAD, json.toString()).apply();
	}

	public static void deleteCDNDownloadedStatistic(String key) {
		String cache = getCDNDownloadedStatistic();
		// Nothing is written when the cache is empty, and a parse failure is logged while the
		// stored string is left as it was.
		if (!TextUtils.isEmpty(cache)) {
			try {
				JSONObject json = new JSONObject(cache);
				json.remove(key);
				SharedPreferences sp = GlobalData.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
				sp.edit().putString(PF_KEY_CDN_DOWNLOAD, json.toString()).apply();
			} catch (Exception e) {
				Flog.e(TAG, e.getMessage());
			}
		}
	}

	public static String getCDNDownloadedStatistic() {
		SharedPreferences sp = GlobalData.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return sp.getString(PF_KEY_CDN_DOWNLOAD, "");
	}

	public static void deleteCDNDownloadedStatistic() {
		SharedPreferences sp = GlobalData.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		// Stores an empty string instead of removing the key; the getter and
		// saveCDNDownloadedStatistic both treat it as no data.
		sp.edit().putString(PF_KEY_CDN_DOWNLOAD, "").apply();
	}

	/**
	 * 获取IMEI
	 *
	 * @return
	 */
	public static String getIMEI() {
		// Once the flag is set no further lookup happens here, even if the first one returned
		// empty; updateImei ignores the flag.
		if (TextUtils.isEmpty(mImei) && !isRequestIMEI) {
			isRequestIMEI = true;
			mImei = NetworkUtil.getIMEIWithoutRequestPermission();
		}
		return mImei;
	}

	public static String getFileSizeStr(long size) {
		// Thresholds are powers of 1024 and anything below 1 MiB is shown in K, e.g. 1536 gives
		// "1.50K" and 512 gives "0.50K"; the decimal separator follows the default locale.
		if (size >= 1024 * 1024 * 1024) {   // G
			return String.format("%.2fG", size / ((float) 1024 * 1024 * 1024));
		} else if (size >= 1024 * 1024) {    // M
			return String.format("%.2fM", size / ((float) 1024 * 1024));
		} else {   // K
			return String.format("%.2fK", size / ((float) 1024));
		}
	}

	public static void setIMAppId(int id) {
		DataUtil.saveSPValue(PF_KEY_LINK_APP_ID, String.valueOf(id));
	}

	public static int getIMAppId() {
		String result = DataUtil.getSPValue(PF_KEY_LINK_APP_ID);
		// A missing value reads back as "" and maps to 0; any other stored text is parsed as a
		// decimal int.
		return TextUtils.isEmpty(result) ? 0 : Integer.parseInt(result);
	}

	/**
	 * 具体功能描述:抓取手机imei.
	 */
	public static void updateImei() {

		// Retries whenever the cached IMEI is empty, without checking or setting isRequestIMEI.
		if (TextUtils.isEmpty(mImei)) {
			mImei = NetworkUtil.getIMEIWithoutRequestPermission();
		}

	}

	public static boolean hasUploadIMEI() {
		SharedPreferences sp = GlobalData.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		// Defaults to false until the matching mark method has stored true.
		return sp.getBoolean(PF_KEY_HAS_UPLOAD_IMEI, false);
	}

	public static boolean hasUploadOAID() {
		SharedPreferences sp = GlobalData.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return sp.getBoolean(PF_KEY_HAS_UPLOAD_OAID, false);
	}

	public static void markUploadIMEISuccess() {
		SharedPreferences sp = GlobalData.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		sp.edit().putBoolean(PF_KEY_HAS_UPLOAD_IMEI, true).apply();
	}

	public static void markUploadOAIDSuccess() {
		SharedPreferences sp = GlobalData.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		sp.edit().putBoolean(PF_KEY_HAS_UPLOAD_OAID, true).apply();
	}

	public static void setOAID(String oaid) {
		// Storage is written only for a non-empty value that differs from the cached one, but the
		// in-memory field always takes the argument, even null or empty.
		if (!TextUtils.isEmpty(oaid) && !oaid.equals(mOaid)) {
			DataUtil.saveSPValue("allin_sdk_oaid", oaid);
		}
		mOaid = oaid;
	}

	public static String getOaId() {
		// Double-checked under the class lock; a missing stored value comes back as "", not null,
		// so storage is read once unless setOAID later stores null.
		if (mOaid == null) {
			synchronized (DataUtil.class) {
				if (mOaid == null) {
					mOaid = DataUtil.getSPValue("allin_sdk_oaid");
				}
			}
		}
		return mOaid;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}


	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 返回rom描述信息-
	 */
	public static String getDeviceRom() {
		return RomUtils.getRom();
	}

	public static String getKanasId() {
		if (TextUtils.isEmpty(deviceId_kanas)) {
			try {
				// Looked up by name so no compile-time dependency is needed; when the class is
				// absent the exception is swallowed and the cached value, possibly null, is
				// returned.
				final Class<?> kanas = Class.forName("com.kwai.kanas.Kanas");
				if (kanas == null) {
					return deviceId_kanas;
				}
				// Calls the static get() to obtain an instance, then getConfig() on it, then
				// deviceId() on that config.
				Object instance = ReflectUtil.callMethod(kanas, (Object) null, "get");
				instance = ReflectUtil.callMethod(kanas, instance, "getConfig");
				if (instance != null) {
					Object result = ReflectUtil.callMethod(instance, "deviceId");
					// Only a non-empty result is cached, so a failed or empty lookup is retried on
					// the next call.
					if (result != null && !TextUtils.isEmpty((String) result)) {
						deviceId_kanas = (String) result;
					}
				}

			} catch (Exception e) {

			}
		}
		return deviceId_kanas;
	}
}
