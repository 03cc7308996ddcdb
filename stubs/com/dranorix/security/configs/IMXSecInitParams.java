/*
 * Stand-in for the security SDK's init params (the SDK can't be had here): the app's context, the
 * app's key on the security service, and the common params.
 */
package com.dranorix.security.configs;

import android.content.Context;

public interface IMXSecInitParams {
    Context getContext();

    String getAppKey();

    IMXSecCommonParams getCommonParams();
}
