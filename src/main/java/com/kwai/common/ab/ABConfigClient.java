package com.kwai.common.ab;

import java.util.List;

/**
 * The game's access to the A/B config. It answers only once the game enables it; a listener, if
 * set, hears about changed keys of the "effective immediately" policy.
 */
public class ABConfigClient {

    /**
     * Told which keys changed and take effect at once.
     */
    public interface ConfigChangeListener {
        void addEffectiveImmediatelyKey(List<String> keys);
    }

    private static final ABConfigClient INSTANCE = new ABConfigClient();

    private volatile boolean mEnable;
    private volatile ConfigChangeListener mChangeListener;

    private ABConfigClient() {
    }

    public static ABConfigClient getInstance() {
        return INSTANCE;
    }

    public boolean isEnable() {
        return mEnable;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    public ConfigChangeListener getChangeListener() {
        return mChangeListener;
    }

    public void setChangeListener(ConfigChangeListener listener) {
        mChangeListener = listener;
    }

    /**
     * The value for key under its policy; null while disabled or when no policy holds it.
     */
    public Object getValue(String key) {
        return ABConfigTask.getInstance().getConfig(key);
    }
}
