package com.kwai.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.login.KwaiH5LoginView;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.kwaigame.client.login.KwaiLoginView;
import com.kwai.standin.UserRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.kwai.standin.FreshAppRunner;
import org.robolectric.RuntimeEnvironment;

/** One-click login with the number the carrier hands back. */
@RunWith(FreshAppRunner.class)
public class QuickLoginTest extends ChannelTest {
    /**
     * The number AuthnHelper hands back: the screen must show it masked, and the passport must
     * store it unmasked.
     */
    private static final String SIM = "13912345678";

    @Before
    @Override
    public void start() throws Exception {
        // a China Mobile SIM in the device
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperator("46000");
        AuthnHelper.setSimNumber(SIM);
        // Called last, so the operator and SIM number are already in place when the base class's
        // start runs.
        super.start();
    }

    @After
    @Override
    public void stop() {
        // The SIM number is set through a static call, so it is cleared before the base class
        // stops and the next test starts without it.
        AuthnHelper.setSimNumber(null);
        super.stop();
    }

    @Test
    public void oneClickLoginWithTheSimNumber() throws Exception {
        // Login waits until ConfigTask reports a communication operator, so the login screen is
        // built with the operator known.
        ChannelTestSupport.waitFor(() -> ConfigTask.getCommunicationOperator() != null);
        ChannelTestSupport.UserResult result = new ChannelTestSupport.UserResult();
        AllInSDKClient.login(result);
        KwaiLoginView login = ChannelTestSupport.waitForTop(KwaiLoginView.class);

        // the screen offers the SIM's number, masked as the carrier gives it
        TextView number = app.view(login, "phone_num");
        // Polled rather than read once, since the masked text may arrive after the screen shows;
        // 13912345678 keeps its first three and last four digits, giving 139****5678.
        ChannelTestSupport.waitFor(() -> "139****5678".equals(number.getText().toString()));
        app.view(login, "phone_quick_login_btn").performClick();

        app.authorize(ChannelTestSupport.waitForTop(KwaiH5LoginView.class));
        // Each poll calls app.deliverResults before checking; the loop ends on an account or a
        // nonzero error code, and the assert below then reports errorMsg if no account came.
        ChannelTestSupport.waitFor(() -> {
            app.deliverResults();
            return result.account != null || result.errorCode != 0;
        });
        assertNotNull(result.errorMsg, result.account);
        // The returned SDK token leads to the server's game account, whose passport must hold the
        // full SIM number.
        UserRoutes.GameAccount account = UserRoutes.accountByToken(app.server, result.account.getSdkToken());
        assertEquals(SIM, UserRoutes.passport(app.server, account.userId).phone);
        assertEquals(account.gameId, AllInSDKClient.getGameId());
    }

    @Test
    public void withoutASimTheScreenKeepsPhoneNumberEntry() throws Exception {
        ChannelTestSupport.waitFor(() -> ConfigTask.getCommunicationOperator() != null);
        // Cleared only after start ran with a number, so just the login screen shown next sees no
        // SIM number.
        AuthnHelper.setSimNumber(null);
        AllInSDKClient.login(new ChannelTestSupport.UserResult());
        KwaiLoginView login = ChannelTestSupport.waitForTop(KwaiLoginView.class);
        // The pause gives the screen time to switch to quick login if it were going to; without
        // it, the visibility checks could pass before any switch.
        ChannelTestSupport.settle(500);
        assertEquals(View.VISIBLE, app.view(login, "phone_area").getVisibility());
        assertEquals(View.GONE, app.view(login, "phone_quick_login_area").getVisibility());
    }
}
