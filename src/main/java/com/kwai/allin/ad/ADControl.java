/*
 * Keeps a static map from each slot id to the elapsedRealtime millisecond when the slot was
 * claimed or last timed out. createLog claims a slot once, isTimeout compares that stamp with
 * ADApi's timeout and restarts it when exceeded, and clear frees the slot for another claim.
 */
package com.kwai.allin.ad;

import android.os.SystemClock;
import android.text.TextUtils;

import com.kwai.allin.ad.base.Log;

import java.util.concurrent.ConcurrentHashMap;

public class ADControl {

    private static ConcurrentHashMap<String, Long> slotIds = new ConcurrentHashMap<>();

    /**
     * Example with a 30000 ms timeout and a stamp of 1000: a call at 32000 gives 31000 > 30000,
     * returns true and moves the stamp to 32000. Unknown or empty ids return false.
     */
    public synchronized static boolean isTimeout(String slotId) {
        boolean isTimeout = false;
        if (TextUtils.isEmpty(slotId) || !slotIds.containsKey(slotId)) {
            isTimeout = false;
        } else {
            Long time = slotIds.get(slotId);
            isTimeout = time != null && SystemClock.elapsedRealtime() - time > ADApi.getApi().getTimeout();
        }
        Log.e("ADControl", slotId + ":is timeout " + isTimeout);
        if (isTimeout) {
            slotIds.put(slotId, SystemClock.elapsedRealtime());
            Log.e("ADControl", slotId + ":is update");
        }

        return isTimeout;
    }

    /**
     * Returns true only for the first call per slot until clear removes it. A null id throws,
     * because ConcurrentHashMap rejects null keys.
     */
    public synchronized static boolean createLog(String slotId) {
        boolean createLog = false;
        if (slotIds.containsKey(slotId)) {
            createLog = false;
        } else {
            Log.e("ADControl", slotId + ":is create");
            slotIds.put(slotId, SystemClock.elapsedRealtime());
            createLog = true;
        }
        return createLog;
    }

    /**
     * Both branches build the same cell; an empty slot id only skips the log line.
     */
    public static ADCell createCell(final String slotId, final int type, final int callfrom, final String channel, final OnADListener listener) {
        if (TextUtils.isEmpty(slotId)) {
            return ADCell.create(slotId, type, callfrom, channel, listener == null ? "" : listener.getSeq(),listener);
        }
        ADCell adCell = ADCell.create(slotId, type, callfrom, channel, listener == null ? "" : listener.getSeq(), listener);
        Log.i("ADControl", slotId + ":cell create ");
        return adCell;
    }

    public synchronized static void clear(String slotId) {
        slotIds.remove(slotId);
    }

}
