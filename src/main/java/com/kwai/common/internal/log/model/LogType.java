package com.kwai.common.internal.log.model;

/**
 * The kind of a LogData record, which decides the analytics event it becomes.
 */
public enum LogType {
    Element, TASK, PAGE, LAUNCH, CUSTOM
}
