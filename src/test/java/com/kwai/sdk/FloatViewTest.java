/*
 * Checks the float button and the account page for a logged-in player: show, hide and show again,
 * then the page the account center opens and what the server returns for it. Last comes close,
 * which must hold even after the game returns to the front.
 */
package com.kwai.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.kwai.common.internal.web.KwaiWebViewActivity;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.view.FloatView;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.kwai.standin.FreshAppRunner;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * showFloat shows the float button, hideFloat and closeFloat hide and remove it, and
 * showAccountCenter opens the account page, which the stand-in serves.
 */
@RunWith(FreshAppRunner.class)
public class FloatViewTest extends ChannelTest {
    @Test
    public void floatButtonAndAccountCenter() throws Exception {
        ChannelTestSupport.UserResult login = app.loginByPhone("13700000007");

        AllInSDKClient.showFloat(app.activity);
        // settle runs the main looper for 100 ms so the show takes effect before it is checked.
        ChannelTestSupport.settle(100);
        FloatView button = FloatView.getInstance(app.activity);
        assertTrue(button.isShowing());

        AllInSDKClient.hideFloat(app.activity);
        ChannelTestSupport.settle(100);
        assertFalse(button.isShowing());

        AllInSDKClient.showFloat(app.activity);
        ChannelTestSupport.settle(100);
        FloatView again = FloatView.getInstance(app.activity);
        assertTrue(again.isShowing());

        // the account page of the logged-in account
        while (shadowOf(app.activity).getNextStartedActivity() != null) {
            // earlier starts
        }
        // The loop above drained earlier starts, so the wait below only sees activities started by
        // the account center.
        AllInSDKClient.showAccountCenter(app.activity);
        // A one-slot array, since the lambda can only capture effectively final locals.
        Intent[] started = new Intent[1];
        ChannelTestSupport.waitFor(() -> {
            Intent next = shadowOf(app.activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && KwaiWebViewActivity.class.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        Intent page = started[0];
        // The page address travels as the extra_url extra; it carries the game id and token as
        // query parameters.
        Uri url = Uri.parse(page.getStringExtra("extra_url"));
        assertEquals("/game/redirect", url.getPath());
        assertEquals(login.account.getSdkUserId(), url.getQueryParameter("game_id"));
        assertEquals(login.account.getSdkToken(), url.getQueryParameter("game_token"));
        // and the stand-in serves it for the player
        HttpURLConnection served = (HttpURLConnection) new URL(app.server.url() + url.getPath()
                + "?" + url.getEncodedQuery()).openConnection();
        // The same path and encoded query are sent to the test server, and the page it returns
        // names the player's game id.
        assertEquals(200, served.getResponseCode());
        assertTrue(ChannelTestSupport.read(served.getInputStream()).contains("ID " + login.account.getSdkUserId()));

        // closeFloat: hidden, and it stays away when the game comes back to the front
        AllInSDKClient.closeFloat();
        ChannelTestSupport.settle(100);
        assertFalse(again.isShowing());
        // Pausing and resuming the activity brings the game back to the front, where a closed
        // button must not come back.
        app.controller.pause().resume();
        ChannelTestSupport.settle(100);
        assertFalse(FloatView.getInstance(app.activity).isShowing());
    }
}
