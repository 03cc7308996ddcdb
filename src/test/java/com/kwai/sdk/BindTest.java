/*
 * Checks that binding a visitor to a phone keeps the visitor's game account. The player enters as
 * a visitor, then binds a phone, and the server's records and the SDK's getters are compared
 * against the visitor's game id.
 */
package com.kwai.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.user.UserType;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.bind.KwaiBindView;
import com.kwai.opensdk.kwaigame.client.login.KwaiLoginView;
import com.kwai.opensdk.kwaigame.client.login.KwaiTouristsLoginView;
import com.kwai.standin.UserRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.kwai.standin.FreshAppRunner;

/** Bind links the visitor account to a phone number. */
@RunWith(FreshAppRunner.class)
public class BindTest extends ChannelTest {
    @Test
    public void bindLinksTheVisitorToAPhone() throws Exception {
        // the game's options (fetched at start) give visitors a game cloud account
        ChannelTestSupport.waitFor(ConfigTask::isCreateAccountForVisitor);
        ChannelTestSupport.UserResult result = new ChannelTestSupport.UserResult();
        AllInSDKClient.login(result);
        KwaiLoginView screen = ChannelTestSupport.waitForTop(KwaiLoginView.class);
        // The visitor button, then enter game on the visitor screen, logs in with no phone.
        app.view(screen, "tourist_iv").performClick();
        app.view(ChannelTestSupport.waitForTop(KwaiTouristsLoginView.class), "tv_enter_game").performClick();
        ChannelTestSupport.waitFor(() -> {
            app.deliverResults();
            return result.account != null || result.errorCode != 0;
        });
        assertNotNull(result.errorMsg, result.account);
        UserRoutes.GameAccount visitor = UserRoutes.accountByToken(app.server, result.account.getSdkToken());
        assertTrue(visitor.isVisitor());
        // Cleared so the wait below sees only the answer to the bind.
        result.account = null;

        String phone = "13500000005";
        AllInSDKClient.bind(UserType.Login.PHONE);
        // phoneLogin types the number and the code and authorizes, on the bind screen as on the
        // login screen.
        app.phoneLogin(ChannelTestSupport.waitForTop(KwaiBindView.class), phone);
        // the game hears of the bind through its user listener, with the same account
        ChannelTestSupport.waitFor(() -> {
            app.deliverResults();
            // A non-null userId on the visitor's record shows the server has linked it to a
            // passport.
            return (result.account != null && visitor.userId != null) || result.errorCode != 0;
        });
        assertNotNull(result.errorMsg, result.account);
        // The bind keeps the game id; only the passport behind it changes.
        assertEquals(visitor.gameId, result.account.getSdkUserId());
        assertEquals(phone, UserRoutes.passport(app.server, visitor.userId).phone);
        assertEquals(visitor.gameId, AllInSDKClient.getGameId());
    }
}
