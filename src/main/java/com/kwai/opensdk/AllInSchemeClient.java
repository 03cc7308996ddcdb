package com.kwai.opensdk;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.kwai.common.internal.log.Flog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class AllInSchemeClient {
    private static final String TAG = "AllInSchemeClient";
    /**
     * Static and copy-on-write, so parseScheme can read it while init appends from another thread;
     * init never removes duplicates.
     */
    private static CopyOnWriteArrayList<String> sSchemeList = new CopyOnWriteArrayList<>();

    public AllInSchemeClient() {
    }

    public static void init(List<String> schemes) {
        if (schemes != null && schemes.size() > 0) {
            sSchemeList.addAll(schemes);
        }

    }

    public static void parseScheme(Intent intent, ResultCallback callback) {
        if (intent != null && intent.getData() != null && callback != null) {
            try {
                Uri data = intent.getData();
                String scheme = data.getScheme();
                String host = data.getHost();
                String path = data.getPath();
                path = path == null ? "/" : (path.startsWith("/") ? path : "/" + path);
                String schemeHost = scheme + "://" + host;
                if (sSchemeList.contains(schemeHost)) {
                    Set<String> names = data.getQueryParameterNames();
                    if (names != null && names.size() >= 0) {
                        Map<String, String> params = new HashMap<>();
                        for (String name : names) {
                            if (!TextUtils.isEmpty(name)) {
                                params.put(name, data.getQueryParameter(name));
                            }
                        }

                        callback.onResult(params, path, schemeHost);
                    }
                }
            } catch (Throwable e) {
                Flog.e("AllInSchemeClient", e.getMessage());
            }

        }
    }
}
