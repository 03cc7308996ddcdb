package com.dranorix.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import com.dranorix.security.configs.IMXSecCommonParams;
import com.dranorix.security.configs.IMXSecInitParams;
import com.dranorix.security.wrapper.KSecurityWrapper;
import com.google.gson.JsonObject;
import com.kuaishou.dfp.DeviceTestSupport;
import com.kwai.common.GlobalData;
import com.kwai.opensdk.allin.client.AllInApplication;
import com.kwai.standin.DeviceRoutes;
import com.kwai.standin.StandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.kwai.standin.FreshAppRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * Issue 11, job 4: the security SDK is set up with the app's key behind MXSec, before the SDK
 * starts; the SDK's sign call (the device id service signs what it sends) is answered with the
 * signature under that key, which the server accepts.
 */
@RunWith(FreshAppRunner.class)
@Config(application = MXSecTest.App.class, instrumentedPackages = "com.dranorix.security")
public class MXSecTest {
    private static final String APP_KEY = "ks652700000000000001";
    private static StandInServer server;
    private static KSecurityWrapper wrapper;

    /** The app as it sets the security SDK up with its key, before the SDK starts. */
    public static class App extends AllInApplication {
        @Override
        public void onCreate() {
            final Application app = this;
            IMXSecInitParams params = new IMXSecInitParams() {
                @Override
                public Context getContext() {
                    return app;
                }

                @Override
                public String getAppKey() {
                    return APP_KEY;
                }

                @Override
                public IMXSecCommonParams getCommonParams() {
                    return new IMXSecCommonParams() {
                        @Override
                        public boolean isDebugMode() {
                            return false;
                        }

                        @Override
                        public boolean isTestMode() {
                            return true;
                        }
                    };
                }
            };
            wrapper = new KSecurityWrapper(params);
            MXSec.get().init(params).setWrapper(wrapper);
            super.onCreate();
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

    @Test
    public void theWrapperStartsWithTheAppKeyAndSignsTheSdksRequests() throws Exception {
        assertTrue(MXSec.get().isTest());
        assertEquals(GlobalData.getPropertieByKey("kwai_app_id", ""), MXSec.get().getInitParams().getAppKey());

        DeviceTestSupport.waitFor(() -> !DeviceRoutes.list(server, DeviceRoutes.EGID_REQUESTS).isEmpty());
        JsonObject request = DeviceRoutes.<JsonObject>list(server, DeviceRoutes.EGID_REQUESTS).get(0);
        assertEquals("valid", request.get(DeviceRoutes.SIGNATURE).getAsString());
        List<String> calls = wrapper.recorded();
        assertTrue(calls.toString(), calls.contains("atlasSign:dfp/" + MXSec.get().getInitParams().getAppKey() + "/0"));

        // the same wrapper answers the other calls the SDK may make
        byte[] secret = "order=o-1".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = MXSec.get().getWrapper().atlasEncrypt("pay", "k", 0, secret);
        assertTrue(!Arrays.equals(secret, sealed));
        assertTrue(Arrays.equals(secret, MXSec.get().getWrapper().atlasDecrypt("pay", "k", 0, sealed)));
        assertEquals(16, MXSec.get().getWrapper().atlasSignLite("pay", "k", 0, "x").length());

        // the security SDK does not start without the app's key
        try {
            new KSecurityWrapper(null);
            fail("started without a key");
        } catch (IllegalArgumentException expected) {
            // refused
        }
    }
}
