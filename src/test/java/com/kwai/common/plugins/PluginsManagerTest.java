/*
 * Clears the PluginsManager singleton before and after each test, so registrations cannot leak
 * between tests. It then checks the lookup order: a registered plugin first, then the default
 * creator, then null. The dispatcher test calls init again after registering before it routes to
 * the plugin. For that reason tearDown also runs KwaiCashDispatcher's init again, on an empty
 * manager.
 */
package com.kwai.common.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.kwai.common.mock.KwaiMockDataRegistry;
import com.kwai.common.mock.KwaiMockPay;
import com.kwai.common.pay.AllInCashListener;
import com.kwai.common.plugins.interfaces.ICash;
import com.kwai.common.plugins.interfaces.IPay;
import com.kwai.common.plugins.router.KwaiCashDispatcher;
import com.kwai.sdk.KwaiPay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * PluginsManager hands out the plugin registered for an interface, falls back to the default
 * creator (the mock plugins of KwaiMockDataRegistry), and has none without either; the dispatchers
 * route through it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginsManagerTest {

    private final PluginsManager plugins = PluginsManager.getInstance();

    @Before
    public void setUp() {
        plugins.clear();
    }

    @After
    public void tearDown() {
        plugins.clear();
        // Runs init with no plugins, so the dispatcher does not keep RecordingCash for later
        // tests.
        KwaiCashDispatcher.getInstance().init();
    }

    @Test
    public void withoutARegisteredPluginTheDefaultCreatorServes() {
        // Before inject there is neither a registered plugin nor a default creator: the lookup
        // gives null and an empty list.
        assertNull(plugins.getPluginInstance(IPay.class));
        assertTrue(plugins.getPluginList(IPay.class).isEmpty());

        // Installs the mock plugins as the default creator.
        KwaiMockDataRegistry.inject();

        IPay pay = plugins.getPluginInstance(IPay.class);
        assertTrue(pay instanceof KwaiMockPay);
        // The list then holds exactly that one plugin.
        assertEquals(Collections.singletonList(pay), plugins.getPluginList(IPay.class));
    }

    @Test
    public void theRegisteredPluginWinsOverTheDefaultCreator() {
        KwaiMockDataRegistry.inject();
        // the channel plugins this app ships, registered by class name
        SdkDataLoader.init();

        // The registered KwaiPay is returned ahead of the mock creator's plugin, and it is the
        // only one listed.
        IPay pay = plugins.getPluginInstance(IPay.class);
        assertTrue(pay instanceof KwaiPay);
        assertEquals(1, plugins.getPluginList(IPay.class).size());
        // loading again registers nothing twice
        assertEquals(0, SdkDataLoader.init());
        // The second load leaves the same instance in place.
        assertSame(pay, plugins.getPluginInstance(IPay.class));
    }

    @Test
    public void theDispatcherRoutesToThePluginAndAnswers1004WithoutOne() {
        KwaiCashDispatcher dispatcher = KwaiCashDispatcher.getInstance();
        RecordingListener listener = new RecordingListener();

        dispatcher.init();
        // Without an ICash plugin the listener gets code 1004 at once, and the dispatcher does not
        // keep it.
        dispatcher.cash(null, "gold", 5, listener);
        assertEquals(Collections.singletonList("failure 1004"), listener.calls);
        assertNull(dispatcher.getCashListener());

        RecordingCash cash = new RecordingCash();
        plugins.registerPlugin(cash);
        // init runs again after registering, and only then does the dispatcher route to the
        // plugin.
        dispatcher.init();
        RecordingListener second = new RecordingListener();
        dispatcher.cash(null, "gold", 5, second);
        dispatcher.showCashList(null, "gold");

        assertEquals(2, cash.calls.size());
        assertEquals("cash gold 5", cash.calls.get(0));
        assertEquals("list gold", cash.calls.get(1));
        // With a plugin the dispatcher only forwards: the listener gets no call yet and is kept
        // for the result.
        assertTrue(second.calls.isEmpty());
        assertSame(second, dispatcher.getCashListener());
    }

    /**
     * Records each call as text, so the order and arguments can be compared.
     */
    private static class RecordingCash implements ICash {
        final List<String> calls = new ArrayList<>();

        @Override
        public void cash(Activity activity, String accountType, int amount) {
            calls.add("cash " + accountType + " " + amount);
        }

        @Override
        public void showCashList(Activity activity, String accountType) {
            calls.add("list " + accountType);
        }
    }

    /**
     * Records only the code of a failure, not its message.
     */
    private static class RecordingListener implements AllInCashListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onCashSuccess(String result) {
            calls.add("success " + result);
        }

        @Override
        public void onCashFailure(int code, String msg) {
            calls.add("failure " + code);
        }

        @Override
        public void onCashCancel(String reason) {
            calls.add("cancel " + reason);
        }
    }
}
