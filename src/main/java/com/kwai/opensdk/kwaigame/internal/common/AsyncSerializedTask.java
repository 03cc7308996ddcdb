package com.kwai.opensdk.kwaigame.internal.common;

/**
 * A task run in order with the others of its AsyncSerializedTaskHandlerThread.
 */
public abstract class AsyncSerializedTask implements Runnable {
}
