/*
 * Checks live-token lookup for a logged-in player. The test asks LiveTokenManger for an anchor
 * token and a viewer token with the game's id and token. It compares the user fields in each reply
 * with the player's passport on the server, and then sends a changed token, which must be refused
 * as an expired login.
 */
package com.kwai.opensdk.kwaigame.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.kwai.common.live.LiveInfo;
import com.kwai.common.live.LiveTokenManger;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.standin.ClientRoutes;
import com.kwai.standin.FreshAppRunner;
import com.kwai.standin.UserRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The anchor and the viewer get their live tokens for the game login; a wrong game token is refused. */
@RunWith(FreshAppRunner.class)
public class LiveTokenTest extends GameTest {
    @Before
    public void start() throws Exception {
        app = new GameStart(server);
        // Each test starts logged in with this phone number, which gives AllInSDKClient the game
        // id and token used below.
        app.login("13800138501");
    }

    @Test
    public void anchorAndViewerGetTheirTokensAndAWrongTokenIsRefused() throws Exception {
        String gameId = AllInSDKClient.getGameId();
        String token = AllInSDKClient.getGameToken();
        // The expected user is found on the server side: first the account that owns the game
        // token, then that account's passport.
        UserRoutes.Passport player = UserRoutes.passport(server, UserRoutes.accountByToken(server, token).userId);
        LiveTokenManger live = LiveTokenManger.getInstance();

        // The last argument picks the role: true for the anchor, false for the viewer.
        LiveInfo anchor = live.getLiveToken(app.activity, GameStart.APP_ID, gameId, token, true);
        LiveInfo viewer = live.getLiveToken(app.activity, GameStart.APP_ID, gameId, token, false);
        for (LiveInfo info : new LiveInfo[]{anchor, viewer}) {
            // A result code of 1 is expected for success, and the error message is shown if it
            // fails.
            assertEquals(info.getErrorMsg(), 1, info.getResultCode());
            assertEquals(player.userId, info.getUserId());
            assertEquals(player.name, info.getUserName());
            assertTrue(info.getServiceToken().length() > 0 && info.getSsecurity().length() > 0);
        }
        assertNotEquals(anchor.getServiceToken(), viewer.getServiceToken());

        // Appending "x" makes a token the server does not know, and it is answered with
        // CODE_LOGIN_EXPIRED.
        LiveInfo wrong = live.getLiveToken(app.activity, GameStart.APP_ID, gameId, token + "x", true);
        assertEquals(ClientRoutes.CODE_LOGIN_EXPIRED, wrong.getResultCode());
    }
}
