/*
 * Tracks, for each ad instance, which slot id and ad type pairs have a load in progress and when
 * each load was recorded. Callers use it to ask whether an instance is loading and whether a
 * repeat load comes too soon. addLoadingSlotId and removeLoadingSlotId change the shared map only
 * on the main thread, and post through ADApi's main handler when called from another thread. The
 * query methods read the map directly, so they are meant to run on the main thread too.
 */
package com.kwai.allin.ad.loadstrategy;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.base.IAD;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ADLoadStrategy {
    private static volatile ADLoadStrategy sInstance;

    private ADLoadStrategy() {
    }

    /**
     * Double-checked locking on the volatile field creates the single instance only once, even
     * when several threads call at the same time.
     */
    public static ADLoadStrategy getInstance() {
        if (sInstance == null) {
            synchronized (ADLoadStrategy.class) {
                if (sInstance == null) {
                    sInstance = new ADLoadStrategy();
                }
            }
        }
        return sInstance;
    }

    /**
     * A null instance or an empty slot id is ignored. Otherwise the current time is stored for
     * this slot and type, replacing any earlier timestamp, because Pair compares by its two
     * values.
     */
    public void addLoadingSlotId(IAD iad, String slotId, int adType) {
        if (iad != null && !TextUtils.isEmpty(slotId)) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Map<Pair<String, Integer>, Long> loadingSlotIdItems;
                    if (mLoadingSlotId.containsKey(iad)) {
                        loadingSlotIdItems = mLoadingSlotId.get(iad);
                    } else {
                        loadingSlotIdItems = new HashMap<>();
                    }
                    loadingSlotIdItems.put(Pair.create(slotId, adType), System.currentTimeMillis());
                    mLoadingSlotId.put(iad, loadingSlotIdItems);
                }
            };
            // Off the main thread the update is posted, so every write to mLoadingSlotId happens
            // on one thread and the entry appears only after the post runs.
            if (Looper.getMainLooper() != Looper.myLooper()) {
                ADApi.getMainHandler().post(runnable);
            } else {
                runnable.run();
            }
        }
    }

    /**
     * Scans this instance's entries in order and returns the stored key that matches both slot id
     * and type, or null. Callers check first that the instance has a map.
     */
    private Pair<String, Integer> findKey(IAD iad, String slotId, int adType) {
        Map<Pair<String, Integer>, Long> loadingSlotIdItems = mLoadingSlotId.get(iad);
        Set<Pair<String, Integer>> keys = loadingSlotIdItems.keySet();
        Pair<String, Integer> waitingDelKey = null;
        for (Pair<String, Integer> key : keys) {
            if (key != null && TextUtils.equals(key.first, slotId) && key.second == adType) {
                waitingDelKey = key;
                break;
            }
        }
        return waitingDelKey;
    }

    /**
     * True when any loading entry for this instance has the given type, whatever its slot id.
     */
    private boolean hasLoadingADType(IAD iad, int adType) {
        Map<Pair<String, Integer>, Long> loadingSlotIdItems = mLoadingSlotId.get(iad);
        Set<Pair<String, Integer>> keys = loadingSlotIdItems.keySet();
        for (Pair<String, Integer> key : keys) {
            if (key != null && key.second == adType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the matching slot and type entry. The per-instance map stays even when empty,
     * and the queries then report that instance as not loading.
     */
    public void removeLoadingSlotId(IAD iad, String slotId, int adType) {
        if (iad != null && !TextUtils.isEmpty(slotId)) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (mLoadingSlotId.containsKey(iad)) {
                        Map<Pair<String, Integer>, Long> loadingSlotIdItems = mLoadingSlotId.get(iad);
                        if (loadingSlotIdItems != null) {
                            Pair<String, Integer> waitingDelKey = findKey(iad, slotId, adType);
                            if (waitingDelKey != null) {
                                loadingSlotIdItems.remove(waitingDelKey);
                            }
                        }
                    }
                }
            };
            if (Looper.getMainLooper() != Looper.myLooper()) {
                ADApi.getMainHandler().post(runnable);
            } else {
                runnable.run();
            }
        }
    }

    /**
     * 必须线程安全，此方法只能在Main线程使用
     */
    public boolean isLoadingIAD(IAD iad, int adType) {
        return mLoadingSlotId.containsKey(iad) &&
                mLoadingSlotId.get(iad) != null &&
                hasLoadingADType(iad, adType);
    }

    /**
     * 必须线程安全，此方法只能在Main线程使用
     */
    public boolean isLoadingIAD(IAD iad, String slotId, int adType) {
        return mLoadingSlotId.containsKey(iad) &&
                mLoadingSlotId.get(iad) != null &&
                (findKey(iad, slotId, adType) != null);
    }

    /**
     * 必须线程安全，此方法只能在Main线程使用
     */
    public boolean canLoadAD(IAD iad, int callFrom, String slotId, int adType) {
        boolean canLoad = false;
        if (iad != null && !TextUtils.isEmpty(slotId)) {
            if (callFrom != 3) {
                canLoad = true;
            } else {
                canLoad = true;
                if (mLoadingSlotId.containsKey(iad)) {
                    Map<Pair<String, Integer>, Long> loadingSlotIdItems = mLoadingSlotId.get(iad);
                    Pair<String, Integer> key = findKey(iad, slotId, adType);
                    if (key != null) {
                        long time = loadingSlotIdItems.get(key);
                        if (System.currentTimeMillis() - time < REPEAT_LOAD_TIME_INTERVAL) {
                            canLoad = false;
                        }
                    }
                }
            }
        }
        return canLoad;
    }

    private static final long REPEAT_LOAD_TIME_INTERVAL = 5 * 1000;//不允许高于此频次
    /**
     * Keyed by ad instance; each value maps a (slot id, ad type) pair to the millisecond time its
     * load was recorded.
     */
    private Map<IAD, Map<Pair<String, Integer>, Long>> mLoadingSlotId = new HashMap<>();
}
