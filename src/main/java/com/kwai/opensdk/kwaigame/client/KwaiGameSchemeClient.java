package com.kwai.opensdk.kwaigame.client;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.kwai.common.internal.log.Flog;
import com.kwai.opensdk.kwaigame.client.listener.KwaiGameSchemeListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * aa://bb/dd?kk=vv&ll=pp
 * <p>
 * aa = scheme
 * bb = host
 * dd = path
 * kk = 键
 * vv = 值
 */
public class KwaiGameSchemeClient {
    private static final String TAG = "AllInSchemeClient";

    private static CopyOnWriteArrayList<String> sSchemeList = new CopyOnWriteArrayList<>();

    public static void init(List<String> schemeList) {
        if (schemeList != null && schemeList.size() > 0) {
            sSchemeList.addAll(schemeList);
        }
    }

    public static void parseScheme(Intent data, KwaiGameSchemeListener listener) {
        if (data == null || data.getData() == null) {
            return;
        }

        if (listener == null) {
            return;
        }

        try {
            Uri uri = data.getData();
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String path = uri.getPath();
            // Always yields a leading slash: a null or empty path gives /, and dd gives /dd.
            path = path == null ? "/" : (path.startsWith("/") ? path : "/" + path);

            String schemeHost = scheme + "://" + host;
            if (sSchemeList.contains(schemeHost)) {
                Set<String> queryParameterNames = uri.getQueryParameterNames();
                if (queryParameterNames == null || queryParameterNames.size() < 0) {
                    return;
                }

                Map<String, String> map = new HashMap<>();
                for (String parameter : queryParameterNames) {
                    // Empty parameter names are skipped, and for a repeated name getQueryParameter
                    // gives only its first value.
                    if (TextUtils.isEmpty(parameter)) {
                        continue;
                    }
                    map.put(parameter, uri.getQueryParameter(parameter));
                }

                listener.onResult(map, path, schemeHost);
            }
        } catch (Throwable throwable) {
            Flog.e(TAG, throwable.getMessage());
        }
    }
}
