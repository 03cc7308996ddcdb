package com.kwai.common.internal.config;

import android.text.TextUtils;

import com.kwai.common.GameEnvConfig;
import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.KwaiGameSDK;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's settings for this app: the app id (set at start or read from the developer config
 * asset allin_developer_config.properties), the channel (from the channel SDK plugin), the
 * publish market, and the values refreshed from config maps (login scopes, black-tag login, ...).
 */
public class CommonConfig {

    /**
     * The OAuth state and response type of the app login.
     */
    public static final String STATE = "1234";
    public static final String TYPE = "code";

    /**
     * Keys of refresh(map): the extra OAuth scopes (comma separated), whether login is the
     * black-tag (phone passport) kind, whether the Kwai quick-login button shows.
     */
    private static final String KEY_SCOPE = "scope";
    private static final String KEY_BLACK_TAG = "black_tag";
    private static final String KEY_SHOW_KWAI_QUICK_LOGIN = "show_kwai_quick_login";

    private static final String SCOPE_USER_INFO = "user_info";

    private static final CommonConfig INSTANCE = new CommonConfig(false);

    /**
     * A lite config is a snapshot: it answers from its own values only.
     */
    private final boolean mLite;
    private volatile String mAppId;
    private volatile String mChannel;
    private volatile String mPublishAppMarket;
    private volatile boolean mHasChange;
    private final Map<String, String> mValues = new ConcurrentHashMap<>();

    private CommonConfig(boolean lite) {
        mLite = lite;
    }

    public static CommonConfig getInstance() {
        return INSTANCE;
    }

    /**
     * The app id set with setAppId, else kwai_app_id of the developer config, else "".
     */
    public String getAppId() {
        String appId = mAppId;
        if (TextUtils.isEmpty(appId) && !mLite && GlobalData.getContext() != null) {
            appId = GlobalData.getPropertieByKey(KwaiGameConstant.KEY_APP_ID, "");
        }
        return appId == null ? "" : appId;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }

    /**
     * The channel of the channel SDK plugin, kept once known; "" while there is none.
     */
    public String getChannel() {
        String channel = mChannel;
        if (TextUtils.isEmpty(channel) && !mLite) {
            channel = KwaiGameSDK.getChannel();
            if (!TextUtils.isEmpty(channel)) {
                mChannel = channel;
            }
        }
        return channel == null ? "" : channel;
    }

    public String getPublishAppMarket() {
        return mPublishAppMarket == null ? "" : mPublishAppMarket;
    }

    public void setPublishAppMarket(String publishAppMarket) {
        mPublishAppMarket = publishAppMarket;
    }

    /**
     * 1 when the pay SDK was changed (setHasChange(true)), else 0; the user center page takes it.
     */
    public int getHasChange() {
        return mHasChange ? 1 : 0;
    }

    public void setHasChange(boolean hasChange) {
        mHasChange = hasChange;
    }

    /**
     * Adds the values of map, replacing those of the same keys; null keys and values are skipped.
     */
    public void refresh(Map<String, String> map) {
        if (map == null) {
            return;
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                mValues.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * The extra OAuth scopes (KEY_SCOPE), in order and without repeats; empty when none.
     */
    public Collection<String> getScope() {
        String value = mValues.get(KEY_SCOPE);
        if (TextUtils.isEmpty(value)) {
            return Collections.emptyList();
        }
        LinkedHashSet<String> scopes = new LinkedHashSet<>();
        for (String scope : value.split(",")) {
            if (!TextUtils.isEmpty(scope.trim())) {
                scopes.add(scope.trim());
            }
        }
        return new ArrayList<>(scopes);
    }

    /**
     * The extra scopes other than user_info, joined by ","; "" when none.
     */
    public String getTempScope() {
        List<String> scopes = new ArrayList<>(getScope());
        scopes.remove(SCOPE_USER_INFO);
        return TextUtils.join(",", scopes);
    }

    /**
     * user_info followed by the extra scopes, e.g. "user_info,relation".
     */
    public String getLoginScope() {
        String temp = getTempScope();
        return TextUtils.isEmpty(temp) ? SCOPE_USER_INFO : SCOPE_USER_INFO + "," + temp;
    }

    public boolean isBlackTag() {
        return Boolean.parseBoolean(mValues.get(KEY_BLACK_TAG));
    }

    /**
     * True unless KEY_SHOW_KWAI_QUICK_LOGIN is "false".
     */
    public boolean isShowKwaiQuickLogin() {
        String value = mValues.get(KEY_SHOW_KWAI_QUICK_LOGIN);
        return value == null || Boolean.parseBoolean(value);
    }

    /**
     * The game's agent for the log reports (GameEnvConfig); never null.
     */
    public GameEnvConfig.KanasAgent getKanasAgent() {
        return GameEnvConfig.getKanasAgent();
    }

    /**
     * A snapshot of the current values (app id, channel, market, refreshed values) that no later
     * change reaches and that reads nothing else.
     */
    public CommonConfig toLiteConfig() {
        CommonConfig lite = new CommonConfig(true);
        lite.mAppId = getAppId();
        lite.mChannel = getChannel();
        lite.mPublishAppMarket = mPublishAppMarket;
        lite.mHasChange = mHasChange;
        lite.mValues.putAll(new HashMap<>(mValues));
        return lite;
    }
}
