package com.kuaishou.dfp;

import com.google.gson.JsonObject;
import com.kwai.standin.DeviceRoutes;

/**
 * The stand-in server's fingerprint of an environment, as the tests compute it.
 */
final class DeviceRoutesAccess {

    private DeviceRoutesAccess() {
    }

    static String fingerprint(JsonObject env) throws Exception {
        return DeviceRoutes.fingerprint(env);
    }
}
