/*
 * Runs the SDK client as a game would, through AllInSDKClient's static calls: init, login, exit,
 * pay and token refresh. Each test gets its own StandInServer, whose URL reaches the SDK through
 * the allin.server system property. The login helper fills the SMS form, reads the code back from
 * the server, fetches the authorization page over HTTP and feeds its link to the page's
 * WebViewClient. All waiting goes through waitFor, which runs the main looper until a callback has
 * stored its result, for at most 10 s.
 */
package com.kwai.opensdk.allin.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.kwai.common.AllInExitListener;
import com.kwai.common.internal.config.AllInInitListener;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.web.KwaiWebViewActivity;
import com.kwai.common.mock.KwaiMockDataRegistry;
import com.kwai.common.mock.KwaiMockSDK;
import com.kwai.common.mock.pay.MockPayModel;
import com.kwai.common.mock.pay.bean.QueryOrderBean;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.pay.AllInPayListener;
import com.kwai.common.pay.model.PayModel;
import com.kwai.common.pay.model.PayResultModel;
import com.kwai.common.plugins.PluginsManager;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.account.AccountModel;
import com.kwai.standin.PayRoutes;
import com.kwai.standin.StandInServer;
import com.kwai.standin.UserRoutes;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.kwai.standin.FreshAppRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * The SDK client through the facade, as a game calls it, with the default (mock) plugins standing
 * in for a channel SDK, against the stand-in server.
 */
@RunWith(FreshAppRunner.class)
public class AllInSDKClientTest {

