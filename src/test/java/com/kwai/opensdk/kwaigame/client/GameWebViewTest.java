/*
 * Tests the game-style web page end to end: a client opens a page, the test builds the activity
 * from the intent the game started, and then it drives the web view by hand. Each step records
 * what the listeners heard in the shared heard list, and the assertions read that list. A new
 * GameStart is made before each test. Each test ends by destroying its client, and GameTest closes
 * the app after it.
 */
package com.kwai.opensdk.kwaigame.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.kwai.common.internal.web.AllInWebViewActivity;
import com.kwai.common.internal.web.AllInWebViewClient;
import com.kwai.common.internal.web.AllInWebViewConfig;
import com.kwai.common.internal.web.AllInWebViewListener;
import com.kwai.common.internal.web.JavaScriptDefaultInterface;
import com.kwai.common.internal.web.WebViewLinearLayout;
import com.kwai.common.internal.web.model.AllInWebViewShareOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.kwai.standin.FreshAppRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The game opens a web page in the game-style web view; the page's JS calls reach the
 * game's listener, and the share button opens the share dialog whose items reach the share
 * listener. A page the game's listener denies does not reach the game's bridges.
 */
@RunWith(FreshAppRunner.class)
public class GameWebViewTest extends GameTest {
    private static final String PAGE = "https://h5.game.example/event/index.html";
    /** A site the game's listener denies. */
    private static final String DENIED_SITE = "https://ads.elsewhere.example/";

    @Before
    public void start() throws Exception {
        // The app is built before each test from the server that GameTest started for the whole
        // class. GameTest.stop closes it afterwards.
        app = new GameStart(server);
    }

    /** What the game's listeners heard, in order. */
    private final List<String> heard = new ArrayList<>();

    private final AllInWebViewClient.WebViewListener pageListener = new AllInWebViewClient.WebViewListener() {
        @Override
        public void didClickWebViewShareOption(AllInWebViewClient client, AllInWebViewShareOption shareOption) {
            heard.add("share " + shareOption);
        }

        @Override
        public void didFinishLoad(AllInWebViewClient client) {
            heard.add("loaded");
        }

        @Override
        public void didStartLoad(AllInWebViewClient client) {
            heard.add("loading");
        }

        @Override
        public boolean shouldDenyRequest(AllInWebViewClient client, String url) {
            return url.startsWith(DENIED_SITE);
        }
    };

    /**
     * Walks the view tree depth first and appends each WebViewLinearLayout in child order, so the
     * list follows the dialog's layout order. It does not descend into a found item. It fills and
     * returns the list it was given.
     */
    private static List<WebViewLinearLayout> shareItems(View view, List<WebViewLinearLayout> into) {
        if (view instanceof WebViewLinearLayout) {
            into.add((WebViewLinearLayout) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                shareItems(group.getChildAt(i), into);
            }
        }
        return into;
    }

