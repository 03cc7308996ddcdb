package com.ralvelio.ywfx.kuaishou.andriod;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.kwai.standin.AdNetworks;
import com.kwai.standin.StandInServer;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdProbeTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        ShadowLog.stream = System.out;
        server = new StandInServer().start(0);
        System.setProperty("allin.server", server.url());
        AdNetworks.reset();
        AdNetworks.addSlots("bytedance", "YOUR_APP_ID", "YOUR_KS_REWARD_VIDEO_SLOT_ID");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("allin.server");
    }

    private void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void probe() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        EgretNativeAndroid game = EgretNativeAndroid.last();
        System.out.println("CALLS1 " + game.receivedCalls);
        game.callFromGame("SDKWatchVideo", "gid1");
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        settle();
        System.out.println("CALLS2 " + game.receivedCalls);
    }
}
