package com.kwai.common.internal.event.event;

import com.kwai.common.internal.event.annotation.KwaiEventMethod;

/**
 * Event: the game reported an in-game purchase (posted by reportGameConsumption with the amount).
 */
public interface GamePurchaseEvent {
    @KwaiEventMethod
    void gameConsumption(double amount);
}
