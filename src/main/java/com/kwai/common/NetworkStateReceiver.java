package com.kwai.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Connectivity broadcasts registered by TaskDespatchManager.registerNetworkStateReceiver; each one
 * is handed to TaskDespatchManager.onReceive, which tells the tasks when a network is back.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        TaskDespatchManager.onReceive(context, intent);
    }
}
