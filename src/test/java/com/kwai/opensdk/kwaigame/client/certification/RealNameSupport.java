/*
 * Gathers the listeners and lookups that the real-name and anti-addiction tests share. Heard and
 * Delegate record every callback into thread-safe lists, which tests poll from their own thread
 * while the SDK calls back from others. The screen lookups scan each activity's frame container
 * and return null while nothing matching is on top, so waitFor can keep polling. submit and
 * requests drive the verification screen and count the server traffic it causes.
 */
package com.kwai.opensdk.kwaigame.client.certification;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.kwai.common.antiaddict.AddictionInfo;
import com.kwai.common.antiaddict.AllInAntiAddictDelegate;
import com.kwai.common.antiaddict.AllInRealNameListener;
import com.kwai.opensdk.kwaigame.client.GameStart;
import com.kwai.opensdk.kwaigame.client.certification.antiaddiction.AntiAddictionFrameView;
import com.kwai.opensdk.kwaigame.client.certification.antiaddiction.AntiAddictionFrameViewContainer;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** What the real-name tests share: the game's listeners and the SDK's screens. */
final class RealNameSupport {
    /**
     * Holds only static helpers and nested types, so it is never instantiated.
     */
    private RealNameSupport() {
    }

    /** What AllInRealNameListener got, in order. */
    static final class Heard implements AllInRealNameListener {
        /**
         * Copy-on-write, so tests can scan or poll the list while SDK callbacks keep appending on
         * other threads.
         */
        final List<String> got = new CopyOnWriteArrayList<>();

        @Override
        public void onSuccess() {
            got.add("success");
        }

        @Override
        public void onQueryResult(String resultJson) {
            got.add("query " + resultJson);
        }

        @Override
        public void onError(int code, String msg) {
            got.add(code + " " + msg);
        }
    }

    /** The game's anti-addiction delegate: never in a fight; keeps the updates and logouts. */
    static final class Delegate implements AllInAntiAddictDelegate {
        final List<AddictionInfo> updates = new CopyOnWriteArrayList<>();
        /**
         * Volatile, so a test thread polling for the count sees the increments made on the
         * callback thread.
         */
        volatile int forcedLogouts;

        @Override
        public boolean isGaming() {
            return false;
        }

        @Override
        public void forceLogout() {
            forcedLogouts++;
        }

        @Override
        public void didAddictInfoUpdate(AddictionInfo info) {
            updates.add(info);
        }

        /**
         * Null until the first update arrives, which lets waitFor(delegate::last) block until
         * there is one.
         */
        AddictionInfo last() {
            return updates.isEmpty() ? null : updates.get(updates.size() - 1);
        }
    }

    /** The verification screen on top, on whichever activity it opened. */
    static UserCertificationView certificationScreen() {
        // getCurrent holds one container per activity. The first container whose top frame is the
        // verification screen wins, and null means the screen is not showing, which is how tests
        // detect that it closed.
        for (CertificationFrameViewContainer container : CertificationFrameViewContainer.getCurrent().values()) {
            if (container.getTopFrame() instanceof UserCertificationView) {
                return (UserCertificationView) container.getTopFrame();
            }
        }
        return null;
    }

    /** The anti-addiction view on top, on whichever activity it opened. */
    static AntiAddictionFrameView antiAddictionView() {
        // Same scan as above, but any non-null top frame counts. Keys are weak references to
        // activities and are not dereferenced here.
        for (Map.Entry<WeakReference<Activity>, AntiAddictionFrameViewContainer> item
                : AntiAddictionFrameViewContainer.getCurrent().entrySet()) {
            if (item.getValue().getTopFrame() != null) {
                return item.getValue().getTopFrame();
            }
        }
        return null;
    }

    /** Types the name and ID number into the screen and taps submit. */
    static void submit(GameStart app, UserCertificationView screen, String name, String id) {
        // Views are found by resource name inside the screen's own view, so each lookup stays on
        // this screen.
        EditText nameInput = app.view(screen.getView(), "name_input_edt");
        EditText idInput = app.view(screen.getView(), "id_input_edt");
        // Both fields are filled before the tap, because the screen validates the name and number
        // only when submit is clicked.
        nameInput.setText(name);
        idInput.setText(id);
        TextView submit = app.view(screen.getView(), "phone_quick_login_btn");
        submit.performClick();
    }

    /**
     * Counts logged requests whose path matches exactly, reading the log under its lock because
     * the server thread may be appending.
     */
    static int requests(GameStart app, String path) {
        int n = 0;
        synchronized (app.server.received) {
            for (com.kwai.standin.StandInServer.Request request : app.server.received) {
                if (path.equals(request.path)) {
                    n++;
                }
            }
        }
        return n;
    }
}
