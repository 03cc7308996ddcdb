/*
 * Tests visitor login end to end. visitorLogin opens the login screen, taps the visitor icon,
 * enters the game from the visitor dialog and waits for the result. The test checks that the
 * server made a visitor game account for the current game, then logs off and opens the visitor
 * dialog again. There the last account must be prefilled and appear as the only history entry,
 * with its password. Entering with it returns the same game id with a new token.
 */
package com.kwai.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.kwai.common.internal.config.ConfigTask;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.data.KwaiTouristsHistoryBean;
import com.kwai.opensdk.kwaigame.client.login.KwaiLoginView;
import com.kwai.opensdk.kwaigame.client.login.KwaiTouristsLoginView;
import com.kwai.opensdk.view.PasswordView;
import com.kwai.standin.UserRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.kwai.standin.FreshAppRunner;

/** Visitor login, and the visitor history logging in with that account again. */
@RunWith(FreshAppRunner.class)
public class VisitorLoginTest extends ChannelTest {
    /**
     * Drives one visitor login and fails unless an account comes back; a null expectUser skips the
     * prefill check, as the first login in the test does.
     */
    private ChannelTestSupport.UserResult visitorLogin(String expectUser) throws Exception {
        ChannelTestSupport.UserResult result = new ChannelTestSupport.UserResult();
        AllInSDKClient.login(result);
        // tourist_iv on the login screen is what opens the visitor dialog.
        app.view(ChannelTestSupport.waitForTop(KwaiLoginView.class), "tourist_iv").performClick();
        KwaiTouristsLoginView dialog = ChannelTestSupport.waitForTop(KwaiTouristsLoginView.class);
        EditText account = app.view(dialog, "et_account");
        if (expectUser != null) {
            assertEquals(expectUser, account.getText().toString());
        }
        TextView enter = app.view(dialog, "tv_enter_game");
        enter.performClick();
        // Each poll calls app.deliverResults before checking; the loop ends on an account or a
        // nonzero error code, and the assert then shows errorMsg if no account came.
        ChannelTestSupport.waitFor(() -> {
            app.deliverResults();
            return result.account != null || result.errorCode != 0;
        });
        assertNotNull(result.errorMsg, result.account);
        return result;
    }

    @Test
    public void visitorLogsInAndHistoryLogsInAgain() throws Exception {
        // the game's options (fetched at start) make visitors real (game cloud) accounts
        ChannelTestSupport.waitFor(ConfigTask::isCreateAccountForVisitor);
        ChannelTestSupport.UserResult first = visitorLogin(null);
        UserRoutes.GameAccount visitor = UserRoutes.accountByToken(app.server, first.account.getSdkToken());
        assertNotNull(visitor);
        assertTrue(visitor.isVisitor());
        assertEquals(visitor.gameId, AllInSDKClient.getGameId());

        ChannelTestSupport.UserResult out = new ChannelTestSupport.UserResult();
        // The second login waits for the logoff callback, so it starts from a logged-out state.
        AllInSDKClient.logoff(out);
        ChannelTestSupport.waitFor(() -> out.loggedOut);

        // next time the visitor dialog offers the account used last, and lists it in the history
        ChannelTestSupport.UserResult result = new ChannelTestSupport.UserResult();
        AllInSDKClient.login(result);
        app.view(ChannelTestSupport.waitForTop(KwaiLoginView.class), "tourist_iv").performClick();
        KwaiTouristsLoginView dialog = ChannelTestSupport.waitForTop(KwaiTouristsLoginView.class);
        EditText account = app.view(dialog, "et_account");
        // Polled, since the prefill may land after the dialog shows; the expected name is the
        // cloud user the server created for the visitor.
        ChannelTestSupport.waitFor(() -> visitor.cloudUser.equals(account.getText().toString()));
        // iv_arrow opens the history list, which must hold exactly one entry because only one
        // visitor account was used.
        app.view(dialog, "iv_arrow").performClick();
        ListView history = app.view(dialog, "lv_history");
        assertNotNull(history);
        assertEquals(1, history.getAdapter().getCount());
        KwaiTouristsHistoryBean item = (KwaiTouristsHistoryBean) history.getAdapter().getItem(0);
        assertEquals(visitor.cloudUser, item.getName());
        // Clicking entry 0 must fill both the account field and the password view from that entry.
        history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
        assertEquals(visitor.cloudUser, account.getText().toString());
        PasswordView password = app.view(dialog, "psd_view");
        assertEquals(visitor.cloudPassword, password.getPsdText());

        app.view(dialog, "tv_enter_game").performClick();
        ChannelTestSupport.waitFor(() -> {
            app.deliverResults();
            return result.account != null || result.errorCode != 0;
        });
        assertNotNull(result.errorMsg, result.account);
        assertEquals(visitor.gameId, result.account.getSdkUserId());
        // The SDK user id stays the game account's id, but the token must differ from the first
        // login's and equal the gameToken in the server's record, read after this second login.
        assertNotEquals(first.account.getSdkToken(), result.account.getSdkToken());
        assertEquals(visitor.gameToken, result.account.getSdkToken());
    }
}
