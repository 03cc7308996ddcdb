/*
 * Turns a catalog entry into the object that opens it: an Intent for ACTIVITY entries or a
 * reflectively constructed FrameView for VIEW entries. Both methods return null when the entry's
 * authority does not match or its target class name is empty, and KwaiRouter treats null as "show
 * nothing".
 */
package com.kwai.common.internal.router;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.common.internal.view.FrameView;

import java.lang.reflect.Constructor;

public class KwaiRouterLibrarian {

    private static final String TAG = "KwaiRouterDictionary";

    private KwaiRouterLibrarian() {}

    private static class KwaiRouterDictionaryHolder {
        private static KwaiRouterLibrarian INSTANCE = new KwaiRouterLibrarian();
    }

    public static KwaiRouterLibrarian getInstance() {
        return KwaiRouterDictionaryHolder.INSTANCE;
    }

    /**
     * The Intent targets the class by name within the given activity's package, and the Bundle is
     * added as extras.
     */
    public Intent getIntent(KwaiRouterCatalog path, Activity activity, Bundle params) {
        if (path.authority() == KwaiRouterCatalog.Authority.ACTIVITY) {
            String clzName = path.target();
            if (!TextUtils.isEmpty(clzName)) {
                Intent intent = new Intent();
                intent.setClassName(activity, clzName);
                intent.putExtras(params);
                return intent;
            }
        }
        return null;
    }

    /**
     * The target class must be a FrameView with a public (Activity, Bundle) constructor. Any
     * failure in lookup, construction or the cast is logged and turns into null instead of an
     * exception.
     */
    public FrameView getView(KwaiRouterCatalog path, Activity activity, Bundle params) {
        if (path.authority() == KwaiRouterCatalog.Authority.VIEW) {
            try {
                String clzName = path.target();
                if (TextUtils.isEmpty(clzName)) {
                    return null;
                }
                Class cls = Class.forName(clzName);
                Constructor constructor = cls.getConstructor(Activity.class, Bundle.class);
                FrameView view = (FrameView) constructor.newInstance(activity, params);
                // The view is tied to the activity before the router adds it to a container.
                view.attachActivity(activity);
                return view;
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
        return null;
    }
}
