package com.kwai.opensdk.kwaigame.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.kwai.common.internal.web.AllInWebViewActivity;
import com.kwai.common.internal.web.KwaiWebViewActivity;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.kwaigame.client.feedback.AllInFeedBackClient;
import com.kwai.opensdk.kwaigame.internal.task.UserFeedBackStatusTask;
import com.kwai.standin.ClientRoutes;
import com.kwai.standin.FreshAppRunner;
import com.kwai.standin.UserRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Feedback registers the game's user id (or, with an empty one, the player's uid), the
 * operator's reply reaches the game after it comes back to the foreground, and the feedback and
 * customer service pages open.
 */
@RunWith(FreshAppRunner.class)
public class FeedBackTest extends GameTest {
    @Before
    public void start() throws Exception {
        app = new GameStart(server);
        // Uses its own phone number, so the account, and with it the uid, is this test's.
        app.login("13800138301");
    }

    @Test
    public void feedbackRegistersHearsTheReplyAndOpensItsPages() throws Exception {
        // The server-side account of the logged-in player, whose uid is the fallback for an empty
        // game user id.
        UserRoutes.GameAccount account = UserRoutes.accountByToken(server, AllInSDKClient.getGameToken());
        List<Boolean> heard = new CopyOnWriteArrayList<>();
        // Collects each flag the listener is given; the test later waits for a true one.
        AllInFeedBackClient.setAllInFeedBackListener(heard::add);

        AllInFeedBackClient.register(Collections.singletonMap(AllInFeedBackClient.EXTRA_GAME_USER_ID, "20001"));
        assertEquals(20001, AllInFeedBackClient.getGameUserId());
        assertTrue(AllInFeedBackClient.isFeedBackEnable());
        // an empty game user id: the player's uid
        AllInFeedBackClient.register(Collections.singletonMap(AllInFeedBackClient.EXTRA_GAME_USER_ID, ""));
        // The empty id falls back to the player's numeric uid.
        assertEquals(Long.parseLong(account.userId), AllInFeedBackClient.getGameUserId());
        // A second of looper time without a reply must leave no new reply flagged.
        GameStart.settle(1000);
        assertFalse(UserFeedBackStatusTask.getInstance().hasNewReply());

        // the operator replies; the player leaves the game and comes back
        ClientRoutes.reply(server, account.userId);
        // The pause and stop, then restart and resume, play the player leaving the game and coming
        // back.
        app.controller.pause().stop();
        app.controller.restart().resume();
        // Both the task's flag and a true from the listener must be in.
        GameStart.waitFor(() -> UserFeedBackStatusTask.getInstance().hasNewReply() && heard.contains(true));

        assertTrue(AllInFeedBackClient.showUserFeedback(app.activity));
        // Starts of other activities recorded meanwhile are passed over.
        String feedback = app.nextStarted(AllInWebViewActivity.class).getStringExtra("webview_url");
        assertEquals("/feedback/center", Uri.parse(feedback).getPath());
        assertTrue(app.get(feedback).contains("意见反馈"));

        assertTrue(AllInFeedBackClient.showCustomServicePage(app.activity));
        Intent service = app.nextStarted(KwaiWebViewActivity.class);
        String page = service.getStringExtra(KwaiWebViewActivity.EXTRA_URL);
        // The service page URL is the server's base URL plus its path, with nothing added.
        assertEquals(server.url() + "/feedback/service", page);
        assertTrue(app.get(page).contains("联系客服"));
    }
}
