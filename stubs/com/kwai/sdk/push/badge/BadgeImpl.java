/*
 * Stand-in for the launcher's app badge (the device's launcher is a host program outside the app).
 * Every launcher here shows badges: changeBadge keeps the count the app sets (0 clears it, a
 * negative count is refused) and answers the listener; count() is the number the launcher shows.
 */
package com.kwai.sdk.push.badge;

import android.content.Context;

import com.kwai.common.push.face.IBadge;
import com.kwai.common.task.AllInTaskListener;

public class BadgeImpl implements IBadge {
    private static volatile int sCount;

    /** The count the launcher shows on the app's icon; 0 for no badge. */
    public static int count() {
        return sCount;
    }

    @Override
    public boolean isSupport(Context context) {
        return true;
    }

    @Override
    public boolean changeBadge(Context context, int count, AllInTaskListener listener) {
        if (count < 0) {
            if (listener != null) {
                listener.onFailed(-1, "badge count " + count);
            }
            return false;
        }
        sCount = count;
        if (listener != null) {
            listener.onSuccess(String.valueOf(count));
        }
        return true;
    }
}
