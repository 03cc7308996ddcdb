package com.kwai.common.ab.policy;

/**
 * How the values of one A/B policy number are loaded and when they change. ABConfigTask hands
 * each config entry to the first policy whose process() accepts its number; the load callbacks
 * do nothing unless a policy takes them.
 */
public abstract class IPolicy {

    /**
     * The value this policy holds for key, or null.
     */
    public abstract Object getData(String key);

    /**
     * Whether entries with this policy number belong here.
     */
    public abstract boolean process(int policy);

    /**
     * An entry from the copy stored at the last fetch, read at app start.
     */
    public void onLoadConfigFromFile(String key, Object data) {
    }

    /**
     * An entry from a fresh server answer.
     */
    public void onLoadConfigFromServer(String key, Object data) {
    }

    /**
     * An entry from the logged-in user's stored copy.
     */
    public void onLogin(String key, Object data) {
    }

    public void onLogout() {
    }
}
