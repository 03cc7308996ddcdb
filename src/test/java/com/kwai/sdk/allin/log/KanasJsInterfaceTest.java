package com.kwai.sdk.allin.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.kuaishou.protobuf.client.event.nano.ClientEvent;
import com.kuaishou.protobuf.log.nano.ClientLog;
import com.kwai.kanas.Kanas;
import com.kwai.kanas.KanasJsInterface;
import com.kwai.standin.LogRoutes;
import com.kwai.standin.StandInServer;
import com.ralvelio.ywfx.kuaishou.andriod.MainActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.kwai.standin.FreshAppRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A web page logs its page and elements as JSON through the Kanas JS bridge;
 * malformed JSON is refused.
 */
@RunWith(FreshAppRunner.class)
public class KanasJsInterfaceTest {
    /**
     * Static because it must exist before the Application starts; both tests share it, and clear()
     * resets its records per test.
     */
    private static StandInServer server;
    private WebView webView;
    private KanasJsInterface bridge;

    /** The Application starts before each test, so the server must be known before that. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = LogTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        LogTestSupport.stopServer(server);
    }

    @Before
    public void setUp() throws Exception {
        LogTestSupport.clear(server);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The WebView is built on the activity as its context; shadowOf(webView) later reads the
        // last URL the bridge loaded into it.
        webView = new WebView(activity);
        bridge = new KanasJsInterface(webView);
    }


    @Test
    public void aWebPageLogsItsPageAndElement() throws Exception {
        bridge.setCurrentPage("{\"page\":\"H5_SHOP\",\"status\":1,\"pageParams\":{\"tab\":\"gems\"},"
                + "\"callback\":\"onPageLogged\"}");
        // A result of 1 means the call was accepted; the callback name comes from the JSON's
        // callback field.
        assertEquals("javascript:onPageLogged({\"result\":1})", shadowOf(webView).getLastLoadedUrl());
        bridge.showElement("{\"action\":\"BUY_GEMS\",\"elementParams\":{\"count\":60},\"callback\":\"onShown\"}");
        assertEquals("javascript:onShown({\"result\":1})", shadowOf(webView).getLastLoadedUrl());
        // flush().get() blocks until Kanas has sent its queued events, so the server's list is
        // complete before it is searched.
        Kanas.get().flush().get();

        ClientLog.ReportEvent page = find("H5_SHOP", ClientEvent.ShowEvent.Type.PAGE);
        assertNotNull(page);
        assertEquals(ClientEvent.UrlPackage.PageType.H5, page.eventPackage.showEvent.urlPackage.pageType);
        // pageParams is kept as its JSON text in the URL package's params.
        assertEquals("{\"tab\":\"gems\"}", page.eventPackage.showEvent.urlPackage.params);
        ClientLog.ReportEvent element = find("H5_SHOP", ClientEvent.ShowEvent.Type.ELEMENT);
        assertNotNull(element);
        assertEquals("BUY_GEMS", element.eventPackage.showEvent.elementPackage.action);
        // The element is found under page H5_SHOP, so it must carry the page set before it.
        assertEquals("{\"count\":60}", element.eventPackage.showEvent.elementPackage.params);
    }

    @Test
    public void malformedJsonIsRefused() throws Exception {
        // valid JSON of the wrong shape: the page is told why
        bridge.setCurrentPage("{\"page\":\"H5_BAD\",\"status\":\"not a number\",\"callback\":\"onPageLogged\"}");
        String answer = shadowOf(webView).getLastLoadedUrl();
        // A non-numeric status gives result 412 with an error_msg; only the prefix is checked,
        // which leaves the message's wording free.
        assertTrue(answer, answer.startsWith("javascript:onPageLogged({\"result\":412,\"error_msg\":"));
        // a page with no name
        bridge.setCurrentPage("{\"status\":1,\"callback\":\"onNoName\"}");
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:onNoName({\"result\":412"));
        // not JSON at all: there is not even a callback to answer; it is refused without a throw
        bridge.showElement("{action: BUY");
        // Flushing first gives the absence checks meaning: anything the bridge had accepted would
        // have reached the server by now.
        Kanas.get().flush().get();
        assertEquals(null, find("H5_BAD", ClientEvent.ShowEvent.Type.PAGE));
        for (ClientLog.ReportEvent e : received()) {
            if (e.eventPackage != null && e.eventPackage.showEvent != null
                    && e.eventPackage.showEvent.elementPackage != null) {
                // No element from the broken showElement call may show up under the action text
                // the malformed JSON contains.
                assertTrue(!"BUY".equals(e.eventPackage.showEvent.elementPackage.action));
            }
        }
    }

    private List<ClientLog.ReportEvent> received() {
        // The route's list is filled from the server's threads, so it is copied while holding its
        // lock and then read without it.
        List<ClientLog.ReportEvent> events = LogRoutes.kanasEvents(server);
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    private ClientLog.ReportEvent find(String page, int type) {
        for (ClientLog.ReportEvent e : received()) {
            // The null checks come first because events of other kinds leave eventPackage,
            // showEvent or urlPackage unset; the first match is returned, or null.
            if (e.eventPackage != null && e.eventPackage.showEvent != null
                    && e.eventPackage.showEvent.type == type
                    && e.eventPackage.showEvent.urlPackage != null
                    && page.equals(e.eventPackage.showEvent.urlPackage.page)) {
                return e;
            }
        }
        return null;
    }
}
