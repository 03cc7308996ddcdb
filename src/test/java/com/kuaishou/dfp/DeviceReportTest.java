package com.kuaishou.dfp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.text.TextUtils;

import com.kwai.common.GlobalData;
import com.kwai.opensdk.allin.client.AllInApplication;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.MD5Utils;
import com.kwai.standin.StandInServer;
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

import java.util.ArrayList;
import java.util.List;

/**
 * At the app's start the SDK's identifier collection and device report tasks
 * send the device's identifiers, the device report also the global id the device id service got.
 */
@RunWith(FreshAppRunner.class)
@Config(application = DeviceReportTest.App.class, instrumentedPackages = "com.kuaishou.romid")
public class DeviceReportTest {
    private static final String IMEI = "860000000000017";
    private static StandInServer server;

    /** The app as it starts on a phone whose player has allowed the phone state. */
    public static class App extends AllInApplication {
        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            DeviceTestSupport.prepare(this, IMEI);
        }
    }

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
    public void setUp() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        DeviceTestSupport.initSdk();
    }

    @Test
    public void theTasksSendTheDeviceIdentifiersAtStart() throws Exception {
        DeviceTestSupport.waitFor(() -> find("/app/ad/active", null) != null
                && find("/game/report", "gid") != null);

        StandInServer.Request active = find("/app/ad/active", null);
        assertEquals(GlobalData.getPropertieByKey("kwai_app_id", ""), active.param("app_id"));
        assertEquals(MD5Utils.getMd5Digest(IMEI), new JSONObject(active.bodyText()).getString("imei"));

        StandInServer.Request report = find("/game/report", "gid");
        String gid = DataUtil.getGlobalId();
        assertNotNull(gid);
        assertEquals(gid, report.header("gid"));
        assertEquals(DataUtil.getDeviceId(), report.header("device-id"));
        assertEquals(MD5Utils.getMd5Digest(IMEI), report.header("device-imei"));
    }

    /** The first request to path (carrying the header, when given). */
    private StandInServer.Request find(String path, String header) {
        List<StandInServer.Request> received;
        synchronized (server.received) {
            received = new ArrayList<>(server.received);
        }
        for (StandInServer.Request r : received) {
            if (path.equals(r.path) && (header == null || !TextUtils.isEmpty(r.header(header)))) {
                return r;
            }
        }
        return null;
    }
}
