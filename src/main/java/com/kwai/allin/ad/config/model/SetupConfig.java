/*
 * Carries the setup values for the ad layer: app id, channel, distribution channels, a
 * test-environment flag, a device id and a map from string keys to integer positions.
 */
package com.kwai.allin.ad.config.model;

import java.util.HashMap;
import java.util.Map;

public class SetupConfig {
    private String appId;
    private String channel;
    private String distributionChannels;
    private boolean testEnv;
    private String deviceId;
    /**
     * Filled by copying from the constructor argument and extended by addPositions. getPositions
     * hands out this same map, so changes a caller makes show up here.
     */
    private Map<String, Integer> positions = new HashMap<String, Integer>();

    public SetupConfig(String appId, String channel, String distributionChannels, boolean testEnv, Map<String, Integer> positions) {
        // Without a device id, an empty string is stored.
        this(appId, channel, distributionChannels, testEnv, "", positions);
    }

    public SetupConfig(String appId, String channel, String distributionChannels, boolean testEnv, String deviceId, Map<String, Integer> positions) {
        this.appId = appId;
        this.channel = channel;
        this.distributionChannels = distributionChannels;
        this.testEnv = testEnv;
        this.positions.clear();
        this.deviceId = deviceId;
        // The argument's entries are copied, so later changes to the caller's map do not reach
        // this object. A null or empty map leaves it empty.
        if (positions != null && positions.size() > 0) {
            this.positions.putAll(positions);
        }
    }

    public String getAppId() {
        return appId;
    }

    public String getChannel() {
        return channel;
    }

    public String getDistributionChannels() {
        return distributionChannels;
    }

    public boolean isTestEnv() {
        return testEnv;
    }

    public Map<String, Integer> getPositions() {
        return positions;
    }

    public String getDeviceId(){ return deviceId; }

    public void addPositions(final Map<String, Integer> addPositions) {
        if (positions == null) {
            positions = addPositions;
        } else {
            // Existing keys take the new values. A null argument makes putAll throw
            // NullPointerException.
            this.positions.putAll(addPositions);
        }
    }
}
