/*
 * Sets the SERVER_PROPERTY system property to a MockWebServer and sends requests by four routes in
 * turn. Each recorded request is then read to see that only scheme, host and port changed and the
 * original host went along in a header. Each enqueue sits right before its own call, because the
 * server answers in queue order. The second test calls rewriteUrl directly, first with the
 * property unset and then with it set.
 */
package com.kwai.common.internal.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.kwai.common.GlobalData;
import com.kwai.common.user.User;
import com.kwai.common.user.UserInfoManager;
import com.kwai.common.utils.DataUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * With allin.server set, every SDK request (OkHttpManager's clients, clients built elsewhere with
 * applyServerSetting, and KwaiNetwork's plain connections) goes to that server, path and query
 * kept; without it the URLs stay as they are.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerSettingTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        GlobalData.setContext((Application) RuntimeEnvironment.getApplication());
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        // Cleared after each test; the second test asserts at its start that the property is
        // unset.
        System.clearProperty(OkHttpManager.SERVER_PROPERTY);
        server.shutdown();
    }

    @Test
    public void theSdkRequestsGoToTheServerTheSettingNames() throws Exception {
        System.setProperty(OkHttpManager.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());

        // the SDK's own client: the user info query of UserInfoManager
        server.enqueue(new MockResponse().setBody(
                "{\"result\":1,\"game_id\":\"g-1\",\"uid\":7,\"user_name\":\"Ann\",\"adult\":true}"));
        User user = UserInfoManager.queryUserInfo("g-1", "tok");
        RecordedRequest query = server.takeRequest(5, TimeUnit.SECONDS);
        // The query is built from the config's app id and the two arguments, in that order.
        assertEquals("/game/user_info?app_id=" + DataUtil.getAppId() + "&game_id=g-1&game_token=tok", query.getPath());
        assertEquals("open.kuaishou.com", query.getHeader(OkHttpManager.HEADER_ORIGINAL_HOST));
        assertEquals("g-1", user.gameId);
        assertEquals(7, user.uid);
        assertEquals("Ann", user.userName);

        // a client another part builds, and the cookies of getOkHttpClient
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The setting is applied to a builder made outside OkHttpManager, so the order query
        // below, meant for another host, still ends at the local server.
        OkHttpManager.applyServerSetting(builder);
        server.enqueue(new MockResponse().setBody("ok"));
        Response response = builder.build().newCall(new Request.Builder()
                .url("https://allin.kuaishoupay.com/api/order/query?trans=1").build()).execute();
        assertEquals("ok", response.body().string());
        RecordedRequest order = server.takeRequest(5, TimeUnit.SECONDS);
        // Path and query survive the rewrite unchanged.
        assertEquals("/api/order/query?trans=1", order.getPath());
        assertEquals("allin.kuaishoupay.com", order.getHeader(OkHttpManager.HEADER_ORIGINAL_HOST));

        server.enqueue(new MockResponse().setBody("ok"));
        // The map given to getOkHttpClient goes out both as a cookie and as a header of the same
        // name, as the next asserts show.
        OkHttpManager.getOkHttpClient(Collections.singletonMap("game_id", "g-1"))
                .newCall(OkHttpManager.getDefaultRequestBuild().url("https://open.kuaishou.com/game/relation/openid").build())
                .execute().close();
        RecordedRequest withCookie = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/game/relation/openid", withCookie.getPath());
        // A single-entry map yields exactly game_id=g-1.
        assertEquals("game_id=g-1", withCookie.getHeader("Cookie"));
        assertEquals("g-1", withCookie.getHeader("game_id"));

        // KwaiNetwork's plain connections
        server.enqueue(new MockResponse().setBody("{\"result\":1}"));
        // The plain connection returns the response body as text.
        assertEquals("{\"result\":1}", KwaiNetwork.get("https://open.kuaishou.com/game/options?app_id=a", null, null));
        assertEquals("/game/options?app_id=a", server.takeRequest(5, TimeUnit.SECONDS).getPath());
    }

    @Test
    public void withoutTheSettingUrlsStayAsTheyAre() {
        // Guards the first expectation against a property left set elsewhere.
        assertNull(System.getProperty(OkHttpManager.SERVER_PROPERTY));
        String url = "https://open.kuaishou.com/game/login?platform=ks";
        // With no property set, rewriteUrl returns the URL as given.
        assertEquals(url, OkHttpManager.rewriteUrl(url));

        System.setProperty(OkHttpManager.SERVER_PROPERTY, "http://127.0.0.1:8123");
        // Only scheme, host and port are replaced; the path /game/login and the query platform=ks
        // stay.
        assertEquals("http://127.0.0.1:8123/game/login?platform=ks", OkHttpManager.rewriteUrl(url));
    }
}
