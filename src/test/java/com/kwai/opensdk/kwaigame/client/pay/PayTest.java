/*
 * Tests AllInSDKClient.pay. A well-formed PayModel places an order on the server, and
 * app.passCashier walks the cashier page and returns the order's trade number. Whether the server
 * is set as paid meanwhile decides if the listener gets finish or a 3021 error. A null model and a
 * zero price are each refused with their own codes, and no order is stored. Outcome and payModel
 * are package-visible because AutoRenewalTest reuses them.
 */
package com.kwai.opensdk.kwaigame.client.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.kwai.common.pay.AllInPayListener;
import com.kwai.common.pay.model.PayModel;
import com.kwai.common.pay.model.PayResultModel;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.kwaigame.client.GameStart;
import com.kwai.opensdk.kwaigame.client.GameTest;
import com.kwai.standin.PayRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.kwai.standin.FreshAppRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Pay with a PayModel creates the order, opens the cashier, and AllInPayListener gets the
 * unpaid result (or the paid one once a test has set the stand-in paid); a PayModel that fails the
 * checks is refused.
 */
@RunWith(FreshAppRunner.class)
public class PayTest extends GameTest {
    @Before
    public void start() throws Exception {
        app = new GameStart(server);
        app.login("13800138101");
    }

    /** What AllInPayListener got, in order. */
    static final class Outcome implements AllInPayListener {
        final List<String> got = new CopyOnWriteArrayList<>();

        @Override
        public void finish(PayResultModel payResultModel) {
            got.add("finish");
        }

        @Override
        public void onError(int code, String msg) {
            got.add(code + " " + msg);
        }
    }

    /**
     * Fills every field of a complete order, so one changed argument isolates the field under
     * test. Prices are in hundredths: 600 is 6.00, and the server stores it as "600".
     */
    static PayModel payModel(int price) {
        PayModel model = new PayModel();
        model.setAppID(GameStart.APP_ID);
        model.setChannel(AllInSDKClient.getChannel());
        model.setRoleId("r1");
        model.setRoleName("hero");
        model.setRoleLevel("12");
        model.setServerId("s1");
        model.setServerName("server one");
        model.setProductId("gem60");
        model.setProductName("60 gems");
        model.setProductDesc("a bag of 60 gems");
        model.setPrice(price);
        model.setCoinName("CNY");
        model.setPayNotifyUrl("https://game.example/notify");
        model.setUserIp("127.0.0.1");
        model.setExtension("order-ext-1");
        model.setSign("sig");
        return model;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Map<String, String>> orders() {
        Object orders = app.server.state.get(PayRoutes.ORDERS);
        return orders == null ? java.util.Collections.<String, Map<String, String>>emptyMap()
                : (Map<String, Map<String, String>>) orders;
    }

    /**
     * Pays 6.00 and goes through the cashier page without paying there; paidMeanwhile plays the
     * billing service confirming the payment. Returns the listener's outcome.
     */
    private Outcome payThroughTheCashier(boolean paidMeanwhile) throws Exception {
        Outcome outcome = new Outcome();
        AllInSDKClient.pay(payModel(600), outcome);
        // passCashier returns the trade number of the order the cashier page showed; the flag sets
        // whether the server reports it paid.
        String tradeNo = app.passCashier(paidMeanwhile);

        // the order was placed on the server, and its cashier page was opened
        assertEquals(1, orders().size());
        Map<String, String> order = orders().get(tradeNo);
        assertEquals("600", order.get("money"));
        assertEquals("gem60", order.get("product_id"));
        assertEquals(AllInSDKClient.getGameId(), order.get("game_id"));
        // The server records the order under the wechat provider.
        assertEquals("wechat", order.get("provider"));
        assertTrue(app.lastCashierPage, app.lastCashierPage.contains(tradeNo) && app.lastCashierPage.contains("60 gems"));

        GameStart.waitFor(() -> !outcome.got.isEmpty());
        // A short pause after the first callback lets any late second callback arrive, so size
        // checks catch duplicates.
        GameStart.settle(300);
        return outcome;
    }

    @Test
    public void anUnpaidOrderEndsInAnError() throws Exception {
        Outcome outcome = payThroughTheCashier(false);
        assertEquals(outcome.got.toString(), 1, outcome.got.size());
        assertFalse(outcome.got.toString(), outcome.got.contains("finish"));
        // Unpaid gives exactly one report, an error with code 3021, and never finish.
        assertTrue(outcome.got.get(0), outcome.got.get(0).startsWith("3021 "));
    }

    @Test
    public void anOrderThePayServiceConfirmsFinishes() throws Exception {
        Outcome outcome = payThroughTheCashier(true);
        assertEquals(java.util.Collections.singletonList("finish"), outcome.got);
    }

    @Test
    public void aPayModelFailingTheChecksIsRefused() throws Exception {
        Outcome none = new Outcome();
        // A null model is refused at once with code 1004.
        AllInSDKClient.pay(null, none);
        GameStart.waitFor(() -> !none.got.isEmpty());
        assertEquals("1004 This method does not support", none.got.get(0));

        // no price: the order's fields are checked, and the server refuses it too
        Outcome free = new Outcome();
        // A zero price is refused with code 3004, with the money field named in the message.
        AllInSDKClient.pay(payModel(0), free);
        GameStart.waitFor(() -> !free.got.isEmpty());
        assertTrue(free.got.get(0), free.got.get(0).startsWith("3004 ") && free.got.get(0).contains("money"));
        // After the pause no order is stored, so the refused model never reached order creation.
        GameStart.settle(500);
        assertTrue(orders().isEmpty());
        assertFalse(free.got.contains("finish"));
    }
}
