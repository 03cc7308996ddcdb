/*
 * Static state shared across the SDK: developer settings, application listeners, the main-thread
 * handler and the init listener, while context, main activity and activity lifecycle listeners are
 * delegated to KwaiGameSDK. getProperties loads allin_developer_config.properties once through
 * AllInSdkUtil, drops entries with empty string values, and caches the result, falling back to an
 * empty Properties object. setProperties, getPropertieByKey and getScreen all read or extend that
 * cached object, so values merged in later are visible to every later lookup.
 */
package com.kwai.common;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;
import android.view.WindowManager;

import com.kwai.common.internal.config.AllInInitListener;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.utils.AllInSdkUtil;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p>全局数据</p>
 */
public class GlobalData {


    private static Application sContext;

    private static Properties sProperties;
    private static AllInInitListener sAllInSdkListener;
    private static Handler sMainThreadHanlder;

    private static List<IApplicationListener> sApplicationListeners =
            new CopyOnWriteArrayList<IApplicationListener>();

    private static String sAppName;
    private static WeakReference<Activity> weakMainActivity;


    /**
     * Stores the app name and a weak reference to the last activity from ActivityLifeCycleManager,
     * so this holder does not keep that activity alive.
     */
    public static void initMain(String appName) {
        sAppName = appName;
        Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        weakMainActivity = new WeakReference<Activity>(activity);
    }

    public static String getAppName() {
        return sAppName;
    }

    public static AllInInitListener getAllInSdkListener() {
        return sAllInSdkListener;
    }

    public static void setAllInSdkListener(AllInInitListener allInSdkListener) {
        sAllInSdkListener = allInSdkListener;
    }

    /**
     * Reads from KwaiGameSDK; setContext writes through the same class.
     */
    public static Application getContext() {
        return KwaiGameSDK.getApplicationContext();
    }

    public static void addActivityLifeCycleListener(ActivityLifeCycleListener lisener) {
        KwaiGameSDK.addActivityLifeCycleListener(lisener);
    }


    public static List<ActivityLifeCycleListener> getActivityLifeCycleListener() {
        return KwaiGameSDK.getActivityLifeCycleListener();
    }

    public static Activity getMainActivity() {
        return KwaiGameSDK.getMainActivity();
    }

    public static void setContext(Application application) {

        KwaiGameSDK.setApplicationContext(application);
    }

    public static Properties getProperties() {
        // Loaded only once; if AllInSdkUtil yields null, the empty fallback below is cached, so
        // the file is not read again on later calls.
        if (sProperties == null) {
            sProperties = AllInSdkUtil.getProperties(getContext(), "allin_developer_config.properties");
            // 清理空值的项
            Properties properties = sProperties;
            if (properties != null) {
                Set<Map.Entry<Object, Object>> entrySet = properties.entrySet();
                Iterator<Map.Entry<Object, Object>> entryIterator = entrySet.iterator();
                while (entryIterator.hasNext()) {
                    Map.Entry<Object, Object> entry = entryIterator.next();
                    // Only String values are checked; for example, a line "key=" in the file
                    // leaves an empty value, and that entry is dropped so lookups fall back to
                    // their defaults.
                    if (entry.getValue() instanceof String) {
                        if (TextUtils.isEmpty((String)entry.getValue())) {
                            // Removing through the iterator is what allows entries to be dropped
                            // while walking entrySet without a ConcurrentModificationException.
                            entryIterator.remove();
                            Flog.d("properties", entry.getKey() + "=" + entry.getValue());
                        }
                    }
                }
            }
        }
        // Guarantees a non-null result, so callers never need a null check.
        if (sProperties == null) {
            sProperties = new Properties();
        }
        return sProperties;
    }

    public static void setProperties(Map<String, String> config) {
        // If this runs before getProperties, the file is loaded first so its settings are kept.
        // putAll overwrites existing keys and does not filter empty values.
        if (sProperties == null) {
            getProperties();
        }
        // Properties extends Hashtable, so a null key or value in config throws
        // NullPointerException.
        sProperties.putAll(config);
    }

    public static String getPublishAppMarket() {
        return CommonConfig.getInstance().getPublishAppMarket();
    }
    public static void setPublishAppMarket(String publishAppMarket) {
        CommonConfig.getInstance().setPublishAppMarket(publishAppMarket);
    }
    /**
     * A configured allin_app_orientation always wins; otherwise the display rotation decides, with
     * 90 or 270 degrees giving "landscape" and 0 or 180 giving "portrait". If the lookup throws,
     * the empty string is returned.
     */
    public static String getScreen() {
        String screen = "";
        if (getProperties().containsKey("allin_app_orientation")) {
            screen = getProperties().getProperty("allin_app_orientation",
                    "landscape");
        } else {
            try {
                WindowManager window = (WindowManager) getContext().getSystemService(
                        ContextWrapper.WINDOW_SERVICE);
                int orientation = window.getDefaultDisplay().getOrientation
                        ();
                if (orientation == Surface.ROTATION_90 || orientation == Surface
                        .ROTATION_270) {
                    screen = "landscape";
                } else {
                    screen = "portrait";
                }
            } catch (Exception e) {

            }
        }
        return screen;
    }

    // 获取运营配置参数信息
    public static String getMetaDataByKey(String key) {
        return AllInSdkUtil.getMetaDataByKey(key);
    }

    /**
     * Values are trimmed, so " abc " becomes "abc"; a missing key with a null default returns
     * null. An empty value coming from the file was already removed, so it yields defaultValue,
     * but an empty value added through setProperties is returned as is.
     */
    public static String getPropertieByKey(String key, String defaultValue) {
        Properties properties = getProperties();
        String value = properties.getProperty(key, defaultValue);
        if (!TextUtils.isEmpty(value)) {
            value = value.trim();
        }
        return value;
    }


    /**
     * Duplicate additions are ignored, so each listener appears once.
     */
    public static void addApplication(IApplicationListener application) {
        if (!sApplicationListeners.contains(application)) {
            sApplicationListeners.add(application);
        }
    }

    public static void removeApplication(IApplicationListener application) {
        if (sApplicationListeners.contains(application)) {
            sApplicationListeners.remove(application);
        }
    }

    /**
     * Returns the live list, not a copy; being copy-on-write, it can be iterated while other code
     * adds or removes listeners.
     */
    public static List<IApplicationListener> getApplications() {
        return sApplicationListeners;
    }

    /**
     * Clears only the application listeners; cached properties, the handler and the init listener
     * stay.
     */
    public static void clean() {
        sApplicationListeners.clear();
    }


    /**
     * Null until setMainThreadHanlder has been called.
     */
    public static Handler getMainThreadHanlder() {
        return sMainThreadHanlder;
    }

    public static void setMainThreadHanlder(Handler mainThreadHanlder) {
        sMainThreadHanlder = mainThreadHanlder;
    }
}