    /**
     * Returns the text of the item's first direct TextView child, or null if it has none. Views
     * nested deeper are not searched.
     */
    private static String label(WebViewLinearLayout item) {
        for (int i = 0; i < item.getChildCount(); i++) {
            if (item.getChildAt(i) instanceof TextView) {
                return ((TextView) item.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void thePageTalksToTheGameAndItsShareItemsReachTheShareListener() throws Exception {
        AllInWebViewConfig config = new AllInWebViewConfig()
                .setShareOptions(AllInWebViewShareOption.KWAI, AllInWebViewShareOption.WECHAT, AllInWebViewShareOption.QQ);
        // The three share options are set in order KWAI, WECHAT, QQ, so index 1 of the collected
        // items is expected to be WeChat.
        AllInWebViewClient client = new AllInWebViewClient(app.activity, config, pageListener);
        client.registerBridge("Event", new AllInWebViewListener() {
            @Override
            public void didReceiveJSMessage(String json) {
                heard.add("js " + json);
            }
        });
        client.openUrl(PAGE);

        // the page opens full screen in the game-style web view
        Intent opened = app.nextStarted(app.activity);
        assertEquals(AllInWebViewActivity.class.getName(), opened.getComponent().getClassName());
        // openUrl only started an activity, so the test builds that activity itself from the
        // captured intent to get a live web view.
        AllInWebViewActivity web = Robolectric.buildActivity(AllInWebViewActivity.class, opened).setup().get();
        WebView webView = app.view(web.getWindow().getDecorView(), "webview");
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertEquals(PAGE, client.getCurrentUrl());
        // The shadow web view records loads without running them, so the finish callback is called
        // by hand to reach didFinishLoad.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, PAGE);
        assertTrue(heard.toString(), heard.contains("loaded"));

        // the page calls window.KwaiGameEvent.exec(...): the game's bridge listener gets it
        Object bridge = shadowOf(webView).getJavascriptInterface("KwaiGameEvent");
        assertNotNull(bridge);
        ((JavaScriptDefaultInterface) bridge).exec("{\"action\":\"claim\",\"id\":7}");
        // The call is checked by polling heard rather than right away, so delivery may happen off
        // this thread.
        GameStart.waitFor(() -> heard.contains("js {\"action\":\"claim\",\"id\":7}"));

        // the share button opens the share dialog with the three targets, in their order
        View share = app.view(web.getWindow().getDecorView(), "share_title_bar_iv");
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        // waitFor polls until the lambda returns a non-null value and hands that value back, which
        // here is the showing dialog.
        Dialog dialog = GameStart.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
        List<WebViewLinearLayout> items = shareItems(dialog.getWindow().getDecorView(), new ArrayList<WebViewLinearLayout>());
        assertEquals(3, items.size());
        assertEquals("微信", label(items.get(1)));

        // picking WeChat tells the game and closes the dialog
        items.get(1).performClick();
        GameStart.waitFor(() -> heard.contains("share WECHAT"));
        assertFalse(dialog.isShowing());

        // the page asks the SDK's bridge for the device info and is answered; once the web view
        // has moved on to another site, a call from there is not
        WebViewClient pages = shadowOf(webView).getWebViewClient();
        assertTrue(pages.shouldOverrideUrlLoading(webView, "kwaigame://bridge/getDeviceInfo?callback=got"));
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript(), shadowOf(webView).getLastEvaluatedJavascript().startsWith("got({"));
        webView.loadUrl("https://elsewhere.example/page.html");
        // After the web view has loaded another site, the bridge URL is still consumed, but no
        // script calling "stolen" is evaluated.
        assertTrue(pages.shouldOverrideUrlLoading(webView, "kwaigame://bridge/getDeviceInfo?callback=stolen"));
        assertFalse(shadowOf(webView).getLastEvaluatedJavascript().startsWith("stolen"));

        // back to the game: the page closes
        app.view(web.getWindow().getDecorView(), "backgame").performClick();
        assertTrue(web.isFinishing());
        client.destroy();
    }

    @Test
    public void aPageTheGameDeniesDoesNotReachItsBridges() throws Exception {
        AllInWebViewClient client = new AllInWebViewClient(app.activity, new AllInWebViewConfig(), pageListener);
        // AllInWebViewListener takes a lambda here, the same as the anonymous class in the first
        // test.
        client.registerBridge("Event", json -> heard.add("js " + json));
        client.openUrl(DENIED_SITE + "page.html");
        AllInWebViewActivity web = Robolectric.buildActivity(AllInWebViewActivity.class, app.nextStarted(app.activity)).setup().get();
        WebView webView = app.view(web.getWindow().getDecorView(), "webview");

        ((JavaScriptDefaultInterface) shadowOf(webView).getJavascriptInterface("KwaiGameEvent")).exec("{\"action\":\"claim\"}");
        // Nothing should arrive, so there is no condition to poll for; the test waits a fixed time
        // and then checks that the call was not heard.
        GameStart.settle(500);
        assertFalse(heard.toString(), heard.contains("js {\"action\":\"claim\"}"));
        client.destroy();
    }

    @Test
    public void withoutShareTargetsThereIsNoShareButton() throws Exception {
        AllInWebViewClient client = new AllInWebViewClient(app.activity, new AllInWebViewConfig(), pageListener);
        client.openUrl(PAGE);
        AllInWebViewActivity web = Robolectric.buildActivity(AllInWebViewActivity.class, app.nextStarted(app.activity)).setup().get();
        // With a default config, which has no share options, both the title-bar share button and
        // the share area are GONE.
        assertEquals(View.GONE, app.view(web.getWindow().getDecorView(), "share_title_bar_iv").getVisibility());
        assertEquals(View.GONE, app.view(web.getWindow().getDecorView(), "shareArea").getVisibility());
        client.destroy();
    }
}
