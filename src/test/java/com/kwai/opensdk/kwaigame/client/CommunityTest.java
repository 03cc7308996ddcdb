package com.kwai.opensdk.kwaigame.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.kwai.allin.sdk.communitywrapper.IKwaiGameCommunity;
import com.kwai.allin.sdk.communitywrapper.KwaiGameCommunity;
import com.kwai.allin.sdk.communitywrapper.data.CommunityLanguage;
import com.kwai.allin.sdk.communitywrapper.data.CommunityUser;
import com.kwai.common.internal.web.AllInWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.kwai.standin.FreshAppRunner;

/** The community opens for the logged-in user in the language given. */
@RunWith(FreshAppRunner.class)
public class CommunityTest extends GameTest {
    @Before
    public void start() throws Exception {
        app = new GameStart(server);
    }

    @Test
    public void theCommunityOpensForTheLoggedInUserInTheLanguageGiven() throws Exception {
        IKwaiGameCommunity community = KwaiGameCommunity.getInstance();
        // available once the app's config (synced at start) has come
        GameStart.waitFor(community::isAvailable);
        // nobody logged in to the community: it does not open
        assertFalse(community.show(app.activity, CommunityLanguage.ENGLISH));
        assertFalse(community.login(new CommunityUser("", "nobody", "")));

        assertTrue(community.login(new CommunityUser("g1001", "Hero", "")));
        assertEquals("g1001", community.getCurrentUser().getUserId());
        assertTrue(community.show(app.activity, CommunityLanguage.ENGLISH));

        Intent opened = app.nextStarted(app.activity);
        assertEquals(AllInWebViewActivity.class.getName(), opened.getComponent().getClassName());
        Uri page = Uri.parse(opened.getStringExtra("webview_url"));
        assertEquals("community.platform.example", page.getHost());
        assertEquals("g1001", page.getQueryParameter("user_id"));
        assertEquals("en-US", page.getQueryParameter("lang"));

        // the page opens in the game's web view, and the server greets the player in English
        AllInWebViewActivity web = Robolectric.buildActivity(AllInWebViewActivity.class, opened).setup().get();
        WebView webView = web.findViewById(web.getResources().getIdentifier("webview", "id", web.getPackageName()));
        assertEquals(page.toString(), shadowOf(webView).getLastLoadedUrl());
        assertTrue(app.get(page.toString()).contains("Welcome to the community, Hero"));

        // logged out, it does not open again
        community.logout();
        assertFalse(community.show(app.activity, CommunityLanguage.CHINESE));
    }
}
