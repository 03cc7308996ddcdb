package com.kwai.sdk.allin.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.utils.DataUtil;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.standin.StandInServer;
import com.tencent.bugly.crashreport.CrashReport;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.kwai.standin.FreshAppRunner;

/**
 * Issue 10, job 4: the app's start initializes the crash reporter with the app id of
 * bugly.properties and the SDK's channel and versions; a crash is noted for the next start.
 */
@RunWith(FreshAppRunner.class)
public class CrashReportTest {
    private static StandInServer server;
    private Application app;

    /** The Application starts before each test, so the server must be known before that. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = LogTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        LogTestSupport.stopServer(server);
    }

    @Before
    public void setUp() throws Exception {
        LogTestSupport.clear(server);
        app = LogTestSupport.startApp();
    }


    /**
     * BlogImpl starts in Flog.initLog, which AllInSdkClient.onAppCreate runs before the channel
     * SDK's initSDK: the reporter gets the app id and the SDK version, but reading the channel
     * SDK's version throws there when KwaiAPIFactory is not initialized yet, so the channel version
     * and the channel may be missing at start. A later registerBulgy (the key_need_delay way) sets them.
     */
    @Test
    public void theCrashReporterStartsWithTheAppIdChannelAndUserData() throws Exception {
        assertEquals("a1b2c3d4e5", CrashReport.getAppID());
        assertEquals(AllInSDKClient.getVersion(), CrashReport.getUserData(app, "allinSdkVersion"));

        BlogImpl.registerBulgy(null, false);
        assertEquals("ks", CrashReport.getAppChannel());
        assertEquals(AllInSDKClient.getChannelSdkVersion(), CrashReport.getUserData(app, "channelSdkVersion"));

        // a crash on a game thread reaches the reporter's callback, which notes it for the next start
        Thread game = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        game.start();
        game.join();
        JSONObject noted = new JSONObject(DataUtil.getSPValue(SDKReport.BUGLY_CRASH_CALLBACK));
        assertEquals("JAVA_CRASH", noted.getString("type"));
        assertTrue(CrashReport.posted().contains("0:java.lang.IllegalStateException:boom"));
    }

    @Test
    public void aLoginSetsTheUserAndUnsupportedExceptionTypesFallBackToFour() {
        BlogImpl blog = new BlogImpl();
        blog.onLogin("g2002");
        assertEquals("g2002", CrashReport.getUserId());
        blog.onLogin(null);
        assertEquals("", CrashReport.getUserId());
        blog.logException(9, "Lua", "attempt to index nil", "stack", null);
        blog.logException(8, "JS", "undefined", "stack", null);
        assertTrue(CrashReport.posted().contains("4:Lua:attempt to index nil"));
        assertTrue(CrashReport.posted().contains("8:JS:undefined"));
    }
}
