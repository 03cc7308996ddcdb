package com.kuaishou.dfp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.kwai.common.internal.config.AllInInitListener;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.standin.StandInServer;

import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The app's start for the device tests: the stand-in server, before Robolectric starts the
 * manifest's Application. The device id service and the monitors keep process-wide state, so each
 * test class that needs a first start of its own runs in its own sandbox (a distinct @Config).
 */
public final class DeviceTestSupport {

    private DeviceTestSupport() {
    }

    public static StandInServer startServer() throws Exception {
        ShadowLog.stream = System.out;
        StandInServer server = new StandInServer().start(0);
        System.setProperty("allin.server", server.url());
        return server;
    }

    /**
     * Before the SDK's start in an Application made for a test: the player has allowed the phone
     * state, and the phone has this IMEI. Call right after AllInApplication.attachBaseContext.
     */
    public static void prepare(Application app, String imei) {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf((android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE))
                .setDeviceId(imei);
    }

    /** AllInSDKClient.init as the game calls it once its activity is up; waits for the answer. */
    public static void initSdk() throws Exception {
        final boolean[] done = new boolean[1];
        AllInSDKClient.init(true, new AllInInitListener() {
            @Override
            public void onSuccess(String msg) {
                done[0] = true;
            }

            @Override
            public void onError(int code, String msg) {
                done[0] = true;
            }
        }, "Game", new int[]{1});
        waitFor(() -> done[0]);
    }

    /**
     * Stops the server but leaves allin.server pointing at it: the SDK's background work still
     * running then fails on this machine rather than going out to the real hosts.
     */
    public static void stopServer(StandInServer server) {
        server.stop();
    }

    /** Runs the main looper (its clock included) and waits (at most 20 s) until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
