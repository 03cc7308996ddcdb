/*
 * Tracks per-ad-type daily exposure counts and last-exposure times, persisted in two
 * SharedPreferences files, and checks them against the limits and intervals supplied through
 * setters. The singleton constructor restores today's counts, clearing the count file when its
 * saved date is not today, all saved last-exposure times, and any cached limit and interval for
 * type 4. addAdExposedNum bumps the count, saves it and records the current time;
 * isReachExposureLimit and isInIntervalRange compare these records against MAP_LIMIT and
 * MAP_INTERVAL. Only type 4 also writes its limit and interval to separate preference keys so they
 * outlive the process; its reload and logo switches stay in memory.
 */
package com.kwai.allin.ad.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.kwai.allin.ad.LifeUtil;
import com.kwai.allin.ad.base.AppUtil;
import com.kwai.allin.ad.base.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 广告曝光限制，间隔控制
 */
public class ADExposeLimitManager {
    private final String TAG = ADExposeLimitManager.class.getSimpleName();
    private final String SP_AD_EXPOSED = "ks_ad_exposed_sp";
    private final String SP_AD_INTERVAL = "ks_ad_interval_sp";
    private final String KEY_SP_DATE = "save_date";
    private boolean mIsHodReload;
    private boolean mIsSplashShowLogo;

    /**
     * Two minutes, 120000 ms, returned by getIntervalByADType for unset types; isInIntervalRange
     * does not use it.
     */
    private final static long DEFAULT_AD_INTERVAL = 1000 * 60 * 2;

    /**
     * Limit per ad type; a type with no entry is never limited.
     */
    private HashMap<Integer, Integer> MAP_LIMIT = new HashMap<Integer, Integer>();
    private HashMap<Integer, Long> MAP_INTERVAL = new HashMap<Integer, Long>();


    /**
     * Exposure counts for the day held in initDateStr, mirrored in the SP_AD_EXPOSED file.
     */
    private HashMap<Integer, Integer> exposedMap = new HashMap<>();
    private HashMap<Integer, Long> lastExposedTimeMap = new HashMap<>();

    /**
     * Day, formatted yyyy-MM-dd in the default time zone, that the in-memory counts belong to.
     */
    private String initDateStr;

