package com.kwai.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.bytedance.applog.AppLog;
import com.kuaishou.dfp.DeviceTestSupport;
import com.kwai.common.internal.event.KwaiEventHandler;
import com.kwai.common.internal.event.event.GameCreateRoleEvent;
import com.kwai.common.internal.event.event.GameRoleUpdateLevel;
import com.kwai.common.internal.report.model.ReportModel;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.opensdk.allin.client.AllInApplication;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.standin.FreshAppRunner;
import com.kwai.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * reportExtraData with a role creation or a level change posts its event, and the event
 * reaches the ad platforms' monitors (the Kwai monitor gets both, the ByteDance one the role
 * creation). No request goes to the SDK's server for it.
 */
@RunWith(FreshAppRunner.class)
@Config(application = ReportExtraDataTest.App.class)
public class ReportExtraDataTest extends ChannelTest {
    /** The app as it ships, on a phone with an IMEI. */
    public static class App extends AllInApplication {
        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            DeviceTestSupport.prepare(this, "860000000000077");
        }
    }

    /** A receiver of the role events, as the SDK's plugins register one. */
    public static class RoleEvents extends KwaiEventHandler implements GameCreateRoleEvent, GameRoleUpdateLevel {
        final List<String> seen = new CopyOnWriteArrayList<>();

        @Override
        public void roleInfo(String roleName) {
            seen.add("role:" + roleName);
        }

        @Override
        public void roleLevelUpdate(int level) {
            seen.add("level:" + level);
        }
    }

    @Test
    public void roleCreationAndLevelChangeReachTheMonitors() throws Exception {
        app.loginByPhone("13700000008");
        RoleEvents events = new RoleEvents();
        events.register();
        try {
            int requestsBefore = requests(app.server);
            ReportModel created = new ReportModel();
            created.setRoleName("剑客");
            AllInSDKClient.reportExtraData(created);
            ChannelTestSupport.waitFor(() -> events.seen.contains("role:剑客")
                    && TurboAgent.recorded().contains("onGameCreateRole:剑客")
                    && AppLog.recorded().contains("create_gamerole:剑客"));

            int appLogBefore = AppLog.recorded().size();
            ReportModel levelUp = new ReportModel();
            levelUp.setRoleLevel("12");
            AllInSDKClient.reportExtraData(levelUp);
            ChannelTestSupport.waitFor(() -> events.seen.contains("level:12")
                    && TurboAgent.recorded().contains("onGameUpgradeRole:12"));
            assertEquals(2, events.seen.size());
            // the ByteDance monitor has no level event (its earlier calls carry the random user id);
            // a name-only report sends no level
            List<String> appLog = AppLog.recorded();
            assertFalse(appLog.subList(appLogBefore, appLog.size()).toString().contains("12"));
            assertFalse(TurboAgent.recorded().toString().contains("onGameUpgradeRole:0"));
            // the role events go to the monitors only, not to the SDK's server
            ChannelTestSupport.settle(300);
            assertFalse(requestsSince(app.server, requestsBefore).contains("剑客"));
        } finally {
            events.unregister();
        }
    }

    private static int requests(StandInServer server) {
        synchronized (server.received) {
            return server.received.size();
        }
    }

    private static String requestsSince(StandInServer server, int from) {
        StringBuilder seen = new StringBuilder();
        synchronized (server.received) {
            for (StandInServer.Request request : server.received.subList(from, server.received.size())) {
                seen.append(request.path).append(request.params).append(request.bodyText()).append('\n');
            }
        }
        return seen.toString();
    }
}
