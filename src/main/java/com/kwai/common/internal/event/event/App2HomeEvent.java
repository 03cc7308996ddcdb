package com.kwai.common.internal.event.event;

import com.kwai.common.internal.event.annotation.KwaiEventMethod;

/**
 * Event: the app came to the foreground or went to the background (posted by
 * ActivityLifeCycleManager when its first activity starts or its last one stops).
 */
public interface App2HomeEvent {
    @KwaiEventMethod
    void foreground();

    @KwaiEventMethod
    void background();
}
