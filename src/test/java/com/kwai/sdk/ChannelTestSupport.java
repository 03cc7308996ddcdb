package com.kwai.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.kwai.common.internal.view.FrameView;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.login.KwaiH5LoginView;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.account.AccountModel;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.kwaigame.client.GameStart;
import com.kwai.standin.StandInServer;
import com.kwai.standin.UserRoutes;
import com.ralvelio.ywfx.kuaishou.andriod.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's start for the channel tests: the stand-in server (started before the class, since
 * Robolectric makes the manifest's Application before each test, and the app fetches its options
 * while it starts), then the app as it starts (see GameStart); and what a person and the system do
 * around the SDK's screens (typing, tapping, the browser following the authorization link, the
 * system starting the activity an intent names).
 */
final class ChannelTestSupport {
    final StandInServer server;
    final Activity activity;
    final ActivityController<MainActivity> controller;
    private final GameStart game;

    static StandInServer startServer() throws Exception {
        if (System.getenv("CHANNEL_TEST_LOG") != null) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        StandInServer server = new StandInServer().start(0);
        System.setProperty("allin.server", server.url());
        return server;
    }

    static void stopServer(StandInServer server) {
        server.stop();
        System.clearProperty("allin.server");
    }

    /** The app's start against the server of startServer. */
    ChannelTestSupport(StandInServer running) throws Exception {
        game = new GameStart(running);
        server = running;
        current = server;
        controller = game.controller;
        activity = game.activity;
    }

    void close() {
        FrameViewContainer container;
        while ((container = FrameViewContainer.getCurrent()) != null && container.getTopFrame() != null) {
            container.removeTopView();
        }
        controller.pause().stop().destroy();
        game.close();
    }

    /** The running test's server, for the timeout message. */
    static volatile StandInServer current;

    /** Runs the main looper and waits (at most 20 s) until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                StringBuilder paths = new StringBuilder();
                if (current != null) {
                    synchronized (current.received) {
                        for (StandInServer.Request r : current.received) {
                            paths.append(' ').append(r.path);
                        }
                    }
                }
                throw new AssertionError("timed out waiting; top " + top() + "; server saw" + paths);
            }
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a while, for things that should not happen. */
    static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static FrameView top() {
        FrameViewContainer container = FrameViewContainer.getCurrent();
        return container == null ? null : container.getTopFrame();
    }

    /** Waits until the top screen is of the given class, and returns it. */
    static <T extends FrameView> T waitForTop(final Class<T> type) throws Exception {
        waitFor(() -> type.isInstance(top()));
        return type.cast(top());
    }

    <V extends View> V view(FrameView frame, String idName) {
        int id = ResourceManager.findIdByName(activity, idName);
        return frame.getView().findViewById(id);
    }

    /**
     * The browser's part of the authorization page: it loads the page the view opened (with the
     * session cookie the view set), and the person taps "authorize", which navigates the page.
     */
    void authorize(KwaiH5LoginView page) throws Exception {
        String url = page.getUrl();
        String cookie = CookieManager.getInstance().getCookie(url);
        URL given = new URL(url);
        URL local = new URL(server.url() + given.getFile());
        HttpURLConnection conn = (HttpURLConnection) local.openConnection();
        if (cookie != null) {
            conn.setRequestProperty("Cookie", cookie);
        }
        String html = read(conn.getInputStream());
        String link = UserRoutes.authorizeLink(html);
        WebView webView = page.getWebView();
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
    }

    /**
     * The system's part: starts the activity the SDK's result intent names (the host's
     * KwaiHandlerActivity, an alias of HandlerRouteActivity).
     */
    void deliverResults() {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null
                    && intent.getComponent().getClassName().endsWith(".kwai.KwaiHandlerActivity")) {
                Robolectric.buildActivity(com.kwai.opensdk.HandlerRouteActivity.class, intent).setup();
            }
        }
    }

    /**
     * What the player does on the login screen to log in with a phone number: types it, taps
     * next, types the code the phone received, and authorizes on the web page. Returns the screen
     * the phone login started from.
     */
    void phoneLogin(FrameView screen, String phone) throws Exception {
        android.widget.EditText number = view(screen, "phone_num_input_edt");
        number.setText(phone);
        android.widget.TextView next = view(screen, "phone_num_next_btn");
        next.performClick();
        com.kwai.opensdk.view.PhoneSmsInputView smsInput =
                waitForTop(com.kwai.opensdk.view.PhoneSmsInputView.class);
        android.widget.EditText code = view(smsInput, "number_input_edt");
        code.setText(UserRoutes.smsCode(server, phone));
        authorize(waitForTop(KwaiH5LoginView.class));
    }

    /** Logs in through the login screen with the phone; returns what the listener got. */
    UserResult loginByPhone(String phone) throws Exception {
        final UserResult result = new UserResult();
        AllInSDKClient.login(result);
        phoneLogin(waitForTop(com.kwai.opensdk.kwaigame.client.login.KwaiLoginView.class), phone);
        waitFor(() -> {
            deliverResults();
            return result.account != null || result.errorCode != 0;
        });
        if (result.account == null) {
            throw new AssertionError("login failed: " + result.errorCode + " " + result.errorMsg);
        }
        return result;
    }

    static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Records what AllInUserListener gets. */
    static final class UserResult implements AllInUserListener {
        volatile AccountModel account;
        volatile AccountModel switched;
        volatile int errorCode;
        volatile String errorMsg;
        volatile boolean loggedOut;
        final AtomicInteger calls = new AtomicInteger();

        @Override
        public void onQueryResult(String accountData) {
        }

        @Override
        public void onSwitchAccount(AccountModel accountModel) {
            switched = accountModel;
            calls.incrementAndGet();
        }

        @Override
        public void onSuccess(AccountModel accountModel) {
            account = accountModel;
            calls.incrementAndGet();
        }

        @Override
        public void onError(int code, String msg) {
            errorCode = code;
            errorMsg = msg;
            calls.incrementAndGet();
        }

        @Override
        public void onLogout() {
            loggedOut = true;
            calls.incrementAndGet();
        }
    }
}