    /**
     * Also set on CommonConfig in setUp and used as the pay model's app id.
     */
    private static final String APP_ID = "ks652700000000000001";
    private static final String PHONE = "13800138000";

    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The server's URL is read back through server.url() rather than assumed.
        server = new StandInServer().start(0);
        // Cleared again in tearDown, so each test points the SDK at its own server.
        System.setProperty("allin.server", server.url());
        Application app = RuntimeEnvironment.getApplication();
        // the player has let the game store files (login asks for it otherwise)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Same order as an Application: the base context first, then the plugin setup, then
        // onAppCreate.
        AllInSDKClient.onAppAttachBaseContext(app);
        // The app ships no channel plugin: the SDK's default plugins stand in.
        PluginsManager.getInstance().clear();
        // Called after the plugin list is cleared and before onAppCreate.
        KwaiMockDataRegistry.inject();
        AllInSDKClient.onAppCreate(app);
        CommonConfig.getInstance().setAppId(APP_ID);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("allin.server");
        server.stop();
    }

    @Test
    public void initEndsInSuccessWithTheChannel() throws Exception {
        InitResult result = init();
        assertEquals(KwaiMockSDK.CHANNEL, result.channel);
        // code is only set by onError, so 0 means no error was reported.
        assertEquals(0, result.code);
    }

    @Test
    public void initWithoutAppIdEndsIn3004() throws Exception {
        // a game that gives no app id: neither its developer config nor the SDK config has one
        AllInSDKClient.setChannelParams(Collections.singletonMap("kwai_app_id", ""));
        // Both sources are emptied, so the init has no app id from either.
        CommonConfig.getInstance().setAppId("");
        try {
            InitResult result = init();
            // onSuccess never ran, so the channel keeps its default null.
            assertNull(result.channel);
            assertEquals(3004, result.code);
        } finally {
            // Restores both values even when an assertion above fails.
            AllInSDKClient.setChannelParams(Collections.singletonMap("kwai_app_id", APP_ID));
            CommonConfig.getInstance().setAppId(APP_ID);
        }
    }

    @Test
    public void exitAppCallsTheListener() throws Exception {
        init();
        final List<Integer> exits = new ArrayList<>();
        boolean handled = AllInSDKClient.exitApp(new AllInExitListener() {
            @Override
            public void onExit(int result) {
                exits.add(result);
            }
        });
        // The default SDK plugin does not show an exit dialog of its own, so the game decides.
        assertFalse(handled);
        // The exit result may come later on the looper, so it is awaited rather than read at once.
        waitFor(() -> !exits.isEmpty());
        assertEquals(Integer.valueOf(4001), exits.get(0));
    }

    @Test
    public void loginThroughTheDefaultUserPluginGivesUserAndToken() throws Exception {
        init();
        LoginResult login = login();
        // The token must map to a server account; a made-up token would give null.
        UserRoutes.GameAccount account = UserRoutes.accountByToken(server, login.account.getSdkToken());
        assertNotNull("the token is one the server issued", account);
        // The game id the server holds for that account equals both the account model's user id
        // and the client's getGameId.
        assertEquals(account.gameId, login.account.getSdkUserId());
        assertEquals(account.gameId, AllInSDKClient.getGameId());
    }

    @Test
    public void aWrongSmsCodeIsRefused() throws Exception {
        init();
        final LoginResult result = new LoginResult();
        AllInSDKClient.login(result);
        View form = waitForView("phone_et");
        ((EditText) form.findViewWithTag("phone_et")).setText(PHONE);
        click(form.findViewWithTag("request_code_btn"));
        waitFor(() -> UserRoutes.smsCode(server, PHONE) != null);
        // Picks whichever of the two codes differs from the sent one, so the wrong code can never
        // match by chance.
        String wrong = UserRoutes.smsCode(server, PHONE).equals("000000") ? "111111" : "000000";
        ((EditText) form.findViewWithTag("code_et")).setText(wrong);
        // Counting requests before the tap lets the wait below see that the login request reached
        // the server.
        int requests = server.received.size();
        click(form.findViewWithTag("login_btn"));
        waitFor(() -> server.received.size() > requests);
        // Lets the server's answer be handled on the main looper before the outcome is checked.
        idle(300);
        assertNull(result.account);
        // the form stays for another try, and no authorization page opened
        assertNotNull(findByTag(activity.getWindow().getDecorView(), "login_btn"));
        assertNull(findWebView(activity.getWindow().getDecorView()));
    }

    @Test
    public void payThroughTheDefaultPayPluginEndsUnpaid() throws Exception {
        init();
        login();
        final List<String> outcomes = new ArrayList<>();
        PayModel model = payModel();
        AllInSDKClient.pay(model, new AllInPayListener() {
            @Override
            public void finish(PayResultModel payResultModel) {
                outcomes.add("finish");
            }

            @Override
            public void onError(int code, String msg) {
                outcomes.add("error " + code + " " + msg);
            }
        });
        // the order placed on the server, the pay plugin asks to confirm
        waitFor(() -> payButton() != null);
        Map<String, Map<String, String>> orders = orders();
        assertEquals(1, orders.size());
        String tradeNo = orders.keySet().iterator().next();
        // The stored money is the text of the model's price, 600.
        assertEquals("600", orders.get(tradeNo).get("money"));

        click(payButton());
        // config, prepay, then the gateway page opens for the order
        Intent page = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(KwaiWebViewActivity.class.getName(), page.getComponent().getClassName());
        // The post parameters of the gateway page name the order just placed.
        assertTrue(page.getStringExtra("extra_post_param").contains(tradeNo));
        // The provider is written into the order after the tap, during config and prepay.
        assertEquals("alipay", orders.get(tradeNo).get("provider"));

        // nothing is paid: the order stays unpaid, and no paid result reaches the game
        final List<QueryOrderBean> answers = new ArrayList<>();
        MockPayModel.getInstance().requestQueryOrder(tradeNo).subscribe(new KwaiHttp.KwaiHttpSubscriber<QueryOrderBean>() {
            @Override
            public void onResponse(QueryOrderBean bean) {
                answers.add(bean);
            }

            @Override
            public void onFailure(Exception e) {
                throw new AssertionError(e);
            }
        });
        waitFor(() -> !answers.isEmpty());
        assertTrue(answers.get(0).isSuccess());
        // The query answers successfully, and its data object carries status 1 for this unpaid
        // order.
        assertEquals(1, new JSONObject(answers.get(0).getData()).getInt("status"));
        // The list is the assertion's message, so any callback that came shows in a failure.
        assertTrue(outcomes.toString(), outcomes.isEmpty());
    }

    // ---- the game's steps ----

    private static class InitResult {
        /**
         * Set only by onSuccess; it stays null when init ends in an error.
         */
        String channel;
        int code;
        /**
         * Set by either callback; init waits on it.
         */
        boolean done;
    }

    private InitResult init() throws Exception {
        final InitResult result = new InitResult();
        AllInSDKClient.init(new AllInInitListener() {
            @Override
            public void onSuccess(String channel) {
                result.channel = channel;
                result.done = true;
            }

            @Override
            public void onError(int code, String msg) {
                result.code = code;
                result.done = true;
            }
        }, "game", null);
        // Returns once either callback ran; the caller checks channel and code.
        waitFor(() -> result.done);
        return result;
    }

    private static class LoginResult implements AllInUserListener {
        AccountModel account;
        /**
         * Each error is kept as "<code> <message>" so that assertions can print them.
         */
        final List<String> errors = new ArrayList<>();

        @Override
        public void onQueryResult(String accountData) {
        }

        @Override
        public void onSuccess(AccountModel account) {
            this.account = account;
        }

        @Override
        public void onError(int code, String message) {
            errors.add(code + " " + message);
        }

        @Override
        public void onSwitchAccount(AccountModel account) {
        }

        @Override
        public void onLogout() {
        }
    }

    /**
     * Logs in with the phone and the SMS code the server sent it, then authorizes in the web page
     * as the player would (the page is fetched from the server with its cookies, and its
     * "authorize" link followed).
     */
    private LoginResult login() throws Exception {
        final LoginResult result = new LoginResult();
        AllInSDKClient.login(result);
        // Returns the decor view once the phone field is in it, and the fields are then looked up
        // by tag.
        View form = waitForView("phone_et");
        ((EditText) form.findViewWithTag("phone_et")).setText(PHONE);
        click(form.findViewWithTag("request_code_btn"));
        waitFor(() -> UserRoutes.smsCode(server, PHONE) != null);
        ((EditText) form.findViewWithTag("code_et")).setText(UserRoutes.smsCode(server, PHONE));
        click(form.findViewWithTag("login_btn"));

        final WebView page = waitFor(() -> findWebView(activity.getWindow().getDecorView()));
        // Waits until the authorization page has loaded a URL into the WebView.
        String authorizeUrl = waitFor(() -> shadowOf(page).getLastLoadedUrl());
        // The page is fetched outside the WebView, so the session cookie the SDK stored for that
        // URL is sent along by hand.
        String cookie = CookieManager.getInstance().getCookie(authorizeUrl);
        String html = get(rewrite(authorizeUrl), cookie);
        String redirect = UserRoutes.authorizeLink(html);
        // The HTML is the failure message, so a page without the link shows what came instead.
        assertNotNull(html, redirect);
        // Handing the link to the SDK's WebViewClient plays the browser following it, which
        // completes the login.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);

        // Ends on success or error; the assertion's message lists the errors.
        waitFor(() -> result.account != null || !result.errors.isEmpty());
        assertTrue(result.errors.toString(), result.errors.isEmpty());
        return result;
    }

    private PayModel payModel() {
        PayModel model = new PayModel();
        model.setAppID(APP_ID);
        model.setChannel(KwaiMockSDK.CHANNEL);
        model.setRoleId("r1");
        model.setRoleName("hero");
        model.setRoleLevel("12");
        model.setServerId("s1");
        model.setServerName("server one");
        model.setProductId("gem60");
        model.setProductName("60 gems");
        model.setProductDesc("a bag of 60 gems");
        // Must stay 600: the pay test expects the order's money to be "600".
        model.setPrice(600);
        model.setCoinName("CNY");
        model.setPayNotifyUrl("https://game.example/notify");
        model.setUserIp("127.0.0.1");
        model.setExtension("order-ext-1");
        model.setSign("sig");
        return model;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Map<String, String>> orders() {
        // Orders are kept by trade number, each with its fields as strings; the cast is unchecked.
        return (Map<String, Map<String, String>>) server.state.get(PayRoutes.ORDERS);
    }

    private Button payButton() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null while no dialog is showing, so waitFor keeps polling.
        if (dialog == null || !dialog.isShowing() || dialog.getWindow() == null) {
            return null;
        }
        return findButton(dialog.getWindow().getDecorView(), "支付");
    }

    // ---- plumbing ----

    private String rewrite(String url) {
        URL parsed;
        try {
            parsed = new URL(url);
        } catch (Exception e) {
            throw new IllegalArgumentException(url, e);
        }
        // getFile is the path with its query, for example "/a/b?x=1", appended to the server's
        // base URL.
        return server.url() + parsed.getFile();
    }

    private static String get(String url, String cookie) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        return read(connection);
    }

    private static String read(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The "\A" delimiter makes the whole stream one token; an empty body has none and
            // gives "".
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }

    private static void click(View view) {
        // A missing view fails here rather than with a NullPointerException.
        assertNotNull(view);
        view.performClick();
        // Runs the main looper once, so the work the click posted has been done before the next
        // step.
        idle(0);
    }

    private View waitForView(final String tag) throws Exception {
        return waitFor(() -> findByTag(activity.getWindow().getDecorView(), tag) == null
                ? null : activity.getWindow().getDecorView());
    }

    private static View findByTag(View root, String tag) {
        return root.findViewWithTag(tag);
    }

    /**
     * Searches depth first and returns the first WebView met, or null.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Button findButton(View view, String text) {
        // contentEquals compares with the CharSequence that getText returns, so styled text still
        // matches.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Button found = findButton(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        // The loop runs at least once, so idle(0) still runs the looper one time.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            // With 0 it does not sleep and returns after that one pass.
            if (ms > 0) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag instead of swallowing it.
                    Thread.currentThread().interrupt();
                }
            }
        } while (System.currentTimeMillis() < end);
    }

    private interface Check {
        boolean ok() throws Exception;
    }

    private static void waitFor(Check check) throws Exception {
        // Maps false to null, since the Callable version treats only null as "not yet".
        waitFor(() -> check.ok() ? Boolean.TRUE : null);
    }

    /** Runs the main looper until the value is there (10 s at most). */
    private static <T> T waitFor(Callable<T> value) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.call();
            if (result != null) {
                return result;
            }
            // The deadline is checked after each try, so a value that comes in time is still
            // taken.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void aRefusedTokenRefreshKeepsTheLoginAndReportsAnError() throws Exception {
        init();
        String token = login().account.getSdkToken();
        // the login expired on the server, so it refuses the refresh token
        UserRoutes.accountByToken(server, token).refreshToken = "RT-expired";
        final LoginResult refreshed = new LoginResult();
        AllInSDKClient.refreshToken(refreshed);
        waitFor(() -> refreshed.account != null || !refreshed.errors.isEmpty());
        assertNull(refreshed.account);
        // After the refused refresh the client still holds the token from the earlier login.
        assertEquals(token, AllInSDKClient.getGameToken());
    }
}
