package com.kwai.sdk.allin.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.kuaishou.protobuf.client.event.nano.ClientEvent;
import com.kuaishou.protobuf.log.nano.ClientLog;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.utils.DataUtil;
import com.kwai.kanas.Kanas;
import com.kwai.kanas.interfaces.Page;
import com.kwai.middleware.azeroth.Azeroth;
import com.kwai.middleware.azeroth.logger.CommonParams;
import com.kwai.middleware.azeroth.logger.CustomStatEvent;
import com.kwai.middleware.azeroth.logger.ElementShowEvent;
import com.kwai.middleware.azeroth.logger.PageTag;
import com.kwai.standin.LogRoutes;
import com.kwai.standin.StandInServer;
import com.ralvelio.ywfx.kuaishou.andriod.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.kwai.standin.FreshAppRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What the SDK logs through Kanas reaches the log service as ClientLog
 * protobuf messages with the common params; sampled-out events and turned-off page views do not.
 */
@RunWith(FreshAppRunner.class)
public class KanasLogTest {
    /**
     * Static because it must exist before the Application starts; every test shares it, and
     * clear() empties its records first.
     */
    private static StandInServer server;
    private Application app;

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
        app = RuntimeEnvironment.getApplication();
    }


    @Test
    public void pageElementAndCustomEventsReachTheLogServiceWithTheCommonParams() throws Exception {
        // setup() brings the activity up to resume; nothing else here logs the page view asserted
        // below.
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        // an element the middleware logs on the game's page
        PageTag tag = PageTag.builder().pageName(MainActivity.class.getName()).pageIdentity("main")
                .activity(game.get()).build();
        // The PageTag ties the element to the activity, which is why the element's page must be
        // the MainActivity class name.
        Azeroth.get().getLogger().addElementShowEvent(ElementShowEvent.builder()
                .commonParams(CommonParams.builder().sdkName("GAME_UI").subBiz("home").build())
                .action("CLICK_START").params("{\"button\":\"start\"}").build(), tag);
        // a custom event and a task (login) the SDK reports; the task is sent at once
        SDKReport.reportCustom("game_ready", "{\"level\":3}");
        // Reported as a task event whose action is ALLIN_SDK_LOGIN, which isLoginTask looks for.
        SDKReport.report(SDKReport.ALLIN_SDK_LOGIN, Collections.singletonMap("result", "1"));

        // Waits only on the two SDK reports, so the page view and element must already have
        // arrived by then, or the asserts below fail.
        LogTestSupport.waitFor(() -> find(KanasLogTest::isLoginTask) != null
                && find(e -> e.statPackage != null && e.statPackage.customStatEvent != null) != null);

        ClientLog.ReportEvent page = find(e -> e.eventPackage != null && e.eventPackage.showEvent != null
                && e.eventPackage.showEvent.type == ClientEvent.ShowEvent.Type.PAGE);
        assertNotNull("the game's page view", page);
        assertEquals(MainActivity.class.getName(), page.eventPackage.showEvent.urlPackage.page);
        // The page view must be an ENTER action, as logged when the activity comes to the front.
        assertEquals(ClientEvent.ShowEvent.ActionType.ENTER, page.eventPackage.showEvent.action);

        ClientLog.ReportEvent element = find(e -> e.eventPackage != null && e.eventPackage.showEvent != null
                && e.eventPackage.showEvent.type == ClientEvent.ShowEvent.Type.ELEMENT);
        assertNotNull("the element", element);
        assertEquals("CLICK_START", element.eventPackage.showEvent.elementPackage.action);
        // sdkName and subBiz come from the CommonParams the element was built with.
        assertEquals("GAME_UI", element.sdkName);
        assertEquals("home", element.subBiz);
        assertEquals(MainActivity.class.getName(), element.eventPackage.showEvent.urlPackage.page);

        ClientLog.ReportEvent custom = find(e -> e.statPackage != null && e.statPackage.customStatEvent != null);
        assertEquals("game_ready", custom.statPackage.customStatEvent.key);
        assertEquals("{\"level\":3}", custom.statPackage.customStatEvent.value);

        ClientLog.ReportEvent task = find(KanasLogTest::isLoginTask);
        // The map given to report appears as JSON in the task's params, so result=1 shows up as
        // "result":"1".
        assertTrue(task.eventPackage.taskEvent.elementPackage.params.contains("\"result\":\"1\""));
        // the SDK's own events carry its business params, every event the device and app
        assertEquals("ZT_GAME", task.sdkName);
        assertTrue(task.realtime);
        // Every received event, of any kind, must carry the app package, the device id from
        // DataUtil and a non-empty session id.
        for (ClientLog.ReportEvent e : received()) {
            assertEquals(app.getPackageName(), e.commonPackage.appPackage.packageName);
            assertEquals(DataUtil.getDeviceId(), e.commonPackage.identityPackage.deviceId);
            assertFalse(e.sessionId.isEmpty());
        }
        // accepted events leave the device
        Kanas.get().flush().get();
        // After the flush has completed, no login task may still be pending on the device.
        for (ClientLog.ReportEvent e : Kanas.get().getPendingEvents()) {
            assertFalse(isLoginTask(e));
        }
    }

    @Test
    public void sampledOutEventsAndDisabledPageViewsAreNotLogged() throws Exception {
        // Turned off before the activity is built, so its resume must log no page view; the last
        // assert checks for none.
        KanasHelper.disableAutoPageView();
        Robolectric.buildActivity(MainActivity.class).setup();
        // A ratio of 0f drops the event every time and 1f keeps it every time, so the outcome
        // never depends on chance.
        Azeroth.get().getLogger().addCustomStatEvent(CustomStatEvent.builder()
                .commonParams(CommonParams.builder().sdkName("GAME_UI").sampleRatio(0f).build())
                .key("never_kept").value("x").build());
        Azeroth.get().getLogger().addCustomStatEvent(CustomStatEvent.builder()
                .commonParams(CommonParams.builder().sdkName("GAME_UI").sampleRatio(1f).build())
                .key("always_kept").value("y").build());
        Kanas.get().flush().get();

        assertNotNull(find(e -> e.statPackage != null && e.statPackage.customStatEvent != null
                && "always_kept".equals(e.statPackage.customStatEvent.key)));
        assertEquals(null, find(e -> e.statPackage != null && e.statPackage.customStatEvent != null
                && "never_kept".equals(e.statPackage.customStatEvent.key)));
        assertEquals(null, find(e -> e.eventPackage != null && e.eventPackage.showEvent != null
                && e.eventPackage.showEvent.type == ClientEvent.ShowEvent.Type.PAGE));
    }

    /**
     * Matches the SDK's login task by its action; used both in the wait and in the pending-events
     * check.
     */
    private static boolean isLoginTask(ClientLog.ReportEvent e) {
        return e.eventPackage != null && e.eventPackage.taskEvent != null
                && SDKReport.ALLIN_SDK_LOGIN.equals(e.eventPackage.taskEvent.action);
    }

    /**
     * A predicate over one report event, passed as lambdas and method references to find.
     */
    private interface Match {
        boolean test(ClientLog.ReportEvent e);
    }

    private List<ClientLog.ReportEvent> received() {
        // The route's list is filled from the server's threads, so it is copied under its lock and
        // searched without it.
        List<ClientLog.ReportEvent> events = LogRoutes.kanasEvents(server);
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /**
     * Returns the first received event the match accepts, in arrival order, or null.
     */
    private ClientLog.ReportEvent find(Match match) {
        for (ClientLog.ReportEvent e : received()) {
            if (match.test(e)) {
                return e;
            }
        }
        return null;
    }

    @Test
    public void aPageSetBeforeTheFirstResumeIsLoggedOnce() throws Exception {
        // Only create() runs here, so the page is set before the first start and resume.
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).create();
        Kanas.get().setCurrentPage(Page.builder().name("GAME_LOBBY").build());
        game.start().resume();
        Kanas.get().flush().get();

        // Counts rather than finds, so a second page view for GAME_LOBBY, for example one logged
        // again on resume, fails with 2 instead of 1.
        int shown = 0;
        for (ClientLog.ReportEvent e : received()) {
            if (e.eventPackage != null && e.eventPackage.showEvent != null
                    && e.eventPackage.showEvent.type == ClientEvent.ShowEvent.Type.PAGE
                    && "GAME_LOBBY".equals(e.eventPackage.showEvent.urlPackage.page)) {
                shown++;
            }
        }
        assertEquals(1, shown);
    }
}
