package com.kwai.opensdk.kwaigame.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.kwai.opensdk.AllInSchemeClient;
import com.kwai.opensdk.HandlerRouteActivity;
import com.kwai.opensdk.ResultCallback;
import com.kwai.opensdk.kwaigame.client.listener.KwaiGameSchemeListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.kwai.standin.FreshAppRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A scheme link handed to HandlerRouteActivity reaches both scheme clients' listeners. */
@RunWith(FreshAppRunner.class)
public class SchemeLinkTest extends GameTest {
    @Before
    public void start() throws Exception {
        app = new GameStart(server);
        // Both clients get the same prefix, so one link can be checked against both parsers.
        AllInSchemeClient.init(Collections.singletonList("ywfxgame://event"));
        KwaiGameSchemeClient.init(Collections.singletonList("ywfxgame://event"));
    }

    /** What a listener heard: params, path and scheme://host. */
    private static final class Heard implements ResultCallback, KwaiGameSchemeListener {
        /**
         * These fields stay null until onResult runs, and the other-host test relies on that to
         * show no callback came.
         */
        Map<String, String> params;
        String path;
        String schemeHost;

        @Override
        public void onResult(Map<String, String> params, String path, String schemeHost) {
            // The map is copied so later checks read what was delivered at callback time.
            this.params = new HashMap<>(params);
            this.path = path;
            this.schemeHost = schemeHost;
        }
    }

    /**
     * Builds and sets up the route activity with a VIEW intent for the link. It asserts that the
     * activity finishes at once, then returns that activity's intent for the parsers.
     */
    private Intent route(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // the link opens the SDK's route activity, which hands it on and closes
        HandlerRouteActivity route = Robolectric.buildActivity(HandlerRouteActivity.class, intent).setup().get();
        assertTrue(route.isFinishing());
        return route.getIntent();
    }

    @Test
    public void aRegisteredLinkReachesBothListenersWithItsParameters() {
        // The query holds code=SPRING24, count twice (3 and 4), and "=x", which has no name. The
        // expected map is {code=SPRING24, count=3}, size 2.
        Intent delivered = route("ywfxgame://event/gift?code=SPRING24&count=3&count=4&=x");

        Heard allIn = new Heard();
        AllInSchemeClient.parseScheme(delivered, allIn);
        Heard kwaiGame = new Heard();
        KwaiGameSchemeClient.parseScheme(delivered, kwaiGame);

        for (Heard heard : new Heard[]{allIn, kwaiGame}) {
            assertEquals("ywfxgame://event", heard.schemeHost);
            // Only the ending of the path is checked, so whatever comes before "/gift" is not part
            // of the expectation.
            assertTrue(heard.path, heard.path.endsWith("/gift"));
            assertEquals("SPRING24", heard.params.get("code"));
            // the first value of a repeated name; a nameless value is dropped
            assertEquals("3", heard.params.get("count"));
            assertEquals(2, heard.params.size());
        }
    }

    @Test
    public void aLinkOfAnotherHostReachesNoListener() {
        Intent delivered = route("ywfxgame://other/gift?code=X");
        Heard allIn = new Heard();
        AllInSchemeClient.parseScheme(delivered, allIn);
        Heard kwaiGame = new Heard();
        KwaiGameSchemeClient.parseScheme(delivered, kwaiGame);
        assertNull(allIn.schemeHost);
        assertNull(kwaiGame.schemeHost);
    }
}
