/*
 * Keeps one shared set of permission hint texts, fetched per app id and looked up by permission
 * name. requestPermissionsInfo stores a successful answer both in the volatile field and, as raw
 * JSON text, in preferences. findPermissionHint reads the field first and falls back to parsing
 * that saved text, so a hint saved by an earlier successful fetch can be found before any new
 * fetch has ended. Answers that fail to parse, or whose result is not 1, are logged and do not
 * replace what is held.
 */
package com.kwai.common.permission.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.permission.bean.PermissionBean;
import com.kwai.common.utils.DataUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the permission hint texts of the app from the server and looks them up by permission
 * name. The last successful answer is kept in the SDK's preferences, so hints are known before the
 * next fetch ends.
 */
public class PermissionModel {

    private static final String TAG = "PermissionModel";
    private static final String SP_KEY_PERMISSION_HINT = "all_in_permission_hint";

    /**
     * Told when a fetch has ended, whether or not it brought new hints.
     */
    public interface PermissionInfoListener {
        void permissionInfoCallback();
    }

    /**
     * Written on OkHttp's callback thread and read on callers' threads, hence volatile; it is null
     * until a successful answer is fetched or restored from preferences.
     */
    private volatile PermissionBean mPermissionBean;

    private PermissionModel() {
    }

    public static PermissionModel getInstance() {
        return PermissionModelHolder.INSTANCE;
    }

    private static String getPermissionHintUrl() {
        return KwaiGameConstant.getUserHost() + "permission/hint";
    }

    /**
     * Fetches the hints of appId on OkHttp's thread; the listener (if any) is called there when the
     * fetch ends.
     */
    public void requestPermissionsInfo(String appId, final PermissionInfoListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", appId == null ? "" : appId);
        Request request = OkHttpManager.getDefaultRequestBuild()
                .get()
                .url(OkHttpManager.buildUrl(getPermissionHintUrl(), params))
                .build();
        OkHttpManager.getOkHttpClient(null).newCall(request).enqueue(new OkHttpManager.OkHttpCallBack(TAG, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyListener(listener);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A non-successful status or a missing body is dropped without logging; the
                    // finally block still tells the listener.
                    if (response.isSuccessful() && response.body() != null) {
                        String body = response.body().string();
                        PermissionBean bean = parse(body);
                        if (bean != null && bean.isSuccess()) {
                            mPermissionBean = bean;
                            // The raw body is saved rather than the bean, so findPermissionHint
                            // can parse it again later with the same rules.
                            DataUtil.saveSPValue(SP_KEY_PERMISSION_HINT, body);
                        } else {
                            Flog.e(TAG, "permission hint request answered: " + body);
                        }
                    }
                } finally {
                    // This is in finally so the listener hears of the end even when reading the
                    // body throws.
                    notifyListener(listener);
                }
            }
        }));
    }

    /**
     * The hint of one permission, or null when the server gave none.
     */
    public PermissionBean.PermissionsBean findPermissionHint(String permission) {
        if (TextUtils.isEmpty(permission)) {
            return null;
        }
        PermissionBean bean = mPermissionBean;
        if (bean == null) {
            // A restored answer is kept in the field only if it is a success, so later lookups
            // skip parsing.
            bean = parse(DataUtil.getSPValue(SP_KEY_PERMISSION_HINT));
            if (bean != null && bean.isSuccess()) {
                mPermissionBean = bean;
            }
        }
        if (bean == null || bean.getPermissions() == null) {
            return null;
        }
        for (PermissionBean.PermissionsBean item : bean.getPermissions()) {
            // The first entry whose name matches exactly and whose text is not empty wins. A
            // matching entry with empty text is passed over, so a later duplicate with text can
            // still match.
            if (item != null && permission.equals(item.getPermission()) && !TextUtils.isEmpty(item.getDesc())) {
                return item;
            }
        }
        return null;
    }

    private static PermissionBean parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Gson reports malformed text with runtime exceptions, so bad input becomes null
            // instead of reaching the caller.
            return new Gson().fromJson(json, PermissionBean.class);
        } catch (RuntimeException e) {
            Flog.e(TAG, "bad permission hint answer: " + e.getMessage());
            return null;
        }
    }

    private static void notifyListener(PermissionInfoListener listener) {
        if (listener != null) {
            listener.permissionInfoCallback();
        }
    }

    private static class PermissionModelHolder {
        private static final PermissionModel INSTANCE = new PermissionModel();
    }
}