    private ADExposeLimitManager() {
        // Any exception, such as a non-numeric key or a value of another type, is caught and
        // printed, leaving the maps partly loaded.
        try {
            initDateStr = getTodayStr();
            SharedPreferences exposedPreferences = getADSP(SP_AD_EXPOSED);
            if (exposedPreferences != null) {
                String exposeDate = exposedPreferences.getString(KEY_SP_DATE, "");
                // An empty saved date, meaning nothing was ever written, also clears the file.
                if (!exposeDate.equals(getTodayStr())) {
                    exposedPreferences.edit().clear().commit();
                } else {
                    Map<String, ?> exposedPreferencesAll = exposedPreferences.getAll();
                    if (exposedPreferencesAll != null) {
                        for (Map.Entry<String, ?> stringEntry : exposedPreferencesAll.entrySet()) {
                            // The count file stores the date under KEY_SP_DATE beside integer
                            // counts keyed by ad type, so the date entry is skipped.
                            if (!KEY_SP_DATE.equals(stringEntry.getKey())) {
                                exposedMap.put(Integer.parseInt(stringEntry.getKey()), (Integer) stringEntry.getValue());
                                Log.d(TAG, "exposedMap: adType:" + stringEntry.getKey() + "exposeNum:" + stringEntry.getValue());
                            }
                        }
                    }
                }
            }

            SharedPreferences intervalPreferences = getADSP(SP_AD_INTERVAL);
            if (intervalPreferences != null) {
                Map<String, ?> intervalPreferencesAll = intervalPreferences.getAll();
                if (intervalPreferencesAll != null) {
                    for (Map.Entry<String, ?> entry : intervalPreferencesAll.entrySet()) {
                        lastExposedTimeMap.put(Integer.parseInt(entry.getKey()), (Long) entry.getValue());
                        Log.d(TAG, "exposedMap: adType:" + entry.getKey() + "timestamp:" + entry.getValue());
                    }
                }
            }
            // Restores the type 4 limit saved by setAdConfigExposeLimit; a malformed value throws
            // and is caught below.
            if (MAP_LIMIT.get(4) == null) {
                String splashLimit = AppUtil.getSP(LifeUtil.getInstance().getAppContext(), "config_splash_show_limit");
                if (!TextUtils.isEmpty(splashLimit)) {
                    MAP_LIMIT.put(4, Integer.parseInt(splashLimit));
                    Log.d(TAG, "cache splash limit " + splashLimit);
                }
            }
            if (MAP_INTERVAL.get(4) == null) {
                String splashInterval = AppUtil.getSP(LifeUtil.getInstance().getAppContext(), "config_splash_show_interval");
                if (!TextUtils.isEmpty(splashInterval)) {
                    MAP_INTERVAL.put(4, Long.parseLong(splashInterval));
                    Log.d(TAG, "cache splash interval  " + splashInterval);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ADExposeLimitManager getInstance() {
        return ADExposeLimitManagerHolder.INSTANCE;
    }


    /**
     * A limit of 0 or below disables the check in isReachExposureLimit.
     */
    public void setAdConfigExposeLimit(int adType, int adLimit) {
        Log.d(TAG, "setAdConfigExposeLimit:adType: " + adType + " adLimit: " + adLimit);
        MAP_LIMIT.put(adType, adLimit);
        //缓存开屏广告配置
        if (adType == 4) {
            AppUtil.saveSP(LifeUtil.getInstance().getAppContext(), "config_splash_show_limit", String.valueOf(adLimit));
        }
    }

    public void setAdConfigInterval(int adType, long interval) {
        Log.d(TAG, "setAdConfigInterval:adType: " + adType + " interval: " + interval);
        MAP_INTERVAL.put(adType, interval);
        //缓存开屏广告配置
        if (adType == 4) {
            AppUtil.saveSP(LifeUtil.getInstance().getAppContext(), "config_splash_show_interval", String.valueOf(interval));
        }
    }

    /**
     * 缓存是否热启时再播广告
     *
     * @param adType
     * @param isHodReload
     */
    public void saveHodReloadSwitch(int adType, boolean isHodReload) {
        Log.d(TAG, "saveHodReloadSwitch:adType: " + adType + " isHodReload: " + isHodReload);
        if (adType == 4) {
            mIsHodReload = isHodReload;
        }
    }

    /**
     * 缓存是否显示logo
     *
     * @param adType
     * @param isSplashShowLogo
     */
    public void saveIsSplashShowLogo(int adType, boolean isSplashShowLogo) {
        Log.d(TAG, "saveHodReloadSwitch:adType: " + adType + " isSplashShowLogo: " + isSplashShowLogo);
        if (adType == 4) {
            mIsSplashShowLogo = isSplashShowLogo;
        }
    }

    /**
     * 0 when the type has never been counted.
     */
    private int getAdExposedNum(int adType) {
        Integer integer = exposedMap.get(adType);
        return integer != null ? integer : 0;
    }

    /**
     * 0 when never shown, so isInIntervalRange sees the full time since the epoch as elapsed.
     */
    private long getAdInterval(int adType) {
        Long aLong = lastExposedTimeMap.get(adType);
        return aLong != null ? aLong : 0;

    }

    public long getIntervalByADType(int adType) {
        return MAP_INTERVAL.get(adType) == null ? DEFAULT_AD_INTERVAL : MAP_INTERVAL.get(adType);
    }

    public boolean isHodReload() {
        return mIsHodReload;
    }

    public boolean isSplashShowLogo() {
        return mIsSplashShowLogo;
    }

    /**
     * The count must be in exposedMap before saveAdExposeNumToSP, which reads it back from there.
     */
    public void addAdExposedNum(int adType) {
        int cExposedNum = getAdExposedNum(adType);
        cExposedNum++;

        Log.d(TAG, "setAdExposedNum:adType: " + adType + " cExposedNum: " + cExposedNum);
        exposedMap.put(adType, cExposedNum);
        saveAdExposeNumToSP(adType);
        setAdLastExposedTime(adType);
    }

    /**
     * 更新最后一次显示的广告时间
     *
     * @param adType
     */
    public void setAdLastExposedTime(int adType) {
        long lastExposedTime = System.currentTimeMillis();
        lastExposedTimeMap.put(adType, lastExposedTime);
        saveAdLastExposedTimeToSP(adType, lastExposedTime);
        Log.d(TAG, "setAdLastExposedTime:adType: " + adType + " time: " + lastExposedTime);
    }

    /**
     * 曝光次数存储
     *
     * @param adType
     */
    private void saveAdExposeNumToSP(int adType) {
        SharedPreferences preferences = getADSP(SP_AD_EXPOSED);
        if (preferences != null) {
            String saveDate = preferences.getString(KEY_SP_DATE, "");
            SharedPreferences.Editor edit = preferences.edit();
            // Clearing on a new day drops other types' counts too, so the file only ever holds one
            // day.
            if (!saveDate.equals(getTodayStr())) {
                Log.d(TAG, "date is not today,exposed num clear......");
                edit.clear();
            }
            edit.putInt(adType + "", getAdExposedNum(adType));
            edit.putString(KEY_SP_DATE, getTodayStr());
            edit.commit();
        } else {
            Log.d(TAG, "save to sp error  preferences is null...");
        }
    }

    /**
     * 最后曝光时间存储
     *
     * @param adType
     * @param lastExposedTime
     */
    private void saveAdLastExposedTimeToSP(int adType, long lastExposedTime) {
        SharedPreferences preferences = getADSP(SP_AD_INTERVAL);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(adType + "", lastExposedTime);
            editor.commit();
        } else {
            Log.d(TAG, "save to sp error  preferences is null...");
        }
    }

    private String getTodayStr() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date now = new Date();
        String date = sdf.format(now);
        return date;
    }

    /**
     * On a day change only the in-memory counts are cleared; the file is cleared at the next save.
     * Example: limit 3 and count 3 gives true; limit 0 gives false at any count.
     */
    public boolean isReachExposureLimit(int adType) {
        boolean result = false;
        //暴力方式，曝光量记录数据一天执行一次
        if (!getTodayStr().equals(initDateStr)) {
            Log.d(TAG, "isReachExposureLimit: is not today");
            exposedMap.clear();
            initDateStr = getTodayStr();
        }
        Integer integer = MAP_LIMIT.get(adType);
        if (integer != null) {
            Log.d(TAG, "isReachExposureLimit:adType: " + adType + " limit: " + integer + "adExposeNum:" + getAdExposedNum(adType));
            if (integer > 0 && getAdExposedNum(adType) >= integer) {
                result = true;
            }
        } else {
            Log.d(TAG, "limitMap adType is null");
        }
        return result;
    }

    /**
     * True while the last exposure is within the interval. Example: interval 120000 and last
     * exposure 30000 ms ago gives pastTime 30000 ≤ 120000, so true; after 150000 ms it is false. A
     * type with no interval set gives false.
     */
    public boolean isInIntervalRange(int adType) {
        boolean result = false;
        Long aLong = MAP_INTERVAL.get(adType);
        if (aLong != null) {
            long pastTime = System.currentTimeMillis() - getAdInterval(adType);
            Log.d(TAG, "isInIntervalRange:server interval:" + aLong + "past time:" + pastTime);
            if (aLong > 0 && aLong >= pastTime) {
                result = true;
            }
        } else {
            Log.d(TAG, "interval Map adType is null");
        }
        return result;
    }

    /**
     * The instance is created on the first getInstance call, and Java class initialisation makes
     * only one.
     */
    private static class ADExposeLimitManagerHolder {
        private static ADExposeLimitManager INSTANCE = new ADExposeLimitManager();
    }

    /**
     * Null when there is no application context; callers then skip the read or write.
     */
    private SharedPreferences getADSP(String name) {
        android.content.Context context = LifeUtil.getInstance().getAppContext();
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

}
