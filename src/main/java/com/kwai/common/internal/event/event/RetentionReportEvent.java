package com.kwai.common.internal.event.event;

import com.kwai.common.internal.event.annotation.KwaiEventMethod;

/**
 * Event: the server told, answering the device report, on which day after install the player is
 * back (the retention day; 0 when it gave none).
 */
public interface RetentionReportEvent {
    @KwaiEventMethod
    void onReceiveRetention(int retention);
}
