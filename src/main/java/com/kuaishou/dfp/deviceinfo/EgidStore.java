package com.kuaishou.dfp.deviceinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Pair;

import com.kuaishou.dfp.common.CommonUtil;
import com.kuaishou.dfp.core.util.Logger;
import com.kuaishou.dfp.env.EnvStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Where the device ids issued by the server are kept, by app id: the app's preferences (the
 * cache, with the time it was issued), the service's env storage, and a file on shared storage
 * that other apps of the same family can read. The stored text is "appId=egid" lines.
 */
public final class EgidStore {
    /** A cached id older than this is asked for again (the server may have merged devices). */
    static final long CACHE_MAX_AGE_MS = 7L * 24 * 60 * 60 * 1000;
    public static final String ENV_KEY = "k_w_o_d_com_kw";
    private static final String PREF_NAME = "kwe_dfp_egid";
    private static volatile EgidStore sInstance;

    private final Context context;
    private final SharedPreferences prefs;

    private EgidStore(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static EgidStore getInstance(Context context) {
        if (sInstance == null) {
            synchronized (EgidStore.class) {
                if (sInstance == null) {
                    sInstance = new EgidStore(context);
                }
            }
        }
        return sInstance;
    }

    public String getCachedEgid() {
        return prefs.getString("cache_e", "");
    }

    public String getEgid(String appId) {
        return prefs.getString("egid_" + appId, "");
    }

    /**
     * first: whether the cache should be refreshed and why ("0" no cache, "7" too old);
     * second: the cached id under "cache_e" when there is one.
     */
    public Pair<Pair<Boolean, String>, ConcurrentHashMap<String, String>> getCacheState() {
        ConcurrentHashMap<String, String> values = new ConcurrentHashMap<>();
        String cached = getCachedEgid();
        if (TextUtils.isEmpty(cached)) {
            return new Pair<>(new Pair<>(true, "0"), values);
        }
        values.put("cache_e", cached);
        long age = System.currentTimeMillis() - prefs.getLong("cache_time", 0L);
        if (age > CACHE_MAX_AGE_MS || age < 0) {
            return new Pair<>(new Pair<>(true, "7"), values);
        }
        return new Pair<Pair<Boolean, String>, ConcurrentHashMap<String, String>>(new Pair<>(false, ""), values);
    }

    /**
     * Keeps the id issued for appId everywhere it is kept.
     */
    public synchronized void save(String appId, String egid) {
        prefs.edit()
                .putString("cache_e", egid)
                .putLong("cache_time", System.currentTimeMillis())
                .putString("egid_" + appId, egid)
                .apply();
        LinkedHashMap<String, String> map = parseMap(EnvStorage.load(context, ENV_KEY));
        map.put(appId, egid);
        EnvStorage.save(context, ENV_KEY, toText(map));
        if (CommonUtil.hasStorageAccess()) {
            LinkedHashMap<String, String> local = parseMap(readLocal());
            local.put(appId, egid);
            writeLocal(toText(local));
        }
    }

    public String readLocal() {
        File file = localFile();
        if (file == null || !file.exists()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Throwable e) {
            Logger.logError(e);
            return "";
        }
    }

    private void writeLocal(String text) {
        File file = localFile();
        if (file == null) {
            return;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (Throwable e) {
            Logger.logError(e);
        }
    }

    /**
     * The "appId=egid" lines as a map, in their order; empty for null, empty or unreadable text.
     */
    public LinkedHashMap<String, String> parseMap(String text) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        if (TextUtils.isEmpty(text)) {
            return map;
        }
        for (String line : text.split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0 && eq < line.length() - 1) {
                map.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        return map;
    }

    private static String toText(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
        }
        return sb.toString();
    }

    @SuppressWarnings("deprecation")
    private static File localFile() {
        try {
            File root = Environment.getExternalStorageDirectory();
            return root == null ? null : new File(new File(root, ".kwe"), "dfp.txt");
        } catch (Throwable e) {
            return null;
        }
    }
}
