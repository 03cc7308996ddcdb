package com.kuaishou.dfp.core.util.task;

/**
 * A unit of work of the device id service, run by TaskExecutor.
 */
public abstract class Task implements Runnable {
}
