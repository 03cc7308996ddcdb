package com.kwai.common.internal.event.event;

import com.kwai.common.internal.event.annotation.KwaiEventMethod;

import org.json.JSONObject;

/**
 * Event: an action for the ad-monitoring plugin, such as "pay_event" or "order_event", with its
 * data.
 */
public interface KwaiMonitorEvent {
    @KwaiEventMethod
    void monitorEvent(String action, JSONObject eventJSON);
}
