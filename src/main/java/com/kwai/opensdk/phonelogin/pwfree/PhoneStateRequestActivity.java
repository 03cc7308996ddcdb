/*
 * Bridges a caller to the runtime permission dialog: startActivity stores the listener in a static
 * field and launches this activity, whose onCreate either answers at once or asks for
 * READ_PHONE_STATE, and deliver passes the result on and finishes. The static field is the only
 * link between the caller and the activity instance.
 */
package com.kwai.opensdk.phonelogin.pwfree;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

/**
 * A see-through activity that asks for READ_PHONE_STATE and tells the waiting listener whether it
 * was granted. Only the latest request's listener is kept.
 */
public class PhoneStateRequestActivity extends Activity {
    private static final int REQUEST_CODE = 10086;

    public interface PhoneStateRequestListener {
        void onGrant();

        void onReject();
    }

    /**
     * Static because the listener can't travel in the Intent; a second startActivity before
     * delivery replaces the first listener, which then never hears back.
     */
    private static PhoneStateRequestListener sListener;

    public static void startActivity(Activity activity, PhoneStateRequestListener listener) {
        if (activity == null || activity.isFinishing()) {
            if (listener != null) {
                listener.onReject();
            }
            return;
        }
        sListener = listener;
        activity.startActivity(new Intent(activity, PhoneStateRequestActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below Android M the permission is granted at install, so there is nothing to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            deliver(true);
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE) {
            deliver(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    private void deliver(boolean granted) {
        // The field is cleared before the call so each listener is answered once.
        PhoneStateRequestListener listener = sListener;
        sListener = null;
        if (listener != null) {
            if (granted) {
                listener.onGrant();
            } else {
                listener.onReject();
            }
        }
        finish();
    }
}
