package com.kwai.opensdk.kwaigame.client.certification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.kwai.common.antiaddict.KwaiAntiAddictionDispatcher;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.kwaigame.client.GameStart;
import com.kwai.opensdk.kwaigame.client.GameTest;
import com.kwai.opensdk.kwaigame.client.certification.antiaddiction.AntiAddictionFrameView;
import com.kwai.opensdk.kwaigame.client.certification.antiaddiction.AntiAddictionView;
import com.kwai.standin.RealNameRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.kwai.standin.FreshAppRunner;

/**
 * A minor's play time, counted by GamingTimer's heartbeat, ends in the anti-addiction
 * view when the server says time is up.
 */
@RunWith(FreshAppRunner.class)
public class PlayTimeLimitTest extends GameTest {
    private final RealNameSupport.Delegate delegate = new RealNameSupport.Delegate();

    @Before
    public void start() throws Exception {
        // a short day for the test: three seconds of play for a minor, a heartbeat every 400 ms
        server.state.put(RealNameRoutes.PLAY_LIMIT_MINOR, 3L);
        server.state.put(RealNameRoutes.HEARTBEAT_INTERVAL, 400L);
        app = new GameStart(server);
        KwaiAntiAddictionDispatcher.getIns().registerAntiAddictDelegate(delegate);
        app.login("13800138203");
        RealNameSupport.Heard heard = new RealNameSupport.Heard();
        AllInSDKClient.realNameRegister(heard);
        UserCertificationView screen = GameStart.waitFor(RealNameSupport::certificationScreen);
        RealNameSupport.submit(app, screen, "王小明", GameStart.idNumberOfAge(12));
        GameStart.waitFor(() -> heard.got.contains("success"));
    }

    @Test
    public void aMinorsTimeEndsInTheAntiAddictionView() throws Exception {
        int beats = RealNameSupport.requests(app, "/game/user-status");
        // play goes on; the heartbeats count it until the server says time is up
        long end = System.currentTimeMillis() + 15000;
        while ((delegate.last() == null || delegate.last().isNormal()) && System.currentTimeMillis() < end) {
            GameStart.pass(200);
        }
        assertTrue("more heartbeats", RealNameSupport.requests(app, "/game/user-status") > beats + 2);
        assertEquals(0, delegate.last().getGameTimeLeft());

        AntiAddictionFrameView view = GameStart.waitFor(() -> {
            AntiAddictionFrameView top = RealNameSupport.antiAddictionView();
            return top != null && ((TextView) app.view(top.getView(), "tv_dialog_message")).getText().toString()
                    .equals(delegate.last().getMessage()) ? top : null;
        });
        assertTrue(view instanceof AntiAddictionView);
        // time is up: the tip can't be closed, and its button logs the player out
        assertEquals(View.GONE, app.view(view.getView(), "close_btn").getVisibility());
        app.view(view.getView(), "tv_dialog_ok").performClick();
        GameStart.waitFor(() -> delegate.forcedLogouts == 1);
    }
}
