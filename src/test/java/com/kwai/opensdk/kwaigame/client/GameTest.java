package com.kwai.opensdk.kwaigame.client;

import com.kwai.standin.StandInServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * A test from the app's start: the stand-in server before the class (Robolectric makes the
 * manifest's Application before each test, and the app fetches its config while it starts), then
 * the app as it starts (GameStart, where the test made one before each test) and its close after.
 */
public abstract class GameTest {
    protected static StandInServer server;
    protected GameStart app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer().start(0);
        System.setProperty("allin.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("allin.server");
    }

    @After
    public void stop() {
        if (app != null) {
            app.close();
        }
    }
}
