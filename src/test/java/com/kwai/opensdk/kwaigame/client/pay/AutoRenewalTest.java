/*
 * Tests the auto-renewal flow. Before login, renewal reports its error through the pay listener an
 * earlier pay call registered. After login, renewal and renewalWithUI each make the server create
 * an agreement and open its signing page in KwaiWebViewActivity. signingPageOpened reads that
 * page's URL, fetches the page, and looks the agreement up in the server's state so its stored
 * fields can be compared with the RenewalModel sent.
 */
package com.kwai.opensdk.kwaigame.client.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;

import com.kwai.common.internal.web.KwaiWebViewActivity;
import com.kwai.common.renewal.RenewalModel;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.autorenewal.AutoRenewalApi;
import com.kwai.opensdk.kwaigame.client.GameStart;
import com.kwai.opensdk.kwaigame.client.GameTest;
import com.kwai.standin.ClientRoutes;
import com.kwai.standin.FreshAppRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Map;

/**
 * After login, renewal (and renewalWithUI, with the provider the player picks) opens the
 * signing page of an agreement the stand-in made for the player; before login the pay listener
 * hears the error.
 */
@RunWith(FreshAppRunner.class)
public class AutoRenewalTest extends GameTest {
    @Before
    public void start() throws Exception {
        app = new GameStart(server);
    }

    /**
     * Builds a one-month VIP product priced 3000 for the given provider. The server stores these
     * as strings, so the agreement later reads "vip_month", "3000" and the provider digit.
     */
    static RenewalModel vipMonth(int provider) {
        RenewalModel model = new RenewalModel();
        model.setProductId("vip_month");
        model.setProductName("VIP");
        model.setProductDesc("a month of VIP");
        model.setProvider(provider);
        model.setPeriodUnit(RenewalModel.PERIOD_UNIT_MONTH);
        model.setPeriodCycle(1);
        model.setPrice(3000);
        return model;
    }

    /** The agreement whose signing page the app opened next, after its page was read. */
    @SuppressWarnings("unchecked")
    private Map<String, String> signingPageOpened() throws Exception {
        // Takes the intent of the next web activity started and reads the page URL, whose
        // agreement_no query parameter names the agreement.
        String page = app.nextStarted(KwaiWebViewActivity.class).getStringExtra(KwaiWebViewActivity.EXTRA_URL);
        String agreementNo = Uri.parse(page).getQueryParameter("agreement_no");
        // Fetching the page confirms it really shows this agreement, not just a URL that names it.
        assertTrue(app.get(page).contains(agreementNo));
        // Agreements are stored by number under ClientRoutes.AGREEMENTS, each as a map of string
        // fields.
        return ((Map<String, Map<String, String>>) server.state.get(ClientRoutes.AGREEMENTS)).get(agreementNo);
    }

    @Test
    public void renewalOpensTheSigningPageOfTheAgreementMadeForThePlayer() throws Exception {
        PayTest.Outcome outcome = new PayTest.Outcome();
        // renewal takes no listener, so this pay call supplies the listener its error goes to. The
        // pay call's own error is waited for first so the renewal's entry can be told apart.
        AllInSDKClient.pay(PayTest.payModel(600), outcome);
        GameStart.waitFor(() -> !outcome.got.isEmpty());
        AutoRenewalApi.getInstance().renewal(app.activity, vipMonth(1));
        GameStart.waitFor(() -> outcome.got.contains("-1 login not yet"));

        app.login("13800138401");
        // After login the same call must create an unsigned agreement for this game and open its
        // page instead of failing.
        AutoRenewalApi.getInstance().renewal(app.activity, vipMonth(1));
        Map<String, String> agreement = signingPageOpened();
        assertEquals(AllInSDKClient.getGameId(), agreement.get("game_id"));
        assertEquals(Arrays.asList("vip_month", "3000", "1", "unsigned"), Arrays.asList(agreement.get("product_id"),
                agreement.get("price"), agreement.get("provider"), agreement.get("status")));

        // the player picks WeChat
        AutoRenewalApi.getInstance().renewalWithUI(app.activity, vipMonth(1));
        // The provider picker is the most recent AlertDialog, found through the Robolectric
        // shadow.
        AlertDialog picker = GameStart.waitFor(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        ShadowAlertDialog choice = shadowOf(picker);
        // Clicks the item whose label matches. The model still says provider 1, so the stored
        // provider of 2 shows that the pick overrides the model.
        choice.clickOnItem(Arrays.asList(choice.getItems()).indexOf("微信"));
        agreement = signingPageOpened();
        assertEquals(AllInSDKClient.getGameId(), agreement.get("game_id"));
        assertEquals("2", agreement.get("provider"));
    }
}
