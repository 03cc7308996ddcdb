package com.kuaishou.dfp.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The device id service's settings and counters, kept in the app's preferences: the app id and
 * channel, the device identifiers found (OAID, VAID, AAID), the switches the server's policy sets,
 * and the retry counters of the reports.
 */
public class AppContextHolder {
    static final String PREF_NAME = "kwe_dfp_prefs";

    private final SharedPreferences prefs;

    public AppContextHolder(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getAppId() {
        return prefs.getString("app_id", "");
    }

    public void setAppId(String appId) {
        prefs.edit().putString("app_id", appId).apply();
    }

    public String getChannel() {
        return prefs.getString("channel", "");
    }

    public void setChannel(String channel) {
        prefs.edit().putString("channel", channel).apply();
    }

    public String getOaid() {
        return prefs.getString("oaid", "");
    }

    public void setOaid(String oaid) {
        prefs.edit().putString("oaid", oaid).apply();
    }

    public String getVaid() {
        return prefs.getString("vaid", "");
    }

    public void setVaid(String vaid) {
        prefs.edit().putString("vaid", vaid).apply();
    }

    public String getAaid() {
        return prefs.getString("aaid", "");
    }

    public void setAaid(String aaid) {
        prefs.edit().putString("aaid", aaid).apply();
    }

    /**
     * On unless the server's policy turned the service off.
     */
    public boolean isDfpEnabled() {
        return prefs.getBoolean("dfp_enabled", true);
    }

    public void setDfpEnabled(boolean enabled) {
        prefs.edit().putBoolean("dfp_enabled", enabled).apply();
    }

    public boolean isRpEnabled() {
        return prefs.getBoolean("rp_enabled", false);
    }

    public void setRpEnabled(boolean enabled) {
        prefs.edit().putBoolean("rp_enabled", enabled).apply();
    }

    public boolean isMttEnabled() {
        return prefs.getBoolean("mtt_enabled", false);
    }

    public void setMttEnabled(boolean enabled) {
        prefs.edit().putBoolean("mtt_enabled", enabled).apply();
    }

    /**
     * Delay of the environment report after init, in ms.
     */
    public long getEnvDelay() {
        return prefs.getLong("env_delay", 0L);
    }

    public void setEnvDelay(long delayMs) {
        prefs.edit().putLong("env_delay", delayMs).apply();
    }

    public int getFestCount() {
        return prefs.getInt("fest_count", 0);
    }

    public void setFestCount(int count) {
        prefs.edit().putInt("fest_count", count).apply();
    }

    /**
     * 1 when the server limits devices without an id during the span.
     */
    public int getFestLimit() {
        return prefs.getInt("fest_limit", 0);
    }

    public void setFestLimit(int limit) {
        prefs.edit().putInt("fest_limit", limit).apply();
    }

    public int getEnvRetryCount() {
        return prefs.getInt("env_retry_count", 0);
    }

    public void setEnvRetryCount(int count) {
        prefs.edit().putInt("env_retry_count", count).apply();
    }

    public boolean isEnvRetryDue() {
        return prefs.getBoolean("env_retry_flag", false);
    }

    public void setRetryFlag(boolean due) {
        prefs.edit().putBoolean("env_retry_flag", due).apply();
    }

    public int getDfpRetryCount() {
        return prefs.getInt("dfp_retry_count", 0);
    }

    public void setDfpRetryCount(int count) {
        prefs.edit().putInt("dfp_retry_count", count).apply();
    }

    public boolean isDfpRetryDue() {
        return prefs.getBoolean("dfp_retry_flag", false);
    }

    public void setDfpRetryFlag(boolean due) {
        prefs.edit().putBoolean("dfp_retry_flag", due).apply();
    }

    /**
     * When this device first got its id (epoch ms); 0 before that, which counts as a new user.
     */
    public long getInstallTime() {
        return prefs.getLong("install_time", 0L);
    }

    public void setInstallTime(long time) {
        prefs.edit().putLong("install_time", time).apply();
    }

    public boolean isPlanEnabled(String plan, boolean defaultValue) {
        return prefs.getBoolean("plan_" + plan, defaultValue);
    }

    public void setPlanEnabled(String plan, boolean enabled) {
        prefs.edit().putBoolean("plan_" + plan, enabled).apply();
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    /**
     * Drops the counters and the policy switches, keeping the app id, channel and identifiers.
     */
    public void clearCounters() {
        prefs.edit()
                .remove("fest_count").remove("fest_limit")
                .remove("env_retry_count").remove("env_retry_flag")
                .remove("dfp_retry_count").remove("dfp_retry_flag")
                .apply();
    }
}
