package com.kwai.opensdk.kwaigame.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.login.KwaiH5LoginView;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.account.AccountModel;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.standin.StandInServer;
import com.kwai.standin.UserRoutes;
import com.ralvelio.ywfx.kuaishou.andriod.MainActivity;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

/**
 * The app's start for the pay, real-name and web tests (see GameTest): against the stand-in server,
 * the game's MainActivity (which initialises the SDK) and the game's first JS call; and what a
 * person and the system do around the SDK's screens.
 */
public final class GameStart {
    public final StandInServer server;
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    /** The game's app id (assets/allin_developer_config.properties). */
    public static final String APP_ID = "ks652700000000000001";

    /**
     * The app's start against a server a test started before the Application did (what the app
     * fetches while it starts, such as its config, needs the server then); the test stops it.
     */
    public GameStart(StandInServer server) throws Exception {
        this.server = server;
        if (System.getenv("GAME_TEST_LOG") != null) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        System.setProperty("allin.server", server.url());
        Application app = RuntimeEnvironment.getApplication();
        // the device is on Wi-Fi
        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0,
                true, android.net.NetworkInfo.State.CONNECTED);
        org.robolectric.util.ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(wifi);
        // the player allows what the game asks for
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_PHONE_STATE);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // the game asks for its login parameters; they come once the SDK is initialised
        final EgretNativeAndroid game = EgretNativeAndroid.last();
        game.callFromGame("SDKLoginNative", "");
        waitFor(() -> {
            synchronized (game.receivedCalls) {
                for (EgretNativeAndroid.GameCall call : game.receivedCalls) {
                    if ("loginToJS".equals(call.name)) {
                        return true;
                    }
                }
            }
            return false;
        });
    }

    public void close() {
        // the play-time timer's thread outlives the test: its heartbeats stop here
        com.kwai.opensdk.kwaigame.client.certification.antiaddiction.GamingTimer.getInstance().onDestroy();
    }

    /** Runs the main looper and waits (at most 20 s) until the condition gives a non-null, non-false value. */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Lets the given time pass, on the device's clock and the server's. */
    public static void pass(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Waits (at most 20 s, letting queued toasts' time pass) until the text was shown as a toast. */
    public static void waitForToast(String text) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!org.robolectric.shadows.ShadowToast.showedToast(text)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no toast: " + text);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a while, for things that should not happen. */
    public static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static FrameView top() {
        FrameViewContainer container = FrameViewContainer.getCurrent();
        return container == null ? null : container.getTopFrame();
    }

    public <V extends View> V view(View root, String idName) {
        return root.findViewById(ResourceManager.findIdByName(activity, idName));
    }

    /** The next activity the app started, as the system would start it. */
    public Intent nextStarted(Activity from) throws Exception {
        return waitFor(() -> shadowOf(from).getNextStartedActivity());
    }

    /** The next activity of the given class the app started (others started meanwhile are passed over). */
    public Intent nextStarted(final Class<? extends Activity> type) throws Exception {
        return waitFor(() -> {
            Intent intent;
            while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                    return intent;
                }
            }
            return null;
        });
    }

    /**
     * The channel's gateway pay of the order just placed, as the system and the player go through
     * it: the gateway pay activity starts, prepays and opens its H5 cashier; the cashier page (a
     * page of the stand-in) is loaded and read; paidMeanwhile plays the billing service confirming
     * the payment; then the player comes back and the cashier's result reaches the gateway pay.
     * Returns the order number; the cashier page's text is kept in lastCashierPage.
     */
    public String passCashier(boolean paidMeanwhile) throws Exception {
        Intent gateway = nextStarted(com.kwai.opensdk.kwaigame.client.pay.activity.GatewayPayActivity.class);
        ActivityController<com.kwai.opensdk.kwaigame.client.pay.activity.GatewayPayActivity> pay =
                Robolectric.buildActivity(com.kwai.opensdk.kwaigame.client.pay.activity.GatewayPayActivity.class, gateway).setup();
        // the cashier, started for its result (other starts recorded meanwhile are passed over)
        org.robolectric.shadows.ShadowActivity.IntentForResult cashierStart = waitFor(() -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult started;
            while ((started = shadowOf(pay.get()).getNextStartedActivityForResult()) != null) {
                if (started.intent.getComponent() != null && started.requestCode >= 0
                        && com.kwai.opensdk.kwaigame.client.pay.activity.GatewayH5PayActivity.class.getName()
                        .equals(started.intent.getComponent().getClassName())) {
                    return started;
                }
            }
            return null;
        });
        com.kwai.opensdk.kwaigame.client.pay.activity.GatewayH5PayActivity cashier = Robolectric.buildActivity(
                com.kwai.opensdk.kwaigame.client.pay.activity.GatewayH5PayActivity.class, cashierStart.intent).setup().get();
        WebView page = cashier.findViewById(ResourceManager.findIdByName(cashier, "web_view"));
        String url = shadowOf(page).getLastLoadedUrl();
        String tradeNo = android.net.Uri.parse(url).getQueryParameter("out_trade_no");
        lastCashierPage = get(url);
        if (paidMeanwhile) {
            server.state.put(com.kwai.standin.PayRoutes.PAID + "." + tradeNo, Boolean.TRUE);
        }
        cashier.finish();
        shadowOf(pay.get()).receiveResult(cashierStart.intent, shadowOf(cashier).getResultCode(),
                shadowOf(cashier).getResultIntent());
        return tradeNo;
    }

    public String lastCashierPage;

    /**
     * Logs the player in with the phone number and the SMS code the server sent it, authorizing
     * in the web page as the player would; returns what AllInUserListener got.
     */
    public AccountModel login(String phone) throws Exception {
        final AccountModel[] account = new AccountModel[1];
        final String[] error = new String[1];
        AllInSDKClient.login(new AllInUserListener() {
            @Override
            public void onQueryResult(String accountData) {
            }

            @Override
            public void onSuccess(AccountModel accountModel) {
                account[0] = accountModel;
            }

            @Override
            public void onError(int code, String msg) {
                error[0] = code + " " + msg;
            }

            @Override
            public void onSwitchAccount(AccountModel accountModel) {
            }

            @Override
            public void onLogout() {
            }
        });
        FrameView login = waitFor(() -> top() != null && top().getClass().getSimpleName().equals("KwaiLoginView") ? top() : null);
        android.widget.EditText number = view(login.getView(), "phone_num_input_edt");
        number.setText(phone);
        View next = view(login.getView(), "phone_num_next_btn");
        next.performClick();
        FrameView sms = waitFor(() -> top() != null && top().getClass().getSimpleName().equals("PhoneSmsInputView") ? top() : null);
        String code = waitFor(() -> UserRoutes.smsCode(server, phone));
        android.widget.EditText codeInput = view(sms.getView(), "number_input_edt");
        codeInput.setText(code);
        KwaiH5LoginView page = waitFor(() -> top() instanceof KwaiH5LoginView ? (KwaiH5LoginView) top() : null);
        authorize(page);
        waitFor(() -> {
            deliverResults();
            return account[0] != null || error[0] != null;
        });
        if (account[0] == null) {
            throw new AssertionError("login failed: " + error[0]);
        }
        return account[0];
    }

    /** The browser's part of the authorization page: the player taps "authorize". */
    private void authorize(KwaiH5LoginView page) throws Exception {
        String url = page.getUrl();
        String cookie = CookieManager.getInstance().getCookie(url);
        URL given = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) new URL(server.url() + given.getFile()).openConnection();
        if (cookie != null) {
            conn.setRequestProperty("Cookie", cookie);
        }
        String link = UserRoutes.authorizeLink(read(conn.getInputStream()));
        WebView webView = page.getWebView();
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
    }

    /**
     * The system's part: starts the handler activity the SDK's result intents name, and takes it
     * away once it has finished.
     */
    private void deliverResults() {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null
                    && intent.getComponent().getClassName().endsWith(".kwai.KwaiHandlerActivity")) {
                ActivityController<com.kwai.opensdk.HandlerRouteActivity> handler =
                        Robolectric.buildActivity(com.kwai.opensdk.HandlerRouteActivity.class, intent).setup();
                if (handler.get().isFinishing()) {
                    handler.pause().stop().destroy();
                }
            }
        }
    }

    /** GET of a path of the stand-in server; the body as text. */
    public String get(String url) throws Exception {
        URL given = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) new URL(server.url() + given.getFile()).openConnection();
        return read(conn.getInputStream());
    }

    public static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * An 18-character resident ID number (region 110101) for the birth date, with its check
     * digit.
     */
    public static String idNumber(int year, int month, int day) {
        String body = String.format("110101%04d%02d%02d123", year, month, day);
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * weights[i];
        }
        return body + "10X98765432".charAt(sum % 11);
    }

    /** The ID number of a player who is the given age today. */
    public static String idNumberOfAge(int age) {
        Calendar today = Calendar.getInstance();
        return idNumber(today.get(Calendar.YEAR) - age, 1, 1);
    }
}
