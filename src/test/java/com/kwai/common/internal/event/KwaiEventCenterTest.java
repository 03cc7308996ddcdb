/*
 * Registers handlers through KwaiEventHandler, posts two purchases by two different routes, then
 * runs the main looper before reading what each handler got. The three handlers cover registered,
 * registered then unregistered, and never registered, and one handler is registered twice to check
 * that it is delivered to only once.
 */
package com.kwai.common.internal.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.kwai.common.internal.event.event.GamePurchaseEvent;
import com.kwai.common.plugins.router.KwaiUserDispatcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A purchase the game reports (KwaiUserDispatcher.reportGameConsumption posts GamePurchaseEvent)
 * reaches the registered handlers through KwaiEventCenter, and no handler that is not registered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KwaiEventCenterTest {

    private final PurchaseHandler registered = new PurchaseHandler();
    private final PurchaseHandler unregistered = new PurchaseHandler();
    /**
     * Never registered, so tearDown leaves it alone.
     */
    private final PurchaseHandler neverRegistered = new PurchaseHandler();

    @After
    public void tearDown() {
        // Keeps these handlers off the shared KwaiEventCenter singleton for later tests; for
        // unregistered this is a second unregister, which must not throw.
        registered.unregister();
        unregistered.unregister();
    }

    @Test
    public void eventReachesRegisteredHandlerOnly() {
        registered.register();
        unregistered.register();
        unregistered.unregister();
        registered.register(); // registering again does not deliver twice

        // One purchase goes through the dispatcher and one is posted directly; the expected list
        // keeps this order, 6.5 then 30.0.
        KwaiUserDispatcher.getInstance().reportGameConsumption(6.5);
        // The int 30 widens to the double 30.0 that the handler records.
        KwaiEventCenter.getInstance().post(GamePurchaseEvent.class).gameConsumption(30);
        // The lists are read only after every task queued on the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();

        List<Double> expected = new ArrayList<>();
        expected.add(6.5);
        expected.add(30.0);
        assertEquals(expected, registered.amounts);
        assertTrue(unregistered.amounts.isEmpty());
        assertTrue(neverRegistered.amounts.isEmpty());
    }

    /**
     * Extends KwaiEventHandler for register and unregister, and implements the event interface so
     * the center can call gameConsumption on it.
     */
    private static class PurchaseHandler extends KwaiEventHandler implements GamePurchaseEvent {
        final List<Double> amounts = new ArrayList<>();

        @Override
        public void gameConsumption(double amount) {
            amounts.add(amount);
        }
    }
}
