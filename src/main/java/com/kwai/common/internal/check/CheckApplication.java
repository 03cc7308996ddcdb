/*
 * Checks the app's setup against what the SDK needs and logs the results under CheckManager.TAG.
 * findProblems gathers every problem instead of stopping at the first: a missing kwai_app_id,
 * missing permissions, a missing provider and an Application outside the required class. check
 * logs one debug line when the list is empty, and otherwise one error line per problem; a null
 * context is ignored.
 */
package com.kwai.common.internal.check;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.text.TextUtils;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.KwaiSDKlog;
import com.kwai.common.internal.manager.CheckManager;
import com.kwai.common.internal.monitor.MonitorProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Checks, when the app starts, what the game must have set up for the SDK: the developer config
 * with its app id, the permissions the SDK needs, its monitor provider, and an Application that
 * passes its callbacks to the SDK.
 */
public class CheckApplication implements ICheck {

    /**
     * Matched by name through extendsClass, so the check does not need this class to be loadable.
     */
    static final String APPLICATION_CLASS = "com.kwai.opensdk.allin.client.AllInApplication";
    static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE
    };

    @Override
    public void check(Context context) {
        if (context == null) {
            return;
        }
        List<String> problems = findProblems(context);
        if (problems.isEmpty()) {
            KwaiSDKlog.d(CheckManager.TAG, "application check passed");
            return;
        }
        for (String problem : problems) {
            KwaiSDKlog.e(CheckManager.TAG, problem);
        }
    }

    /**
     * Each step adds its own messages and a failing step does not stop the later ones.
     */
    List<String> findProblems(Context context) {
        List<String> problems = new ArrayList<>();
        // A RuntimeException covers both a failing properties read and a null Properties object.
        try {
            if (TextUtils.isEmpty(GlobalData.getProperties().getProperty("kwai_app_id"))) {
                problems.add("allin_developer_config.properties has no kwai_app_id");
            }
        } catch (RuntimeException e) {
            problems.add("allin_developer_config.properties cannot be read: " + e.getMessage());
        }

        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            PackageInfo info = pm.getPackageInfo(packageName,
                    PackageManager.GET_PERMISSIONS | PackageManager.GET_PROVIDERS);
            // requestedPermissions is null when the manifest asks for none, which here counts as
            // missing every required permission.
            List<String> requested = info.requestedPermissions == null
                    ? new ArrayList<String>() : Arrays.asList(info.requestedPermissions);
            for (String permission : REQUIRED_PERMISSIONS) {
                if (!requested.contains(permission)) {
                    problems.add("AndroidManifest.xml does not request " + permission);
                }
            }
            boolean hasProvider = false;
            if (info.providers != null) {
                for (ProviderInfo provider : info.providers) {
                    // The provider's name must equal the class name exactly; a subclass declared
                    // in its place is reported as missing.
                    if (MonitorProvider.class.getName().equals(provider.name)) {
                        hasProvider = true;
                        break;
                    }
                }
            }
            if (!hasProvider) {
                problems.add("AndroidManifest.xml does not declare the provider " + MonitorProvider.class.getName());
            }
        } catch (PackageManager.NameNotFoundException e) {
            problems.add("package " + packageName + " not found");
        }

        // The application context is used because the context passed in may be an activity or
        // another wrapper.
        if (!extendsClass(context.getApplicationContext(), APPLICATION_CLASS)) {
            problems.add("the Application does not extend " + APPLICATION_CLASS
                    + "; it must call AllInSDKClient.onAppAttachBaseContext and onAppCreate itself");
        }
        return problems;
    }

    private static boolean extendsClass(Object object, String className) {
        if (object == null) {
            return false;
        }
        // Walks up the superclass chain, so an Application that extends the required class
        // indirectly also passes.
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            if (className.equals(type.getName())) {
                return true;
            }
        }
        return false;
    }
}
