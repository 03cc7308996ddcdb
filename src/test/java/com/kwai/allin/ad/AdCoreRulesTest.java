/*
 * Exercises ConfigChannel parsing, ADCell completion and JavaUtil class loading directly: each
 * test builds its input, drives the code and checks what it produced or reported.
 */
package com.kwai.allin.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Pair;

import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.JavaUtil;
import com.kwai.allin.ad.base.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.kwai.standin.FreshAppRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Rules of the ad layer's own pieces: the server's channel config, a request's completion, and
 * the loading of channel implementations.
 */
@RunWith(FreshAppRunner.class)
public class AdCoreRulesTest {

    @Test
    public void channelConfigReadsDefaultPriorityAndDriftsByChannelId() throws Exception {
        // 3 bytedance, 4 gdt, 2 kwai; 99 is no known channel
        ConfigChannel config = new ConfigChannel("{\"result\":1,\"ad_product\":3,\"ad_priority\":[4,99,2],"
                + "\"ad_drift\":\"{\\\"4\\\":{\\\"3\\\":\\\"gdt-reward\\\",\\\"x\\\":\\\"bad\\\"},\\\"y\\\":{}}\"}");

        // ad_product 3 becomes the default channel, and the priority list keeps only known ids in
        // order, so [4, 99, 2] reads as gdt then kwai.
        assertEquals("bytedance", config.defChannel);
        assertEquals(Arrays.asList("gdt", "kwai"), config.defaultList);
        // ad_drift is JSON text inside the JSON; only key "4" is a channel id, and within it the
        // non-numeric "x" is dropped, leaving one drift with the single pair (3, gdt-reward).
        assertEquals(1, config.getAdDrifts().size());
        ConfigADDrift drift = config.getAdDrifts().get(0);
        assertEquals(4, drift.getAdSDK());
        assertEquals(Arrays.asList(Pair.create(3, "gdt-reward")), drift.getAdDetails());
        assertNull(config.getVideo());
    }

    @Test
    public void aRequestEndsOnceAndItsVideoListenerHearsTheResult() {
        final List<String> reports = new ArrayList<>();
        // The report hook is global, hence the reset in the finally below so later tests do not
        // feed this list.
        Log.setReport(new Log.Report() {
            @Override
            public void report(String key, Map<String, String> params) {
                // other ads of the app may report meanwhile
                if ("splash-1".equals(params.get("ad_slot"))) {
                    reports.add(key + " " + params.get("error_code"));
                }
            }
        });
        final List<String> heard = new ArrayList<>();
        OnADSceneListener listener = new OnADSceneListener() {
            @Override public void onAdReward(String channel, String id, int code, String msg) { }
            @Override public void onAdCompletion(String channel, int code, String msg) {
                heard.add(channel + " " + code);
            }
            @Override public void onAdLoad(String channel, String id, int code, String msg, ADHandler handler) { }
            @Override public void onAdShow(String channel, String id) { }
            @Override public void onAdClose(String channel, String id) { }
            @Override public void onAdClick(String channel, String id) { }
        };
        ADCell cell = ADCell.create("splash-1", 4, 0, "gdt", "7", listener);

        try {
            cell.onCallShow();
            // Only the first completion counts: code 104 reaches the listener and the report, and
            // the later 0 produces nothing.
            cell.onComplete(104, "");
            cell.onComplete(0, "");
            // Running the main looper lets anything the cell posted there reach the listener
            // before the asserts.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Log.setReport(null);
        }

        assertEquals(Arrays.asList("gdt 104"), heard);
        assertEquals(Arrays.asList("allin_sdk_ad_show_skip 104"), reports);
    }

    @Test
    public void channelImplementationsLoadOnlyWhenPresentAndOfTheType() {
        // getInstance gives null for a class that does not exist and for one that exists but is
        // not an IAD, and a new instance otherwise.
        assertNull(JavaUtil.getInstance("com.kwai.allin.ad.api.NoSuchChannel", IAD.class));
        assertNull(JavaUtil.getInstance(ADCode.class.getName(), IAD.class));
        assertEquals(IAD.DEFAULT.class, JavaUtil.getInstance(IAD.DEFAULT.class.getName(), IAD.class).getClass());
    }
}
