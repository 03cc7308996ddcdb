/*
 * Tests PayManager, the standalone pay path that signs the order with a private key the game
 * supplies. Each test generates a new RSA key pair, passes the private half as Base64 and keeps
 * the public half to verify the order's sign field. signedText rebuilds the signed string from the
 * stored order, so a change in the client's field set or ordering breaks the check. The tests
 * cover refusal before login, a signed order that ends unpaid with code 3021, and a private key
 * that cannot be parsed.
 */
package com.kwai.opensdk.kwaigame.standalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.kwai.common.pay.model.PayResultModel;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.kwaigame.client.GameStart;
import com.kwai.opensdk.kwaigame.client.GameTest;
import com.kwai.standin.PayRoutes;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.kwai.standin.FreshAppRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The standalone pay path creates its signed order and reports unpaid the same way. */
@RunWith(FreshAppRunner.class)
public class StandalonePayTest extends GameTest {
    /**
     * A new pair each test, so a signature can only verify if it was made with the key just passed
     * in.
     */
    private KeyPair keys;

    @Before
    public void start() throws Exception {
        app = new GameStart(server);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key keeps generation fast.
        generator.initialize(1024);
        keys = generator.generateKeyPair();
    }

    /**
     * Implements the standalone package's PayListener, not AllInPayListener, and records callbacks
     * in arrival order.
     */
    private static final class Heard implements PayListener {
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
     * The user id and the extension entry do not become order fields of their own; they end up in
     * the order's extension JSON as game_user_id and campaign.
     */
    private static PayInfo payInfo() {
        return new PayInfo().setUserId("u-88").setRoleId("r9").setRoleName("mage").setRoleLevel("30")
                .setServerId("s2").setServerName("server two").setProductId("vip30").setProductName("30-day pass")
                .setProductDesc("thirty days of perks").setPrice(3000).setCoinName("CNY")
                .putExtensions("campaign", "spring");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Map<String, String>> orders() {
        Object orders = app.server.state.get(PayRoutes.ORDERS);
        return orders == null ? Collections.<String, Map<String, String>>emptyMap() : (Map<String, Map<String, String>>) orders;
    }

    /** The signed text of an order: its non-empty fields (all but sign) as sorted key=value pairs. */
    private static String signedText(Map<String, String> order) {
        String[] fields = {"app_id", "channel_id", "role_id", "role_name", "role_level", "server_id",
                "server_name", "product_id", "product_name", "product_desc", "money", "currency_type",
                "notify_url", "user_ip", "extension", "game_id"};
        List<String> pairs = new ArrayList<>();
        for (String field : fields) {
            String value = order.get(field);
            if (value != null && !value.isEmpty()) {
                pairs.add(field + "=" + value);
            }
        }
        Collections.sort(pairs);
        return String.join("&", pairs);
    }

    @Test
    public void theStandalonePayPlacesASignedOrderAndReportsUnpaid() throws Exception {
        // getEncoded on a JCA RSA private key gives its PKCS#8 bytes, which are Base64-encoded
        // here as the key PayManager expects.
        String privateKey = Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded());
        Heard heard = new Heard();

        // not logged in: refused before any order
        PayManager.pay(privateKey, payInfo(), heard);
        GameStart.waitFor(() -> !heard.got.isEmpty());
        // Before login the call fails with 2004 and no order is placed.
        assertEquals("2004 pay fail with not login", heard.got.get(0));
        assertTrue(orders().isEmpty());
        // Cleared so the assertions after login see only the second call's callbacks.
        heard.got.clear();

        app.login("13800138103");
        PayManager.pay(privateKey, payInfo(), heard);
        String tradeNo = app.passCashier(false);

        Map<String, String> order = orders().get(tradeNo);
        assertEquals("3000", order.get("money"));
        assertEquals("vip30", order.get("product_id"));
        assertEquals(AllInSDKClient.getGameId(), order.get("game_id"));
        // The extension is stored as JSON text, holding the user id from PayInfo and the extra
        // campaign entry.
        JSONObject extension = new JSONObject(order.get("extension"));
        assertEquals("u-88", extension.getString("game_user_id"));
        assertEquals("spring", extension.getString("campaign"));
        // the order carries the game's signature over its fields
        Signature verify = Signature.getInstance("SHA512WithRSA");
        verify.initVerify(keys.getPublic());
        verify.update(signedText(order).getBytes("UTF-8"));
        assertTrue(verify.verify(Base64.getDecoder().decode(order.get("sign"))));

        GameStart.waitFor(() -> !heard.got.isEmpty());
        GameStart.settle(300);
        assertEquals(1, heard.got.size());
        assertTrue(heard.got.get(0), heard.got.get(0).startsWith("3021 "));
    }

    @Test
    public void aPrivateKeyThatIsNoKeyIsReportedToTheListener() throws Exception {
        app.login("13800138104");
        Heard heard = new Heard();
        // A string that is no Base64 key makes the call fail with code 3021 and "invalid
        // privatekey", the same code an unpaid order gives.
        PayManager.pay("not-a-key", payInfo(), heard);
        GameStart.waitFor(() -> !heard.got.isEmpty());
        assertTrue(heard.got.get(0), heard.got.get(0).startsWith("3021 ") && heard.got.get(0).contains("invalid privatekey"));
    }
}
