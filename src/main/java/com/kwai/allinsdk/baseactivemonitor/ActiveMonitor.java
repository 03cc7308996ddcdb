/*
 * Fans SDK lifecycle and business events out to several attribution monitor implementations.
 * onAppCreate() creates each class listed in sMonitors by reflection, keys it by its channel type
 * and initialises those that have a matching MonitorModel. Every other static method then loops
 * over the stored implementations and forwards the same call. Until onAppCreate() has run, the map
 * is empty and the forwarding methods do nothing. onLoginEveryTime() reaches only the classes kept
 * in loginReportList.
 */
package com.kwai.allinsdk.baseactivemonitor;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ActiveMonitor {

	private static final String TAG = "ActiveMonitor";
	private static boolean sIsDebug = false;
	private static boolean sIsHioSwitch = true;
	private static boolean sIsReYunSwitch = true;
	
	/**
	 * These two names appear both in sMonitors and in loginReportList, so they must match the
	 * implementations' fully qualified class names exactly.
	 */
	private static String HIO_CLASS = "com.kwai.allinsdk.hioactivemonitor.HioMonitorApi";
	private static String REYUN_CLASS = "com.kwai.allinsdk.reyunactivemonitor.ReYunMonitorApi";
	public static String[] sMonitors = {
			"com.kwai.allinsdk.byteactivemonitor.ByteDanceMonitorApi",
			"com.kwai.allinsdk.gdtactivemonitor.GdtMonitorApi",
			"com.kwai.allinsdk.kwaiactivemonitor.KwaiMonitorApi",
			HIO_CLASS,
			REYUN_CLASS
	};
	
	/**
	 * Compared against getClass().getName() in onLoginEveryTime(); filled during onAppCreate().
	 */
	public static  List<String> loginReportList =new ArrayList<>();
			
	/**
	 * Keyed by getChannelType(): if two implementations report the same type, the one later in
	 * sMonitors replaces the earlier one.
	 */
	private static Map<Integer,BaseMonitorApi> sBaseMonitorApis = new HashMap<>();

	/**
	 * Stored only for callers of getOAIDListener(); this class never calls it.
	 */
	private static DeviceIdListener sListener = null;

	public static void onAppCreate(Context context, List<MonitorModel> list, DeviceIdListener listener, String channel){
		sListener = listener;
		loginReportList.add(HIO_CLASS);
		loginReportList.add(REYUN_CLASS);
		// A class that is absent, cannot be created or is not a BaseMonitorApi is logged and
		// skipped, so the SDK runs with any subset of monitor modules present.
		for (String className : sMonitors){
			try {
				Class<?> clz = Class.forName(className);
				BaseMonitorApi baseMonitorApi = (BaseMonitorApi) clz.newInstance();
				// Uses the no-argument constructor; a class without one fails here and lands in
				// the catch below.
				sBaseMonitorApis.put(baseMonitorApi.getChannelType(), baseMonitorApi);
			} catch (Exception e) {
				MonitorLog.e(TAG, e.getMessage());
			}
		}

		// Only implementations with a matching model receive onAppCreate. Loaded implementations
		// without a model stay in the map and still get every later event.
		if (list != null && list.size() > 0){
			for (MonitorModel monitorModel : list){
				int channelType = monitorModel.getChannelType();
				BaseMonitorApi baseMonitorApi = sBaseMonitorApis.get(channelType);
				if (baseMonitorApi != null){
					baseMonitorApi.onAppCreate(context, monitorModel.getAppId(),  monitorModel.getAppKey(), monitorModel.getAppName(), channel);
				}
			}
		}
	}

	/**
	 * 主Activity创建
	 * @param inputActivity
	 */
	public static void onMainActivityCreate(Activity inputActivity){
		// Iteration follows HashMap order, so the order in which monitors are called is not
		// defined.
		Set<Map.Entry<Integer, BaseMonitorApi>> list = sBaseMonitorApis.entrySet();
		if (list != null){
			for (Map.Entry<Integer, BaseMonitorApi> entr : list){
				entr.getValue().onMainActivityCreate(inputActivity);
			}
		}
	}

	/**
	 * 恢复页面
	 * @param page
	 */
	public static void onPageResume(Activity page){
		Set<Map.Entry<Integer, BaseMonitorApi>> list = sBaseMonitorApis.entrySet();
		if (list != null){
			for (Map.Entry<Integer, BaseMonitorApi> entr : list){
				entr.getValue().onPageResume(page);
			}
		}
	}

	/**
	 * 停止页面
	 * @param page
	 */
	public static void onPagePause(Activity page){
		Set<Map.Entry<Integer, BaseMonitorApi>> list = sBaseMonitorApis.entrySet();
		if (list != null){
			for (Map.Entry<Integer, BaseMonitorApi> entr : list){
				entr.getValue().onPagePause(page);
			}
		}
	}

	/**
	 * 登录成功
	 * @param gameId
	 * @param channel
	 * @param firstLogin
	 */
	public static void onLogin(String gameId, String channel,boolean firstLogin){
		// Reaches every loaded monitor, including those in loginReportList.
		Set<Map.Entry<Integer, BaseMonitorApi>> list = sBaseMonitorApis.entrySet();
		if (list != null){
			for (Map.Entry<Integer, BaseMonitorApi> entr : list){
				entr.getValue().onLoginSuccess(gameId, channel, firstLogin);
			}
		}
	}
	/**
	 * 每次登录都上报给 loginReportList 中的监控
	 * @param gameId
	 * @param channel
	 * @param firstLogin
	 */
	public static void onLoginEveryTime(String gameId, String channel,boolean firstLogin){
		MonitorLog.d(TAG, "onLoginEveryTime......");
		Set<Map.Entry<Integer, BaseMonitorApi>> list = sBaseMonitorApis.entrySet();
		if (list != null){
			for (Map.Entry<Integer, BaseMonitorApi> entr : list){
				// Matching uses the exact runtime class name, so a subclass of a listed monitor
				// would not be called.
				String name = entr.getValue().getClass().getName();
				if(loginReportList.contains(name)){
					MonitorLog.d(TAG, "login invoke "+name);
					entr.getValue().onLoginSuccess(gameId, channel, firstLogin);
				}
			}
		}
	}
	/**
	 * 支付成功
	 * @param productInfo
	 */
	public static void onPaySuccess(ProductInfo productInfo){
		Set<Map.Entry<Integer, BaseMonitorApi>> list = sBaseMonitorApis.entrySet();
		if (list != null){
			for (Map.Entry<Integer, BaseMonitorApi> entr : list){
				entr.getValue().onPaySuccess(productInfo);
			}
		}
	}
	

	/**
	 * 自定义事件监听
	 * @param eventAction
	 * @param params
	 */
	public static void onMonitorEvent(String eventAction, JSONObject params){
		// Each monitor receives the same JSONObject instance, so one that modifies it changes what
		// later monitors see.
		Set<Map.Entry<Integer, BaseMonitorApi>> list = sBaseMonitorApis.entrySet();
		if (list != null){
			for (Map.Entry<Integer, BaseMonitorApi> entr : list){
				entr.getValue().onMonitorEvent(eventAction, params);
			}
		}
	}

	/**
	 * 监听权限回调
	 * @param activity
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 */
	public static void onRequestPermissionsResult(Activity activity, int requestCode,
                                                  String[] permissions, int[] grantResults){
		Set<Map.Entry<Integer, BaseMonitorApi>> list = sBaseMonitorApis.entrySet();
		if (list != null){
			for (Map.Entry<Integer, BaseMonitorApi> entr : list){
				entr.getValue().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
			}
		}
	}

	/**
	 * 创建角色提交名称
	 * @param roleName
	 */
	public static void createRole(String roleName){
		Set<Map.Entry<Integer, BaseMonitorApi>> list = sBaseMonitorApis.entrySet();
		if (list != null){
			for (Map.Entry<Integer, BaseMonitorApi> entr : list){
				entr.getValue().reportCreateRole(roleName);
			}
		}
	}

	/**
	 * 创建角色和升级
	 * @param level
	 */
	public static void createRoleUpdateLevel(int level){
		Set<Map.Entry<Integer, BaseMonitorApi>> list = sBaseMonitorApis.entrySet();
		if (list != null){
			for (Map.Entry<Integer, BaseMonitorApi> entr : list){
				entr.getValue().reportUpdateLevel(level);
			}
		}
	}
	/**
	 * 视屏有效播放
	 */
	public static void rewardVideoShow(){
		Set<Map.Entry<Integer, BaseMonitorApi>> list = sBaseMonitorApis.entrySet();
		if (list != null){
			for (Map.Entry<Integer, BaseMonitorApi> entr : list){
				entr.getValue().reportRewardVideoShow();
			}
		}
	}

	/**
	 * 游戏内购付费
	 * @param money
	 */
	public static void reportGamePurchase(double money){
		Set<Map.Entry<Integer, BaseMonitorApi>> list = sBaseMonitorApis.entrySet();
		if (list != null){
			for (Map.Entry<Integer, BaseMonitorApi> entr : list){
				entr.getValue().reportGamePurchase(money);
			}
		}
	}

	/**
	 * 留存次留数据
	 * @param day
	 */
	public static void reportRetention(int day){
		Set<Map.Entry<Integer, BaseMonitorApi>> list = sBaseMonitorApis.entrySet();
		if (list != null){
			for (Map.Entry<Integer, BaseMonitorApi> entr : list){
				entr.getValue().reportRetention(day);
			}
		}
	}

	/**
	 * 设置log
	 * @param log
	 */
	public static void setLogger(ILog log){
		MonitorLog.setLog(log);
	}

	/**
	 * 设置是否debug模式
	 * @param isDebug
	 */
	public static void setDebug(boolean isDebug){
		sIsDebug = isDebug;
	}

	/**
	 * 是否是debug模式
	 * @return
	 */
	public static boolean isDebug(){
		// Also true when logging for tag All_ is enabled at DEBUG level on the device, even after
		// setDebug(false).
		return sIsDebug || Log.isLoggable("All_", Log.DEBUG);
	}

	/**
	 * oaid回调
	 * @return
	 */
	public static DeviceIdListener getOAIDListener(){
		return sListener;
	}

	/**
	 * 是否包含渠道类型为1的监控
	 * @return
	 */
	public static boolean needRequestImei(){
		// Reflects the implementations loaded by onAppCreate(), so it returns false before that
		// call.
		return sBaseMonitorApis.containsKey(1);
	}

	public static boolean isIsHioSwitch() {
		return sIsHioSwitch;
	}

	public static void setHioSwitch(boolean mIsHioSwitch) {
		ActiveMonitor.sIsHioSwitch = mIsHioSwitch;
	}

	public static boolean isIsReYunSwitch() {
		return sIsReYunSwitch;
	}

	public static void setReYunSwitch(boolean mIsReYunSwitch) {
		ActiveMonitor.sIsReYunSwitch = mIsReYunSwitch;
	}
}
