package com.kwai.sdk.allin.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.utils.DataUtil;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.kwaigame.client.GameStart;
import com.kwai.standin.StandInServer;
import com.tencent.bugly.crashreport.CrashReport;

import org.robolectric.RuntimeEnvironment;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.kwai.standin.FreshAppRunner;

/**
 * The app's start initializes the crash reporter with the app id of
 * bugly.properties and the SDK's channel and versions, a login gives it the user; a crash is noted
 * for the next start.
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
        app = RuntimeEnvironment.getApplication();
    }


    @Test
    public void theCrashReporterStartsWithTheAppIdChannelAndUserData() throws Exception {
        assertEquals("a1b2c3d4e5", CrashReport.getAppID());
        assertEquals("ks", CrashReport.getAppChannel());
        assertEquals(AllInSDKClient.getVersion(), CrashReport.getUserData(app, "allinSdkVersion"));
        assertEquals(KwaiAPIFactory.getVersion(), CrashReport.getUserData(app, "channelSdkVersion"));

        // the player who logs in becomes the reporter's user
        GameStart start = new GameStart(server);
        try {
            start.login("13800138404");
            LogTestSupport.waitFor(() -> !AllInSDKClient.getGameId().isEmpty()
                    && AllInSDKClient.getGameId().equals(CrashReport.getUserId()));
        } finally {
            start.close();
        }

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
    public void noUserIsEmptyAndUnsupportedExceptionTypesFallBackToFour() {
        BlogImpl blog = new BlogImpl();
        blog.onLogin(null);
        assertEquals("", CrashReport.getUserId());
        blog.logException(9, "Lua", "attempt to index nil", "stack", null);
        blog.logException(8, "JS", "undefined", "stack", null);
        assertTrue(CrashReport.posted().contains("4:Lua:attempt to index nil"));
        assertTrue(CrashReport.posted().contains("8:JS:undefined"));
    }
}
