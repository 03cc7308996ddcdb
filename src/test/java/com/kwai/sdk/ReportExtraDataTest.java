package com.kwai.sdk;

import static org.junit.Assert.assertEquals;

import com.kwai.common.internal.event.KwaiEventHandler;
import com.kwai.common.internal.event.event.GameCreateRoleEvent;
import com.kwai.common.internal.event.event.GameRoleUpdateLevel;
import com.kwai.common.internal.report.model.ReportModel;
import com.kwai.opensdk.allin.client.AllInSDKClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.kwai.standin.FreshAppRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Job 7: reportExtraData with a role creation or a level change posts its event. */
@RunWith(FreshAppRunner.class)
public class ReportExtraDataTest {
    private ChannelTestSupport app;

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

    @Before
    public void start() throws Exception {
        app = new ChannelTestSupport();
    }

    @After
    public void stop() {
        app.close();
    }

    @Test
    public void roleCreationAndLevelChangePostTheirEvents() throws Exception {
        app.loginByPhone("13700000008");
        RoleEvents events = new RoleEvents();
        events.register();
        try {
            ReportModel created = new ReportModel();
            created.setRoleName("剑客");
            AllInSDKClient.reportExtraData(created);
            ChannelTestSupport.waitFor(() -> events.seen.contains("role:剑客"));

            ReportModel levelUp = new ReportModel();
            levelUp.setRoleLevel("12");
            AllInSDKClient.reportExtraData(levelUp);
            ChannelTestSupport.waitFor(() -> events.seen.contains("level:12"));
            assertEquals(2, events.seen.size());
        } finally {
            events.unregister();
        }
    }
}
