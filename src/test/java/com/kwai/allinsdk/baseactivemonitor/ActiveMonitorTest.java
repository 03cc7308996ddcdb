/*
 * Checks that activation, login and payment reach the three monitors the app ships. TurboAgent,
 * AppLog and GDTAction each keep a list of the calls made on them, and the test polls those lists
 * with DeviceTestSupport.waitFor instead of reading them once. The recorders are reset only once
 * per class, so the lists build up over the test, and the first entry of each list is its init
 * call. Login goes through KwaiUserDispatcher plus TaskDespatchManager, and payment goes through
 * the KwaiEventCenter's monitor event, so each monitor is reached by the SDK's own routes.
 */
package com.kwai.allinsdk.baseactivemonitor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bytedance.applog.AppLog;
import com.kuaishou.dfp.DeviceTestSupport;
import com.kwai.common.GlobalData;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.internal.event.KwaiEventCenter;
import com.kwai.common.internal.event.event.KwaiMonitorEvent;
import com.kwai.common.login.GameToken;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.opensdk.allin.client.AllInApplication;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.standin.StandInServer;
import com.qq.gdt.action.GDTAction;
import com.ralvelio.ywfx.kuaishou.andriod.MainActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.kwai.standin.FreshAppRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The monitors in the build are found by class name at the app's start, get the
 * activation, and later the SDK's login and purchase events reach each of them.
 */
@RunWith(FreshAppRunner.class)
@Config(application = ActiveMonitorTest.App.class, instrumentedPackages = "com.qq.gdt.action")
public class ActiveMonitorTest {
    /**
     * Shared by the whole class: it is started once in startServer and stopped in stopServer, so
     * it outlives each Application the runner builds.
     */
    private static StandInServer server;

    /** The app as it ships, on a phone whose player has allowed the phone state. */
    public static class App extends AllInApplication {
        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            // Runs after super, so the base context exists, and before onCreate, so the SDK's
            // start in AllInApplication already finds the device prepared.
            DeviceTestSupport.prepare(this, "860000000000025");
        }
    }

    /** The Application starts before each test, so the server must be known before that. */
    @BeforeClass
    public static void startServer() throws Exception {
        // These are the only resets of the recorders, so their lists start empty at the first app
        // start and index 0 holds each one's init call.
        server = DeviceTestSupport.startServer();
        TurboAgent.reset();
        GDTAction.reset();
        AppLog.reset();
    }

    @AfterClass
    public static void stopServer() {
        // Logs off the user this test set, so the singleton dispatcher carries no session into
        // later classes.
        KwaiUserDispatcher.getInstance().logoff();
        DeviceTestSupport.stopServer(server);
    }

    @Before
    public void setUp() throws Exception {
        // Brings MainActivity through Robolectric's full setup before the SDK is initialised.
        Robolectric.buildActivity(MainActivity.class).setup();
        DeviceTestSupport.initSdk();
    }

    @Test
    public void activationLoginAndPurchaseReachEveryMonitor() throws Exception {
        // activation at start
        DeviceTestSupport.waitFor(() -> TurboAgent.recorded().contains("onAppActive")
                && AppLog.recorded().contains("allin_sdk_init_bytedance_monitor:{\"value\":\"1\"}")
                && !GDTAction.recorded().isEmpty());
        // with the ids of the shipped developer config
        assertTrue(TurboAgent.recorded().get(0).startsWith("init:" + shipped("active_kwai_appid") + "/"
                + shipped("active_kwai_appname") + "/"));
        // AppLog's init record has only the app id before its slash, while the other two also
        // carry a name or a key.
        assertTrue(AppLog.recorded().get(0).startsWith("init:" + shipped("active_bytedance_appid") + "/"));
        assertTrue(GDTAction.recorded().get(0).startsWith("init:" + shipped("active_gdt_appid") + "/"
                + shipped("active_gdt_appkey") + "/"));

        // a new user logs in
        KwaiUserDispatcher.getInstance().setUserInfo(
                new GameToken("g3003", "token-3003", "sign", false, false, false, true), null);
        // setUserInfo only stores the token; the register calls that the wait below expects come
        // after onLoginSuccess.
        TaskDespatchManager.onLoginSuccess();
        // Each monitor records the new user its own way: onRegister, REGISTER, or a call that
        // begins with register:.
        DeviceTestSupport.waitFor(() -> TurboAgent.recorded().contains("onRegister")
                && GDTAction.recorded().contains("REGISTER")
                && contains(AppLog.recorded(), "register:"));
        // The token's game id g3003 becomes the user id on both monitors.
        assertTrue(GDTAction.recorded().contains("setUserUniqueId:g3003"));
        assertTrue(AppLog.recorded().contains("setUserUniqueID:g3003"));

        // a purchase of 6 yuan (600 fen), as the SDK reports a finished payment
        JSONObject pay = new JSONObject().put("price", 600).put("productId", "gems_60")
                .put("productName", "60 gems").put("productNum", 1).put("coinName", "CNY").put("orderId", "o-1");
        // The payment enters as a pay_event on the KwaiMonitorEvent proxy, and the price is in
        // fen.
        KwaiEventCenter.getInstance().post(KwaiMonitorEvent.class).monitorEvent("pay_event", pay);
        // TurboAgent gets yuan: 600 fen divided by 100 gives 6.0.
        DeviceTestSupport.waitFor(() -> TurboAgent.recorded().contains("onPay:6.0")
                && contains(GDTAction.recorded(), "PURCHASE:")
                && contains(AppLog.recorded(), "purchase:"));
        // AppLog keeps the amount in fen, after name, product id, count, currency and a true flag,
        // in that order.
        assertTrue(contains(AppLog.recorded(), "purchase:60 gems/gems_60/1/CNY/true/600"));
        // GDTAction's purchase record carries a JSON value of 600, also in fen.
        assertTrue(contains(GDTAction.recorded(), "\"value\":600"));
    }

    /**
     * Reads a key from the shipped developer config with an empty default, and fails with the
     * key's name when it is empty, so an absent id cannot slip through as an empty segment of the
     * prefix.
     */
    private static String shipped(String key) {
        String value = GlobalData.getPropertieByKey(key, "");
        assertFalse(key, value.isEmpty());
        return value;
    }

    /**
     * True when any recorded call holds the part anywhere; used where the rest of the call's text
     * is not fixed.
     */
    private static boolean contains(List<String> calls, String part) {
        for (String call : calls) {
            if (call.contains(part)) {
                return true;
            }
        }
        return false;
    }
}
