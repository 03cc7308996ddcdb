package com.kuaishou.dfp.deviceinfo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the user agreed to the privacy terms that let the service collect the device's
 * identifiers (Android id, MAC, IMEI, wifi list); kept in the app's preferences, false until set.
 */
public class PrivacyStatus {
    private static final String PREF_NAME = "kwe_dfp_privacy";
    private final SharedPreferences prefs;

    public PrivacyStatus(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean isAgreed() {
        return prefs.getBoolean("agreed", false);
    }

    public void setAgreed(boolean agreed) {
        prefs.edit().putBoolean("agreed", agreed).apply();
    }
}
