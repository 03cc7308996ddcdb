package com.ralvelio.ywfx.kuaishou.andriod;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.kwai.standin.StandInServer;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.kwai.standin.FreshAppRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Runs the app as the README says: the Application and MainActivity from the manifest, the SDK
 * against the stand-in server, then the game's JS calls from the system property calls
 * ("Name" or "Name=message", comma-separated; a default sequence without it). Prints each JS call,
 * each call the game receives back and what the SDK logs.
 */
@RunWith(FreshAppRunner.class)
public class PlayGameTest {

    static final String DEFAULT_CALLS =
            "SDKInitNative,SDKLoginNative,SDKReportData=Guide#12#1,SDKPlaySplash,SDKWatchVideo=gid1,SDKStopSplash";

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer().start(0);
        System.setProperty("allin.server", server.url());
        // what the SDK logs, from the Application's start on
        ShadowLog.stream = System.out;
        EgretNativeAndroid.setGameListener((name, message) ->
                System.out.println(">>> game receives " + name + "(" + message + ")"));
    }

    @AfterClass
    public static void stopServer() {
        EgretNativeAndroid.setGameListener(null);
        ShadowLog.stream = null;
        System.clearProperty("allin.server");
        server.stop();
    }

    @Test
    public void play() throws Exception {
        String calls = System.getProperty("calls", DEFAULT_CALLS);
        System.out.println(">>> start " + MainActivity.class.getName() + " (stand-in server " + server.url() + ")");
        Robolectric.buildActivity(MainActivity.class).setup();
        EgretNativeAndroid game = EgretNativeAndroid.last();
        settle(3000);
        for (String call : calls.split(",")) {
            call = call.trim();
            if (call.isEmpty()) {
                continue;
            }
            int eq = call.indexOf('=');
            String name = eq < 0 ? call : call.substring(0, eq);
            String message = eq < 0 ? "" : call.substring(eq + 1);
            System.out.println(">>> game calls " + name + "(" + message + ")");
            assertTrue("the activity registers " + name, game.callFromGame(name, message));
            // the player takes 20 s before the next call: a reward video plays to its end meanwhile
            settle(20000);
        }
        System.out.println(">>> the game received " + game.receivedCalls);
    }

    /** Lets the SDK's threads and the main looper (with its delayed tasks) run for a while. */
    private static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
