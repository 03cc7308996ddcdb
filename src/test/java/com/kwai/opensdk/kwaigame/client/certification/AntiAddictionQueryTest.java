/*
 * Tests what the game learns about a player's verification state and play time. The recording
 * delegate is registered before login, so every play-time update from login onward lands in its
 * list. The query helper turns the asynchronous queryAntiAddiction callback into the string the
 * listener recorded. One test compares the state and time left before and after the player
 * verifies as an adult. The other checks that a query the server refuses leaves the adult flag
 * stored in preferences untouched.
 */
package com.kwai.opensdk.kwaigame.client.certification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.kwai.common.antiaddict.AddictionInfo;
import com.kwai.common.antiaddict.KwaiAntiAddictionDispatcher;
import com.kwai.common.utils.PreferenceUtil;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.kwaigame.client.GameStart;
import com.kwai.opensdk.kwaigame.client.GameTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.kwai.standin.FreshAppRunner;

/**
 * queryAntiAddiction gives the player's verification state; getAddictionInfo and the
 * play-time updates the game gets give the remaining play time.
 */
@RunWith(FreshAppRunner.class)
public class AntiAddictionQueryTest extends GameTest {
    /**
     * Kept for the whole test so that last() always gives the most recent update the SDK pushed.
     */
    private final RealNameSupport.Delegate delegate = new RealNameSupport.Delegate();

    @Before
    public void start() throws Exception {
        app = new GameStart(server);
        // Registered before login, so the update that login triggers is not missed.
        KwaiAntiAddictionDispatcher.getIns().registerAntiAddictDelegate(delegate);
        app.login("13800138202");
    }

    /**
     * Returns the first entry the listener got, in the "query <json>" form that Heard records.
     * Each call uses a fresh Heard, so earlier results never leak in.
     */
    private String query() throws Exception {
        RealNameSupport.Heard heard = new RealNameSupport.Heard();
        AllInSDKClient.queryAntiAddiction(heard);
        GameStart.waitFor(() -> !heard.got.isEmpty());
        return heard.got.get(0);
    }

    @Test
    public void theQueryAndTheUpdatesGiveTheStateAndTheTimeLeft() throws Exception {
        // not verified yet: counted as a minor, with the visitor's hour of play left
        assertEquals("query {\"status\":\"1\"}", query());
        // waitFor returns the delegate's latest update once there is one.
        AddictionInfo first = GameStart.waitFor(delegate::last);
        assertTrue(first.isNormal());
        // Before verification the player is limited to 60 units of play, and getAddictionInfo
        // reports the same figure as the pushed update.
        assertEquals(60, first.getGameTimeLeft());
        AddictionInfo atLogin = AllInSDKClient.getAddictionInfo();
        assertTrue(atLogin.isNormal());
        assertEquals(60, atLogin.getGameTimeLeft());

        // verified as an adult: the query says so, and the time is no longer limited
        RealNameSupport.Heard heard = new RealNameSupport.Heard();
        AllInSDKClient.realNameRegister(heard);
        UserCertificationView screen = GameStart.waitFor(RealNameSupport::certificationScreen);
        // idNumberOfAge(25) builds an ID number for a 25-year-old, so the server verifies the
        // player as an adult.
        RealNameSupport.submit(app, screen, "李四", GameStart.idNumberOfAge(25));
        GameStart.waitFor(() -> heard.got.contains("success"));
        assertEquals("query {\"status\":\"2\"}", query());
        // After adult verification the time left turns negative. The test waits for that rather
        // than a fixed value, and both the normal and remind flags must then hold.
        GameStart.waitFor(() -> delegate.last().getGameTimeLeft() < 0);
        assertTrue(delegate.last().isNormal() && delegate.last().isRemindNormal());
    }

    @Test
    public void aFailedQueryKeepsTheStoredAdultStatus() throws Exception {
        RealNameSupport.Heard heard = new RealNameSupport.Heard();
        AllInSDKClient.realNameRegister(heard);
        UserCertificationView screen = GameStart.waitFor(RealNameSupport::certificationScreen);
        RealNameSupport.submit(app, screen, "李四", GameStart.idNumberOfAge(25));
        GameStart.waitFor(() -> heard.got.contains("success"));
        Context context = CertificationGlobalData.getContext();
        String gameId = AllInSDKClient.getGameId();
        // Waits for the adult flag to be stored. The flag is keyed by context, game id and
        // channel, and it must be there before the failing query for the assertion below to mean
        // anything.
        GameStart.waitFor(() -> PreferenceUtil.isAdults(context, gameId, CertificationGlobalData.sChannelName));

        // a query the server answers with an error (the token no longer works)
        CertificationManager.queryUserCertification(context, GameStart.APP_ID, gameId, "expired-token");
        // The flag read after the refused query is the same one stored above, so the error did not
        // clear it.
        assertTrue(PreferenceUtil.isAdults(context, gameId, CertificationGlobalData.sChannelName));
    }
}
