package com.kwai.opensdk.common;

import android.os.Bundle;

/**
 * A request the SDK hands to the Kwai app or its own screens. Its bundle carries the command and
 * the calling package.
 */
public abstract class InternalRequest {
    public static final String KEY_COMMAND = "kwai_command";
    public static final String KEY_PACKAGE_NAME = "kwai_request_package_name";

    private String packageName;

    public abstract String getCommand();

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void toBundle(Bundle bundle) {
        bundle.putString(KEY_COMMAND, getCommand());
        bundle.putString(KEY_PACKAGE_NAME, packageName);
    }
}
