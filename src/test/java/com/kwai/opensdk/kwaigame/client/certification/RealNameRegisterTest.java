package com.kwai.opensdk.kwaigame.client.certification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.kwaigame.client.GameStart;
import com.kwai.opensdk.kwaigame.client.GameTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.kwai.standin.FreshAppRunner;

/**
 * realNameRegister opens the verification screen; a name and a valid ID number verify the
 * player and AllInRealNameListener gets the result; mistakes the screen checks for are caught
 * there, and a malformed ID number is refused by the server.
 */
@RunWith(FreshAppRunner.class)
public class RealNameRegisterTest extends GameTest {
    private static final String VERIFY = "/game/certificate/verify";

    @Before
    public void start() throws Exception {
        app = new GameStart(server);
        app.login("13800138201");
    }

    @Test
    public void aNameAndAValidIdNumberVerifyThePlayer() throws Exception {
        RealNameSupport.Heard heard = new RealNameSupport.Heard();
        AllInSDKClient.realNameRegister(heard);
        UserCertificationView screen = GameStart.waitFor(RealNameSupport::certificationScreen);
        TextView submit = app.view(screen.getView(), "phone_quick_login_btn");

        // an empty name: the screen keeps submit off, and a tap is caught there
        RealNameSupport.submit(app, screen, "", GameStart.idNumberOfAge(30));
        assertFalse(submit.isEnabled());
        GameStart.waitForToast("请填写姓名和身份证号码");
        // a name that is not Chinese characters is caught there too
        RealNameSupport.submit(app, screen, "Zhang San", GameStart.idNumberOfAge(30));
        assertTrue(submit.isEnabled());
        GameStart.waitForToast("姓名只能填写汉字");
        assertEquals(0, RealNameSupport.requests(app, VERIFY));

        // a malformed ID number (wrong check digit) goes to the server, which refuses it
        String good = GameStart.idNumberOfAge(30);
        String badCheckDigit = good.substring(0, 17) + (good.charAt(17) == '1' ? '2' : '1');
        RealNameSupport.submit(app, screen, "张三", badCheckDigit);
        GameStart.waitFor(() -> RealNameSupport.requests(app, VERIFY) == 1);
        GameStart.settle(500);
        assertFalse(heard.got.contains("success"));
        assertNull(app.server.state.get("realname." + AllInSDKClient.getGameId()));
        assertNotNull(RealNameSupport.certificationScreen());

        // the right number verifies the player, and the game hears of it
        RealNameSupport.submit(app, screen, "张三", good);
        GameStart.waitFor(() -> heard.got.contains("success"));
        assertNotNull(app.server.state.get("realname." + AllInSDKClient.getGameId()));
        GameStart.waitFor(() -> RealNameSupport.certificationScreen() == null);
    }
}
