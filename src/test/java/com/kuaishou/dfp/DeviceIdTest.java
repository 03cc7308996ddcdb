package com.kuaishou.dfp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.kuaishou.dfp.common.CommonUtil;
import com.kwai.common.utils.DataUtil;
import com.kwai.opensdk.kwaigame.internal.manager.KsSecurityManager;
import com.kwai.standin.DeviceRoutes;
import com.kwai.standin.StandInServer;

import org.robolectric.RuntimeEnvironment;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.kwai.standin.FreshAppRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * At the app's start the device id service sends the collected environment to
 * its server, which issues the device id; the id reaches its listener and is kept, and later asks
 * are answered from it.
 */
@RunWith(FreshAppRunner.class)
@Config(instrumentedPackages = "com.kuaishou.dfp")
public class DeviceIdTest {
    private static StandInServer server;
    private Application app;

    /** The Application starts before each test, so the server must be known before that. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = DeviceTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        DeviceTestSupport.stopServer(server);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void theServerIssuesTheIdForTheCollectedEnvironmentAndItIsKept() throws Exception {
        DeviceTestSupport.waitFor(() -> !TextUtils.isEmpty(DataUtil.getGlobalId()));
        String egid = DataUtil.getGlobalId();

        List<JsonObject> requests = DeviceRoutes.list(server, DeviceRoutes.EGID_REQUESTS);
        assertEquals(1, requests.size());
        JsonObject env = requests.get(0).getAsJsonObject("env");
        assertEquals(Build.MODEL, env.getAsJsonObject("system").get("model").getAsString());
        assertEquals(app.getPackageName(), env.getAsJsonObject("app").get("package").getAsString());
        // without the user's agreement to the privacy terms, no identifiers leave the device
        assertFalse(env.has("ids"));
        assertEquals(egid, DeviceRoutes.egids(server).get(DeviceRoutesAccess.fingerprint(env)));

        // the listener hears the id
        final String[] heard = new String[1];
        final CountDownLatch latch = new CountDownLatch(1);
        KWEGIDDFP.instance().getEGidByCallback(app, new ResponseDfpCallback() {
            @Override
            public void onSuccess(String id) {
                heard[0] = id;
                latch.countDown();
            }

            @Override
            public void onFailed(int errorCode, String message) {
                heard[0] = "failed " + errorCode + " " + message;
                latch.countDown();
            }
        });
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        assertEquals(egid, heard[0]);

        // later asks answer from the kept id, without asking the server again
        String appId = DataUtil.getAppId();
        assertEquals(egid, KWEGIDDFP.instance().getEGidLocal(app, appId, true));
        assertEquals(egid, CommonUtil.getEgid(app, appId, true));
        final String[] again = new String[1];
        KsSecurityManager.registerAndRequestGid(new KsSecurityManager.OnSecurityCallBack() {
            @Override
            public void onSuccess(String id) {
                again[0] = id;
            }

            @Override
            public void onError(int error, String msg) {
                again[0] = "error " + msg;
            }
        });
        assertEquals(egid, again[0]);
        assertEquals(1, DeviceRoutes.list(server, DeviceRoutes.EGID_REQUESTS).size());
        // the service reports the delivery and the environment in the background; both arrive
        DeviceTestSupport.waitFor(() -> hasEvent("900100")
                && !DeviceRoutes.list(server, DeviceRoutes.ENV_REPORTS).isEmpty());
    }

    private boolean hasEvent(String eventId) {
        List<JsonObject> events = DeviceRoutes.list(server, DeviceRoutes.EVENTS);
        synchronized (events) {
            for (JsonObject event : events) {
                if (eventId.equals(event.get("event_id").getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }
}
