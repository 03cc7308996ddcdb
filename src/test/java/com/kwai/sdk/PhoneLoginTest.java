/*
 * Phone login through the SDK's screens: the next button depends on a typed number, a wrong SMS
 * code is cleared and gives no user, and the right one leads to the authorization page and a login
 * the server's records confirm. A second test calls login again while the login screen shows and
 * expects a new login screen, visible, on top.
 */
package com.kwai.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.kwai.common.login.KwaiH5LoginView;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.kwaigame.client.login.KwaiLoginView;
import com.kwai.opensdk.view.PhoneSmsInputView;
import com.kwai.standin.UserRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.kwai.standin.FreshAppRunner;

/** Login with a phone number and the SMS code sent to it. */
@RunWith(FreshAppRunner.class)
public class PhoneLoginTest extends ChannelTest {
    @Test
    public void phoneNumberAndSmsCodeLogIn() throws Exception {
        ChannelTestSupport.UserResult result = new ChannelTestSupport.UserResult();
        AllInSDKClient.login(result);
        KwaiLoginView login = ChannelTestSupport.waitForTop(KwaiLoginView.class);

        // no number typed: the screen does not let the player go on
        EditText number = app.view(login, "phone_num_input_edt");
        TextView next = app.view(login, "phone_num_next_btn");
        // With the number field empty the next button is disabled.
        assertFalse(next.isEnabled());

        String phone = "13800138000";
        number.setText(phone);
        assertTrue(next.isEnabled());
        next.performClick();
        PhoneSmsInputView smsInput = ChannelTestSupport.waitForTop(PhoneSmsInputView.class);
        String sent = UserRoutes.smsCode(app.server, phone);
        assertNotNull(sent);

        // a wrong code is refused on the screen, and no user is given
        EditText code = app.view(smsInput, "number_input_edt");
        // Whichever of the two values the server sent, the other is typed, so the code is always
        // wrong.
        code.setText(sent.equals("000000") ? "111111" : "000000");
        // A refused code is cleared from the field, and the SMS screen stays on top.
        ChannelTestSupport.waitFor(() -> code.getText().length() == 0);
        assertEquals(ChannelTestSupport.top(), smsInput);
        // Runs the looper another 300 ms to check nothing happens late: the field stays empty and
        // no account arrives.
        ChannelTestSupport.settle(300);
        assertEquals(0, code.getText().length());
        assertNull(result.account);

        // the code sent to the phone logs in
        code.setText(sent);
        // Typing the right code is enough, with no tap, to move on to the authorization page.
        KwaiH5LoginView page = ChannelTestSupport.waitForTop(KwaiH5LoginView.class);
        app.authorize(page);
        ChannelTestSupport.waitFor(() -> {
            app.deliverResults();
            return result.account != null || result.errorCode != 0;
        });
        assertNotNull(result.errorMsg, result.account);
        UserRoutes.GameAccount account = UserRoutes.accountByToken(app.server, result.account.getSdkToken());
        assertNotNull(account);
        // The SDK user id is the game id of the server's record.
        assertEquals(account.gameId, result.account.getSdkUserId());
        assertEquals(phone, UserRoutes.passport(app.server, account.userId).phone);
        assertEquals(account.gameId, AllInSDKClient.getGameId());
        assertEquals(account.gameToken, AllInSDKClient.getGameToken());
    }

    @Test
    public void aSecondLoginWhileTheLoginScreenShowsStillShowsIt() throws Exception {
        AllInSDKClient.login(new ChannelTestSupport.UserResult());
        KwaiLoginView first = ChannelTestSupport.waitForTop(KwaiLoginView.class);
        AllInSDKClient.login(new ChannelTestSupport.UserResult());
        // Waits until the first screen is no longer on top, then for a login screen to be on top
        // again.
        ChannelTestSupport.waitFor(() -> ChannelTestSupport.top() != first);
        KwaiLoginView second = ChannelTestSupport.waitForTop(KwaiLoginView.class);
        assertTrue(second.getView().isShown());
    }
}
