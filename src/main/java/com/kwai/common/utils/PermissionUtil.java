/*
 * Runs runtime permission requests one at a time per Activity. requestPermissions posts to the UI
 * thread; if no request is in flight for that activity it runs at once, otherwise it is queued
 * unless it matches the one in flight. A running request records its code and permissions in
 * sIsCheckPermissions before calling Activity.requestPermissions. The static lifecycle listener
 * clears that entry when a result with the same code arrives and starts the next queued request.
 * Every result is also forwarded to PermissionRemindManager.
 */
package com.kwai.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.kwai.common.ActivityLifeCycleListenerImpl;
import com.kwai.common.KwaiGameSDK;
import com.kwai.common.permission.PermissionRemindManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionUtil {

    /**
     * Each constant's number is passed as the request code, and a result is matched to the
     * in-flight request only by this code.
     */
    public enum PermissionType {
        READ_WRITE_EXTERNAL_STORAGE(10002),
        READ_PHONE_STATE(10003),
        INIT_PERMISSION(10004),
        LOCATION_REQUEST(100123),
        RECORD_AUDIO(10005);

        private int requestCode;

        PermissionType(int requestCode) {
            this.requestCode = requestCode;
        }

        public int getRequestCode() {
            return requestCode;
        }
    }

    /**
     * Per-activity FIFO of requests waiting for the in-flight one to finish.
     */
    private static Map<Activity, List<Runnable>> sWaitCheckPermissions = new HashMap<>();
    /**
     * Per-activity code and permission array of the request currently in flight; an absent entry
     * means nothing is pending.
     */
    private static Map<Activity, Pair<Integer, String[]>> sIsCheckPermissions = new HashMap<>();

    static {
        KwaiGameSDK.addActivityLifeCycleListener(new ActivityLifeCycleListenerImpl() {
            @Override
            public void onRequestPermissionsResult(final Activity activity,
                                                   int requestCode, String[] permissions,
                                                   int[] grantResults) {
                // Only a result carrying the in-flight code advances the queue; results with other
                // codes leave the state unchanged.
                if (sIsCheckPermissions.get(activity) != null
                        && sIsCheckPermissions.get(activity).first == requestCode) {
                    sIsCheckPermissions.remove(activity);
                    checkNextPermission(activity);
                }
                PermissionRemindManager.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
            }
        });
    }

    /**
     * Takes and runs the head of the queue. That runnable records itself as in flight, so only one
     * request runs at a time; an empty or missing queue leaves the activity idle.
     */
    private static void checkNextPermission(Activity activity) {
        if (sWaitCheckPermissions.get(activity) != null) {
            List<Runnable> runnables = sWaitCheckPermissions.get(activity);
            if (runnables.size() > 0) {
                Runnable runnable = runnables.get(0);
                runnables.remove(0);
                runnable.run();
            }
        }
    }

    /**
     * Returns true below API 23, and also when the check throws, because res starts as true.
     */
    public static boolean checkPermission(final String permission) {
        boolean res = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                res = KwaiGameSDK.getApplicationContext()
                        .checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            } catch (Exception e) {
                //ignore
            }
        }
        return res;
    }

    public static boolean checkPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    /**
     * Does nothing below API 23 or when the activity is already finishing; no request is made and
     * no result will arrive.
     */
    public static void requestPermissions(final Activity activity, final String[] permissions, final PermissionType requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !activity.isFinishing()) {
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // If the activity finished while queued, all of its state is dropped, which
                    // also discards any later queued requests.
                    if (activity.isFinishing()) {
                        sWaitCheckPermissions.remove(activity);
                        sIsCheckPermissions.remove(activity);
                        return;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Recorded before the system request so the incoming result can be matched
                        // by code.
                        sIsCheckPermissions.put(activity, Pair.create(requestCode.getRequestCode(), permissions));
                        activity.requestPermissions(permissions, requestCode.getRequestCode());
                        PermissionRemindManager.getInstance().requestPermissions(activity, permissions, requestCode);
                    }
                }
            };
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    // A request counts as the same only with the same code and the same
                    // permissions in the same order. For example, with [A, B] in flight under
                    // 10002, a new 10002 request for [B, A] is not the same and gets queued.
                    boolean isSame = false;
                    if (sIsCheckPermissions.get(activity) != null
                            && sIsCheckPermissions.get(activity).first == requestCode.getRequestCode()
                            && sIsCheckPermissions.get(activity).second.length == permissions.length) {
                        isSame = true;
                        for (int i = 0; i < sIsCheckPermissions.get(activity).second.length; i++) {
                            String p1 = sIsCheckPermissions.get(activity).second[i];
                            if (!TextUtils.equals(p1, permissions[i])) {
                                isSame = false;
                                break;
                            }
                        }
                    }
                    // A request is already running: queue this one unless it is the same request
                    if (sIsCheckPermissions.get(activity) == null) {
                        runnable.run();
                    } else if (!isSame) {
                        // An identical request is dropped instead of queued, since its result is
                        // the one already awaited.
                        List<Runnable> runnables = sWaitCheckPermissions.get(activity);
                        if (runnables == null) {
                            runnables = new ArrayList<>();
                        }
                        runnables.add(runnable);
                        sWaitCheckPermissions.put(activity, runnables);
                    }
                }
            });
        }
    }

}
