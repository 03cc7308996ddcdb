/*
 * Adds a reward step to the video listener: onAdDidReward reports allin_sdk_ad_reward, with
 * ad_type fixed at "3", only when code is 0. It posts onAdReward to the main handler for every
 * code, so subclasses also see failed rewards.
 */
package com.kwai.allin.ad;

import com.kwai.allin.ad.base.Log;

import java.util.HashMap;
import java.util.Map;

public abstract class OnADRewardListener extends OnADVideoListener {
    public final void onAdDidReward(final int callFrom, final String channel, final String id, final int code, final String msg) {
        Log.d("ad", "call Reward => channel" + channel + "/id:" + id + "/code:" + code + "/msg:" + msg);
        if (code == 0) {
            Map<String, String> map = new HashMap<>();
            map.put("ad_product", channel);
            map.put("ad_slot", id);
            map.put("ad_source", callFrom + "");
            map.put("ad_type", "3");
            // seq is stored as is here, so a null seq stays null in this map instead of becoming
            // "null".
            map.put("seq", seq);
            map.put("ad_game_scene", getScene() + "");
            Log.report("allin_sdk_ad_reward", map);
        }
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                onAdReward(channel, id, code, msg);
            }
        });
    }

    public abstract void onAdReward(String channel, String id, int code, String msg);
}
