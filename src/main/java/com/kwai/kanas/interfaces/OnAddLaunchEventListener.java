package com.kwai.kanas.interfaces;

import android.app.Activity;
import android.os.Bundle;

/**
 * Told each time Kanas logs an app launch; cold is true for the first launch of the process.
 */
public interface OnAddLaunchEventListener {
    void onAddLaunchEvent(boolean cold, Activity activity, Bundle savedInstanceState);
}
