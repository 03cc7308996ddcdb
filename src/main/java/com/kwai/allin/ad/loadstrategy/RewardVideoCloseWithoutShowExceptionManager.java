/*
 * Counts reported exceptions per channel for ad type 3, and resets a channel's count when that
 * channel shows. It also holds a flag for whether an exception toast has been shown. All state is
 * static and shared by every caller.
 */
package com.kwai.allin.ad.loadstrategy;

import com.kwai.allin.ad.base.Log;

import java.util.HashMap;
import java.util.Map;

public class RewardVideoCloseWithoutShowExceptionManager {
    private static final String TAG = "RewardVideoCloseWithout";
    //每个渠道的容错次数
    public static final int MAX_EXCEPTION_COUNT = 3;
    /**
     * Only stored and read through the accessors below; nothing in this class sets it to true
     * itself.
     */
    public static boolean hasShowExceptionToast = false;
    private static Map<String, Integer> sExceptions = new HashMap<String, Integer>();

    /**
     * Calls for any ad type other than 3 are ignored. A show removes the channel's entry, so
     * getExceptionCount then reports 0.
     */
    public static void onShow(String channel, int adType) {
        if (adType != 3) {
            return;
        }
        sExceptions.remove(channel);
        Log.v(TAG, "onShow " + channel + " " + adType);
    }

    /**
     * An unseen channel starts from 0, so two exceptions give a count of 2.
     */
    public static void onException(String channel, int adType) {
        if (adType != 3) {
            return;
        }
        int count = 0;
        if (sExceptions.containsKey(channel)) {
            count = sExceptions.get(channel);
        }
        sExceptions.put(channel, ++count);
        Log.v(TAG, "onException " + channel + " " + adType + " count:" + sExceptions.get(channel));
    }

    /**
     * A channel with no entry, never failed or reset by onShow or cleanAll, reports 0.
     */
    public static int getExceptionCount(String channel) {
        int count = 0;
        if (!sExceptions.containsKey(channel)) {
            Log.v(TAG, "getExceptionCount 0 \uff0cchannel:" + channel);
        } else {
            count = sExceptions.get(channel);
            Log.v(TAG, "getExceptionCount " + count + " \uff0cchannel:" + channel);
        }
        return count;
    }

    public static void cleanAll() {
        sExceptions.clear();
    }

    public static boolean hasShowExceptionToast() {
        return hasShowExceptionToast;
    }

    public static void setHasShowExceptionToast(boolean hasShowExceptionToast) {
        RewardVideoCloseWithoutShowExceptionManager.hasShowExceptionToast = hasShowExceptionToast;
    }
}
