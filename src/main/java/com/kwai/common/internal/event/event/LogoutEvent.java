package com.kwai.common.internal.event.event;

import com.kwai.common.internal.event.annotation.KwaiEventMethod;

/**
 * Event: the user logged off.
 */
public interface LogoutEvent {
    @KwaiEventMethod
    void logout();
}
