/*
 * Adds a playback-completion step to OnADListener: onAdDidCompletion reports one of three events
 * chosen by code, then posts onAdCompletion to the main handler.
 */
package com.kwai.allin.ad;

import com.kwai.allin.ad.base.Log;

import java.util.HashMap;
import java.util.Map;

public abstract class OnADVideoListener extends OnADListener {
    /**
     * Code 0 reports allin_sdk_ad_show_complete and code 104 reports allin_sdk_ad_show_skip. Any
     * other code reports allin_sdk_ad_show_failure plus Statistics.reportShowError, using this
     * listener's seq, position and startTimestamp. slotId is used only in the reports and is not
     * passed on to onAdCompletion.
     */
    public final void onAdDidCompletion(String slotId, final int adType, final int callFrom, final String channel, final int code, final String msg) {
        Log.d("ad", "call Completion => channel" + channel + "/code:" + code + "/msg:" + msg);
        Map<String, String> map = new HashMap<>();
        map.put("ad_product", channel);
        map.put("error_code", code + "");
        map.put("error_msg", msg);
        map.put("ad_source", callFrom + "");
        map.put("ad_slot", slotId);
        map.put("ad_type", adType + "");
        map.put("seq", seq);
        map.put("ad_game_scene", getScene() + "");
        if(code == 0){
            Log.report("allin_sdk_ad_show_complete", map);
        }else if (code == 104) {
            Log.report("allin_sdk_ad_show_skip", map);
        }
        else {
            Log.report("allin_sdk_ad_show_failure", map);
            Statistics.reportShowError(channel, slotId, adType, callFrom, code, msg, seq, position, startTimestamp, getScene());
        }
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                onAdCompletion(channel, code, msg);
            }
        });
    }

    public abstract void onAdCompletion(String channel, int code, String msg);
}
