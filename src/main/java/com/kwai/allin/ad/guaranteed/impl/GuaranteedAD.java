/*
 * Turns the video manager's reward video info into a loadable ad, answering the load listener
 * before returning. Showing the ad stores the listener under a timestamp sequence and starts the
 * video activity with that sequence. The activity then reports back through the static onAD
 * methods, which look the listener up by sequence.
 */
package com.kwai.allin.ad.guaranteed.impl;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GuaranteedAD {
    /**
     * Static and shared by all loads; an entry lives from show until onADClose, the only method
     * that removes it.
     */
    private static Map<Long, GuaranteedRewardVideoAdListener> listenerMap = new HashMap<>();

    public static void loadRewardVideo(final Context context, final GuaranteedRewardVideoAdListener listener){
        final RewardVideoInfo info = GuaranteedVideoManager.getInstance().getRewardVideoInfo(context);
        if (info == null){
            if (listener != null){
                // Nothing is stored on failure; -100 is this class's code for missing info.
                listener.onLoadError(-100, "has no video info");
            }
        }else {
            if (listener != null){
                listener.onLoaded(new IGuaranteedAD() {
                    @Override
                    public void showRewardVideoAD(Activity activity) {
                        // The sequence travels to the activity so its events find this listener;
                        // unknown sequences are ignored by the onAD methods.
                        long seq = System.currentTimeMillis();
                        listenerMap.put(seq, listener);
                        GuaranteedVideoRewardActivity.startActivity(activity, seq, info);
                    }
                });
            }
        }


    }

    public static void onADShow(long seq){
        if (listenerMap.containsKey(seq)){
            listenerMap.get(seq).onAdShow();
        }
    }
    public static void onADComplete(long seq){
        if (listenerMap.containsKey(seq)){
            listenerMap.get(seq).onAdComplete();
        }
    }
    public static void onADClose(long seq){
        if (listenerMap.containsKey(seq)){
            listenerMap.get(seq).onAdClose();
            listenerMap.remove(seq);
        }
    }
    public static void onADReward(long seq){
        if (listenerMap.containsKey(seq)){
            listenerMap.get(seq).onAdReward();
        }
    }
}
