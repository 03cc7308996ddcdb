package com.kwai.opensdk.kwaigame.client.certification.antiaddiction;

/**
 * Why a heartbeat is sent, as the user-status request's "type": the game came to the foreground
 * or went to the background. Timed heartbeats carry no type.
 */
public enum HeartBeatType {
    FOR_FRONT(1),
    FOR_BACKEND(2);

    private final int value;

    HeartBeatType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
