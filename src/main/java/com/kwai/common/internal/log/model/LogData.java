/*
 * Records are made only through the two static factories, since the constructor is private.
 * createCustomBuilder fills the action, the details and a one-entry Bundle at once and returns a
 * plain Builder with no setters. createTaskBuilder returns a TaskBuilder whose chained setters
 * write straight into the record it holds. Fields no builder sets stay at their Java defaults:
 * null, 0 or false.
 */
package com.kwai.common.internal.log.model;

import android.os.Bundle;

import com.kwai.common.internal.report.IReportData;

/**
 * One analytics record: a custom event (createCustomBuilder) or a task such as login or pay
 * (createTaskBuilder). The page and launch fields keep their defaults in records made here.
 */
public class LogData implements IReportData {

    /**
     * Set once in the constructor: CUSTOM from createCustomBuilder, TASK from createTaskBuilder.
     */
    private LogType kanasType;
    private String action;
    private String details;
    private Bundle params;
    private boolean realTime;
    private String sessionId;
    private int status;
    private int operationType;
    private int type;
    /**
     * No builder here sets name, actionType, createTime, mode or source, so these are always null
     * or 0 in records made here.
     */
    private String name;
    private int actionType;
    private long createTime;
    private int mode;
    private int source;

    private LogData(LogType kanasType) {
        this.kanasType = kanasType;
    }

    /**
     * A custom event: one entry, eventId to detail (a null detail is sent as "").
     */
    public static Builder createCustomBuilder(String eventId, String detail) {
        Builder builder = new Builder(LogType.CUSTOM);
        Bundle bundle = new Bundle();
        // Only the Bundle entry swaps a null detail for "": createCustomBuilder("share", null)
        // gives params {share=""} but getDetails() null.
        bundle.putString(eventId, detail == null ? "" : detail);
        builder.data.action = eventId;
        builder.data.details = detail;
        builder.data.params = bundle;
        return builder;
    }

    public static TaskBuilder createTaskBuilder() {
        return new TaskBuilder();
    }

    public LogType getKanasType() {
        return kanasType;
    }

    public String getAction() {
        return action;
    }

    public String getDetails() {
        return details;
    }

    public Bundle getParams() {
        return params;
    }

    public boolean isRealTime() {
        return realTime;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getStatus() {
        return status;
    }

    public int getOperationType() {
        return operationType;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getActionType() {
        return actionType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getMode() {
        return mode;
    }

    public int getSource() {
        return source;
    }

    @Override
    public String toString() {
        // Only kind, action, params and details are printed; the session, status and type fields
        // are left out.
        return "LogData{" + kanasType + ", action=" + action + ", params=" + params + ", details=" + details + "}";
    }

    /**
     * Each builder fills one record; build() hands it out and the builder must not be reused.
     */
    public static class Builder {
        final LogData data;

        /**
         * Each builder makes exactly one record, and every setter writes into that same instance.
         */
        Builder(LogType type) {
            data = new LogData(type);
        }

        /**
         * Returns the held instance, not a copy, so a setter called after build() still changes
         * the record already handed out.
         */
        public LogData build() {
            return data;
        }
    }

    public static class TaskBuilder extends Builder {
        TaskBuilder() {
            super(LogType.TASK);
        }

        public TaskBuilder action(String action) {
            data.action = action;
            return this;
        }

        /**
         * The Bundle reference is kept as given, so later changes to it show up in the record.
         */
        public TaskBuilder params(Bundle params) {
            data.params = params;
            return this;
        }

        public TaskBuilder detail(String detail) {
            data.details = detail;
            return this;
        }

        public TaskBuilder realTime(boolean realTime) {
            data.realTime = realTime;
            return this;
        }

        public TaskBuilder sessionId(String sessionId) {
            data.sessionId = sessionId;
            return this;
        }

        public TaskBuilder status(int status) {
            data.status = status;
            return this;
        }

        public TaskBuilder operationType(int operationType) {
            data.operationType = operationType;
            return this;
        }

        public TaskBuilder type(int type) {
            data.type = type;
            return this;
        }
    }
}
