/*
 * Drives one logged-in player through the account calls against the test server: the getters,
 * token refresh, switching to another account of a shared phone, and logoff, each checked against
 * the server's records. The steps share one session, so they run in order in one test method, and
 * each answer reaches its listener only once deliverResults starts the activity the SDK asked for.
 */
package com.kwai.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.ViewGroup;

import com.kwai.common.user.User;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.kwaigame.client.login.KwaiLoginView;
import com.kwai.opensdk.view.MultiUserSelectView;
import com.kwai.common.login.KwaiH5LoginView;
import com.kwai.standin.UserRoutes;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.kwai.standin.FreshAppRunner;

import java.util.concurrent.atomic.AtomicReference;

/**
 * getGameId, getGameToken and getUserInfo give what the server gave; refreshToken renews
 * the token; switchLogin lets the player pick another of the accounts of a phone; logoff logs out.
 */
@RunWith(FreshAppRunner.class)
public class AccountTest extends ChannelTest {
    private static final String PHONE = "13600000001";
    private static final String SHARED_PHONE = "13600000002";

    /** A second phone with two accounts on it. */
    @BeforeClass
    public static void addAccounts() {
        // Two passports on one phone, so the switch below is offered two accounts; index 1 of the
        // picker is expected to be the second one added.
        UserRoutes.addPassport(server, SHARED_PHONE, "甲");
        UserRoutes.addPassport(server, SHARED_PHONE, "乙");
    }

    @Test
    public void accountCalls() throws Exception {
        ChannelTestSupport.UserResult login = app.loginByPhone(PHONE);
        // The server's game account for the login's SDK token; the getters below must agree with
        // it.
        UserRoutes.GameAccount account = UserRoutes.accountByToken(app.server, login.account.getSdkToken());
        assertEquals(account.gameId, AllInSDKClient.getGameId());
        assertEquals(account.gameToken, AllInSDKClient.getGameToken());

        AtomicReference<User> user = new AtomicReference<>();
        AllInSDKClient.getUserInfo(user::set);
        ChannelTestSupport.waitFor(() -> user.get() != null);
        assertEquals(account.gameId, user.get().gameId);
        assertEquals(UserRoutes.passport(app.server, account.userId).name, user.get().userName);

        // refreshToken: a new game token the server accepts, the old one no longer
        String oldToken = AllInSDKClient.getGameToken();
        ChannelTestSupport.UserResult player = new ChannelTestSupport.UserResult();
        // switchLogin below takes no listener, so its answer is awaited on player, the listener
        // given here.
        AllInSDKClient.refreshToken(player);
        ChannelTestSupport.waitFor(() -> {
            // Each poll starts the activities the SDK asked for; without it the listener is never
            // called.
            app.deliverResults();
            return player.account != null || player.errorCode != 0;
        });
        assertNotNull(player.errorMsg, player.account);
        assertNotEquals(oldToken, player.account.getSdkToken());
        // The record fetched before the refresh is checked to carry the new token, as the SDK's
        // getter does.
        assertEquals(account.gameToken, player.account.getSdkToken());
        assertEquals(account.gameToken, AllInSDKClient.getGameToken());
        assertNull(UserRoutes.accountByToken(app.server, oldToken));

        // switchLogin: the player logs in with the shared phone and picks its second account
        AllInSDKClient.switchLogin();
        KwaiLoginView screen = ChannelTestSupport.waitForTop(KwaiLoginView.class);
        android.widget.EditText number = app.view(screen, "phone_num_input_edt");
        number.setText(SHARED_PHONE);
        app.view(screen, "phone_num_next_btn").performClick();
        com.kwai.opensdk.view.PhoneSmsInputView sms =
                ChannelTestSupport.waitForTop(com.kwai.opensdk.view.PhoneSmsInputView.class);
        android.widget.EditText code = app.view(sms, "number_input_edt");
        // Typing the code the server sent to that phone is enough to move on, with no tap.
        code.setText(UserRoutes.smsCode(app.server, SHARED_PHONE));
        MultiUserSelectView picker = ChannelTestSupport.waitForTop(MultiUserSelectView.class);
        ViewGroup icons = app.view(picker, "user_icons");
        assertEquals(2, icons.getChildCount());
        icons.getChildAt(1).performClick();
        // Picking an account leads to the authorization web page, which authorize loads with the
        // view's cookie before it follows the authorize link.
        app.authorize(ChannelTestSupport.waitForTop(KwaiH5LoginView.class));
        ChannelTestSupport.waitFor(() -> {
            app.deliverResults();
            return player.switched != null || player.errorCode != 0;
        });
        assertNotNull(player.errorMsg, player.switched);
        UserRoutes.GameAccount switched = UserRoutes.accountByToken(app.server, player.switched.getSdkToken());
        assertEquals("乙", UserRoutes.passport(app.server, switched.userId).name);
        assertEquals(switched.gameId, AllInSDKClient.getGameId());

        // logoff: the listener hears it and the server no longer takes the token
        String token = AllInSDKClient.getGameToken();
        ChannelTestSupport.UserResult out = new ChannelTestSupport.UserResult();
        AllInSDKClient.logoff(out);
        // Logoff counts as done only when the listener heard onLogout and the server no longer
        // finds an account for the token read just before.
        ChannelTestSupport.waitFor(() -> out.loggedOut && UserRoutes.accountByToken(app.server, token) == null);
    }
}
