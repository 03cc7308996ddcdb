package com.kwai.sdk;

import com.kwai.standin.StandInServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * A channel test: the stand-in server before the class (Robolectric makes the manifest's
 * Application before each test), and the app's start before each test (ChannelTestSupport).
 */
abstract class ChannelTest {
    static StandInServer server;
    ChannelTestSupport app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ChannelTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        ChannelTestSupport.stopServer(server);
    }

    @Before
    public void start() throws Exception {
        app = new ChannelTestSupport(server);
    }

    @After
    public void stop() {
        app.close();
    }
}
