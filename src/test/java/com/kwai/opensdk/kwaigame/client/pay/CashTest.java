/*
 * Tests the withdrawal pages. Before login, cash reports error 2004 to its listener and starts no
 * activity. After login, cash opens the withdraw page with the cash key, amount and game id as
 * query parameters, and showCash opens the list page for the same key. Each page URL is taken from
 * the started KwaiWebViewActivity intent and then fetched, to check the server serves content for
 * that key.
 */
package com.kwai.opensdk.kwaigame.client.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.kwai.common.internal.web.KwaiWebViewActivity;
import com.kwai.common.pay.AllInCashListener;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.kwaigame.client.GameStart;
import com.kwai.opensdk.kwaigame.client.GameTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.kwai.standin.FreshAppRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Cash and showCashList open the withdrawal pages for the given cash key. */
@RunWith(FreshAppRunner.class)
public class CashTest extends GameTest {
    @Before
    public void start() throws Exception {
        app = new GameStart(server);
    }

    /** What AllInCashListener got. */
    private static final class Heard implements AllInCashListener {
        final List<String> got = new CopyOnWriteArrayList<>();

        @Override
        public void onCashSuccess(String channelTradeNo) {
            got.add("success " + channelTradeNo);
        }

        @Override
        public void onCashFailure(int code, String msg) {
            got.add(code + " " + msg);
        }

        @Override
        public void onCashCancel(String channelTradeNo) {
            got.add("cancel " + channelTradeNo);
        }
    }

    @Test
    public void cashAndTheCashListOpenTheWithdrawalPagesOfTheKey() throws Exception {
        // not logged in: no page opens, and the game hears why
        Heard early = new Heard();
        // Not logged in yet: the call fails before opening anything, and the listener gets the
        // reason.
        AllInSDKClient.cash(app.activity, "red-packet-2024", 300, early);
        GameStart.waitFor(() -> !early.got.isEmpty());
        assertEquals("2004 user not login", early.got.get(0));
        // No activity was started, so the failure happened before any page was opened.
        assertNull(shadowOf(app.activity).getNextStartedActivity());

        app.login("13800138102");

        AllInSDKClient.cash(app.activity, "red-packet-2024", 300, new Heard());
        // nextStarted yields the intent of the next KwaiWebViewActivity started, carrying the page
        // URL as an extra.
        Intent withdraw = app.nextStarted(KwaiWebViewActivity.class);
        Uri page = Uri.parse(withdraw.getStringExtra(KwaiWebViewActivity.EXTRA_URL));
        assertTrue(page.toString(), page.getPath().endsWith("/cash/withdraw"));
        // The cash key travels as group_key and the amount as money, so 300 reads back as "300".
        assertEquals("red-packet-2024", page.getQueryParameter("group_key"));
        assertEquals("300", page.getQueryParameter("money"));
        // user_id carries the game id, the same value AllInSDKClient reports.
        assertEquals(AllInSDKClient.getGameId(), page.getQueryParameter("user_id"));
        assertTrue(app.get(page.toString()).contains("Cash key red-packet-2024, amount 300"));

        // showCash takes only the key, so the list page carries group_key and no amount.
        AllInSDKClient.showCash(app.activity, "red-packet-2024");
        Intent list = app.nextStarted(KwaiWebViewActivity.class);
        Uri listPage = Uri.parse(list.getStringExtra(KwaiWebViewActivity.EXTRA_URL));
        assertTrue(listPage.toString(), listPage.getPath().endsWith("/cash/list"));
        assertEquals("red-packet-2024", listPage.getQueryParameter("group_key"));
        assertTrue(app.get(listPage.toString()).contains("Withdrawals"));
    }
}
