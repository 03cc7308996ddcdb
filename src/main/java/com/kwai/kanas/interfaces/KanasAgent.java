package com.kwai.kanas.interfaces;

import com.kwai.kanas.location.Location;

import java.util.Map;

/**
 * Supplies, for each event, what only the host app knows: its A/B test settings and the device's
 * location (null when unknown).
 */
public interface KanasAgent {
    Map<String, String> abTestConfig();

    Location location();
}
