package com.kuaishou.dfp.deviceinfo;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * The current run of the service: the app id and channel it works for, a session id that tells
 * its reports apart (new after each delivered id), and a random session key.
 */
public final class DfpSession {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final DfpSession INSTANCE = new DfpSession();

    private volatile String appId = "";
    private volatile String channel = "";
    private volatile String sessionId = UUID.randomUUID().toString();
    private final String sessionKey = newKey();

    private DfpSession() {
    }

    public static DfpSession getInstance() {
        return INSTANCE;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId == null ? "" : appId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel == null ? "" : channel;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    /**
     * Starts a new session id.
     */
    public void reset() {
        sessionId = UUID.randomUUID().toString();
    }

    private static String newKey() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
