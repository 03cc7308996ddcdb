/*
 * Checks an activity the SDK is started with and logs the results under CheckManager.TAG. check
 * accepts only Activity contexts and passes them to findProblems, which gathers every problem into
 * a list. check logs one debug line when the list is empty, and otherwise one error line per
 * problem.
 */
package com.kwai.common.internal.check;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.KwaiSDKlog;
import com.kwai.common.internal.manager.CheckManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the game's activity once the SDK is initialised with it: init must have been called with
 * a listener, and the activity must keep itself on orientation and screen-size changes (the SDK's
 * views do not survive a recreation).
 */
public class CheckActivity implements ICheck {

    /**
     * All three bits must be present; for example, configChanges of "orientation|screenSize" lacks
     * keyboardHidden and is reported.
     */
    static final int REQUIRED_CONFIG_CHANGES =
            ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE | ActivityInfo.CONFIG_KEYBOARD_HIDDEN;

    @Override
    public void check(Context context) {
        // Application or service contexts are skipped, since they have no manifest activity entry
        // to read.
        if (!(context instanceof Activity)) {
            return;
        }
        List<String> problems = findProblems((Activity) context);
        if (problems.isEmpty()) {
            KwaiSDKlog.d(CheckManager.TAG, "activity check passed: " + context.getClass().getName());
            return;
        }
        for (String problem : problems) {
            KwaiSDKlog.e(CheckManager.TAG, problem);
        }
    }

    /**
     * Package-private and returning a list, so every problem is reported at once rather than just
     * the first.
     */
    List<String> findProblems(Activity activity) {
        List<String> problems = new ArrayList<>();
        if (GlobalData.getAllInSdkListener() == null) {
            problems.add("AllInSDKClient.init has not been called with an AllInInitListener");
        }
        try {
            ActivityInfo info = activity.getPackageManager()
                    .getActivityInfo(new ComponentName(activity, activity.getClass()), 0);
            if ((info.configChanges & REQUIRED_CONFIG_CHANGES) != REQUIRED_CONFIG_CHANGES) {
                problems.add(activity.getClass().getName()
                        + " should declare android:configChanges=\"orientation|screenSize|keyboardHidden\"");
            }
        } catch (PackageManager.NameNotFoundException e) {
            problems.add(activity.getClass().getName() + " is not declared in AndroidManifest.xml");
        }
        return problems;
    }
}
