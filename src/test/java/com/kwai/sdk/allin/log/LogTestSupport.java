package com.kwai.sdk.allin.log;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.kwai.standin.StandInServer;

import java.util.concurrent.Callable;

/**
 * The app's start for the logging tests: the stand-in server (started before the class, since
 * Robolectric makes the manifest's Application, AllInApplication, before each test).
 */
final class LogTestSupport {

    private LogTestSupport() {
    }

    static StandInServer startServer() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        StandInServer server = new StandInServer().start(0);
        System.setProperty("allin.server", server.url());
        return server;
    }

    /** Forgets what the log paths received in earlier tests of the class. */
    static void clear(StandInServer server) {
        com.kwai.standin.LogRoutes.kanasEvents(server).clear();
        com.kwai.standin.LogRoutes.uploads(server).clear();
        com.kwai.standin.LogRoutes.savedLogs(server).clear();
    }

    /**
     * Stops the server but leaves allin.server pointing at it: the SDK's background work still
     * running then fails on this machine rather than going out to the real hosts.
     */
    static void stopServer(StandInServer server) {
        server.stop();
    }

    /** Runs the main looper and waits (at most 15 s) until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
