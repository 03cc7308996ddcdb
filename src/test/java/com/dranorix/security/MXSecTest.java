package com.dranorix.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dranorix.security.wrapper.KSecurityWrapper;
import com.google.gson.JsonObject;
import com.kuaishou.dfp.DeviceTestSupport;
import com.kwai.common.GlobalData;
import com.kwai.standin.DeviceRoutes;
import com.kwai.standin.StandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.kwai.standin.FreshAppRunner;

import java.util.List;

/**
 * The SDK's start sets the security SDK up behind MXSec with the app's key (kwai_app_id); the
 * device id service's requests are signed under that key, which the server accepts.
 */
@RunWith(FreshAppRunner.class)
public class MXSecTest {
    private static StandInServer server;

    /** The Application starts before each test, so the server must be known before that. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = DeviceTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        DeviceTestSupport.stopServer(server);
    }

    @Test
    public void theAppsStartSetsTheWrapperUpWithTheAppKeyAndItSignsTheSdksRequests() throws Exception {
        DeviceTestSupport.waitFor(() -> !DeviceRoutes.list(server, DeviceRoutes.EGID_REQUESTS).isEmpty());
        assertEquals(GlobalData.getPropertieByKey("kwai_app_id", ""), MXSec.get().getInitParams().getAppKey());
        assertNotNull(MXSec.get().getContext());

        JsonObject request = DeviceRoutes.<JsonObject>list(server, DeviceRoutes.EGID_REQUESTS).get(0);
        assertEquals("valid", request.get(DeviceRoutes.SIGNATURE).getAsString());
        List<String> calls = ((KSecurityWrapper) MXSec.get().getWrapper()).recorded();
        assertTrue(calls.toString(), calls.contains("atlasSign:dfp/" + MXSec.get().getInitParams().getAppKey() + "/0"));
    }
}
