/*
 * Runs each request interface through KwaiHttp against a MockWebServer and checks both ends. The
 * RecordedRequest shows what went out, and the await helper collects the single callback the
 * subscriber gets. setUp points the SERVER_PROPERTY system property at the local server, and
 * tearDown clears it. Requests meant for the interfaces' own hosts therefore land locally, and a
 * header names the host each one was meant for. The server answers in the order responses are
 * enqueued, so each enqueue comes just before its call.
 */
package com.kwai.common.internal.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.kwai.common.GlobalData;
import com.kwai.common.mock.login.bean.GameLoginBean;
import com.kwai.common.mock.login.request.KwaiLoginRequest;
import com.kwai.opensdk.kwaigame.client.login.requests.BlackTagPhoneQuickLoginRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * KwaiHttp turns the annotated request interfaces into real requests and their JSON answers into
 * the beans, against a local server that the allin.server setting points the SDK at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KwaiHttpTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        // Gives GlobalData the test Application before any request is built.
        GlobalData.setContext((Application) RuntimeEnvironment.getApplication());
        server = new MockWebServer();
        server.start();
        // The property is process-wide, so tearDown must clear it.
        System.setProperty(OkHttpManager.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
    }

    @After
    public void tearDown() throws Exception {
        // Cleared before shutdown, so nothing afterwards is sent to a stopped server.
        System.clearProperty(OkHttpManager.SERVER_PROPERTY);
        server.shutdown();
    }

    @Test
    public void anAnnotatedRequestGoesOutWithItsParamsAndItsJsonAnswerIsParsed() throws Exception {
        server.enqueue(new MockResponse().setBody(
                "{\"result\":1,\"game_id\":\"g-42\",\"game_token\":\"tok-1\",\"refresh_token\":\"r-1\",\"new_user\":true}"));

        // Platform and app id are path values, and the code goes in the body with its space kept.
        Outcome<GameLoginBean> outcome = await(KwaiHttp.ins().create(KwaiLoginRequest.class)
                .login("ks", "app-1", "code 9"));

        // takeRequest gives null after 5 s with no request, and the next line then fails the test.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        // the path values fill the path's slots in order; the other param is the JSON body
        assertEquals("/game/login?platform=ks&app_id=app-1", request.getPath());
        assertTrue(request.getHeader("Content-Type").startsWith("application/json"));
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        // The body holds the code alone; the path values are not repeated in it.
        assertEquals(1, body.length());
        assertEquals("code 9", body.getString("code"));
        // the default headers go along, and the host the request was meant for
        assertEquals("android", request.getHeader("os"));
        // The Host header now names the local server, so the intended host travels in this header.
        assertEquals("open.kuaishou.com", request.getHeader(OkHttpManager.HEADER_ORIGINAL_HOST));

        assertNull(outcome.error);
        assertTrue(outcome.bean.isSuccess());
        assertEquals("g-42", outcome.bean.getGame_id());
        assertEquals("tok-1", outcome.bean.getGame_token());
        assertEquals("r-1", outcome.bean.getRefresh_token());
        assertTrue(outcome.bean.isNew_user());
    }

    @Test
    public void formParamsAndCookiesGoOutAsTheAnnotationsSay() throws Exception {
        // The answer is there only so that the call completes; its fields are not checked.
        server.enqueue(new MockResponse().setBody("{\"result\":1,\"sid_st\":\"st-1\"}"));

        // the answer's parsing is the bean's own; here only the request matters, and that its
        // one callback comes
        await(KwaiHttp.ins()
                .create(BlackTagPhoneQuickLoginRequest.class)
                .blackTagPhoneQuickLogin("did-7", "app-2", "sid", 2, "carrier token"));

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/pass/gamezt/login/mobileQuick", request.getPath());
        assertEquals("id.gamesdk.example", request.getHeader(OkHttpManager.HEADER_ORIGINAL_HOST));
        assertTrue(request.getHeader("Content-Type").startsWith("application/x-www-form-urlencoded"));
        // Parsing the form body as a query decodes it, so carrier token comes back with its space.
        Uri form = Uri.parse("?" + request.getBody().readUtf8());
        assertEquals("app-2", form.getQueryParameter("appId"));
        assertEquals("sid", form.getQueryParameter("sid"));
        assertEquals("2", form.getQueryParameter("type"));
        assertEquals("carrier token", form.getQueryParameter("token"));
        // did goes out only as a cookie, never as a form field.
        assertNull(form.getQueryParameter("did"));
        // Wrapping the header in "; " and ";" lets a single contains match did=did-7 as a whole
        // cookie at any position; the header itself is the failure message.
        assertTrue(request.getHeader("Cookie"), ("; " + request.getHeader("Cookie") + ";").contains("; did=did-7;"));
    }

    @Test
    public void anErrorAnswerReachesTheCallersErrorPath() throws Exception {
        // Even though the body is valid JSON, the 500 status ends in onFailure with an
        // HttpException that carries the code.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("{\"result\":500}"));
        Outcome<GameLoginBean> failed = await(KwaiHttp.ins().create(KwaiLoginRequest.class)
                .login("ks", "app-1", "code"));

        assertNull(failed.bean);
        assertTrue(failed.error instanceof KwaiHttp.HttpException);
        assertEquals(500, ((KwaiHttp.HttpException) failed.error).code());

        // a 200 answer that is not the bean's JSON is an error too
        server.enqueue(new MockResponse().setBody("<html>maintenance</html>"));
        // The queue answers this second call with the HTML body.
        Outcome<GameLoginBean> garbled = await(KwaiHttp.ins().create(KwaiLoginRequest.class)
                .login("ks", "app-1", "code"));
        assertNull(garbled.bean);
        assertNotNull(garbled.error);
        // A parse failure on a 200 is some other exception, not HttpException.
        assertFalse(garbled.error instanceof KwaiHttp.HttpException);
    }

    /**
     * Subscribes and runs the main looper until the one callback has come.
     */
    private static <T> Outcome<T> await(KwaiHttp.KwaiHttpDescriber<T> describer) throws Exception {
        // Both callbacks count into one Outcome, so the final assertion fails when neither fires
        // or both do.
        final Outcome<T> outcome = new Outcome<>();
        describer.subscribe(new KwaiHttp.KwaiHttpSubscriber<T>() {
            @Override
            public void onResponse(T t) {
                outcome.calls++;
                outcome.bean = t;
            }

            @Override
            public void onFailure(Exception e) {
                outcome.calls++;
                outcome.error = e;
            }
        });
        // Polls for up to 10 s: each round runs the queued main-looper tasks, then sleeps 10 ms so
        // work outside the looper can go on.
        long end = System.currentTimeMillis() + 10000;
        while (outcome.calls == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle after the first callback, so a second callback queued behind it would
        // still raise calls.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("exactly one callback", 1, outcome.calls);
        return outcome;
    }

    /**
     * Filled by whichever callback runs; calls counts onResponse and onFailure together.
     */
    private static class Outcome<T> {
        int calls;
        T bean;
        Exception error;
    }
}
