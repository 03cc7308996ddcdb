/*
 * Collects Kanas settings through a Builder that starts every field at a default, lets callers
 * override fields by chained setters, and checks the required ones in build. The Builder can only
 * be reached through KanasConfig.builder(Application), because its constructor is package-private.
 * build hands the whole Builder to the private constructor, which copies each field into a final
 * one. After that the config answers through plain getters, and only showPageInfoView works out
 * its value instead of returning the field as stored.
 */
package com.kwai.kanas.interfaces;

import android.app.Application;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * How Kanas runs: where it uploads (hosts, tried in order), how often (logReportIntervalMs), who
 * the device is (deviceId, safetyId), and which events it logs by itself (launch, app usage, wifi).
 */
public final class KanasConfig {
    private final Application application;
    /**
     * An unmodifiable copy made in the constructor, so it shares no list with the Builder and
     * cannot be changed through hosts(); build guarantees it has at least one entry.
     */
    private final List<String> hosts;
    private final boolean enableQrDebugLogger;
    /**
     * Boxed so that null can mean "not set"; only Builder.showPageInfoView assigns it, so it stays
     * null unless that setter was called.
     */
    private final Boolean showPageInfoView;
    private final boolean encryptLog;
    /**
     * Never null: the Builder starts it as an empty string, and deviceId(null) also stores an
     * empty string.
     */
    private final String deviceId;
    private final float apiSuccessSampleRatio;
    private final boolean autoLaunchEvent;
    private final int platform;
    private final KanasAgent agent;
    /**
     * In milliseconds, and at least 1000 because build rejects anything lower; left at the default
     * it is 120000, two minutes.
     */
    private final long logReportIntervalMs;
    private final boolean autoDeviceStatEvent;
    private final boolean autoAppListStatEvent;
    private final boolean autoWifiStatEvent;
    /**
     * Unlike logReportIntervalMs, build checks neither this nor the other interval fields below,
     * so any long is accepted.
     */
    private final long wifiStatIntervalMs;
    private final boolean autoAddAppUsageEvent;
    private final long appUsageSaveInterval;
    private final long newSessionBkgIntervalMs;
    private final long hotLaunchBkgIntervalMs;
    private final Supplier<String> safetyId;
    private final OnAddLaunchEventListener onAddLaunchEventListener;

    private KanasConfig(Builder b) {
        this.application = b.application;
        // Copies the Builder's list before wrapping it; a caller of hosts() that tries to change
        // the list gets an UnsupportedOperationException.
        this.hosts = Collections.unmodifiableList(new ArrayList<>(b.hosts));
        this.enableQrDebugLogger = b.enableQrDebugLogger;
        this.showPageInfoView = b.showPageInfoView;
        this.encryptLog = b.encryptLog;
        this.deviceId = b.deviceId;
        this.apiSuccessSampleRatio = b.apiSuccessSampleRatio;
        this.autoLaunchEvent = b.autoLaunchEvent;
        this.platform = b.platform;
        this.agent = b.agent;
        this.logReportIntervalMs = b.logReportIntervalMs;
        this.autoDeviceStatEvent = b.autoDeviceStatEvent;
        this.autoAppListStatEvent = b.autoAppListStatEvent;
        this.autoWifiStatEvent = b.autoWifiStatEvent;
        this.wifiStatIntervalMs = b.wifiStatIntervalMs;
        this.autoAddAppUsageEvent = b.autoAddAppUsageEvent;
        this.appUsageSaveInterval = b.appUsageSaveInterval;
        this.newSessionBkgIntervalMs = b.newSessionBkgIntervalMs;
        this.hotLaunchBkgIntervalMs = b.hotLaunchBkgIntervalMs;
        this.safetyId = b.safetyId;
        this.onAddLaunchEventListener = b.onAddLaunchEventListener;
    }

    /**
     * Accepts a null application here; build rejects it later.
     */
    public static Builder builder(Application application) {
        return new Builder(application);
    }

    public Application application() {
        return application;
    }

    public List<String> hosts() {
        return hosts;
    }

    public boolean enableQrDebugLogger() {
        return enableQrDebugLogger;
    }

    /**
     * Null means "as the debug logger": the page info view shows when enableQrDebugLogger is on.
     */
    @Nullable
    public Boolean showPageInfoView() {
        // Worked cases: with neither setter called, the result is FALSE, taken from the debug
        // logger default; enableQrDebugLogger(true) alone gives TRUE; showPageInfoView(false)
        // gives FALSE whatever the logger setting is. So the result is never null.
        return showPageInfoView != null ? showPageInfoView : Boolean.valueOf(enableQrDebugLogger);
    }

    public boolean encryptLog() {
        return encryptLog;
    }

    public String deviceId() {
        return deviceId;
    }

    public float apiSuccessSampleRatio() {
        return apiSuccessSampleRatio;
    }

    public boolean autoLaunchEvent() {
        return autoLaunchEvent;
    }

    public int platform() {
        return platform;
    }

    /**
     * Null when the Builder's agent setter was never called or was given null; the same holds for
     * safetyId() and onAddLaunchEventListener().
     */
    @Nullable
    public KanasAgent agent() {
        return agent;
    }

    public long logReportIntervalMs() {
        return logReportIntervalMs;
    }

    public boolean autoDeviceStatEvent() {
        return autoDeviceStatEvent;
    }

    public boolean autoAppListStatEvent() {
        return autoAppListStatEvent;
    }

    public boolean autoWifiStatEvent() {
        return autoWifiStatEvent;
    }

    public long wifiStatIntervalMs() {
        return wifiStatIntervalMs;
    }

    public boolean autoAddAppUsageEvent() {
        return autoAddAppUsageEvent;
    }

    public long appUsageSaveInterval() {
        return appUsageSaveInterval;
    }

    public long newSessionBkgIntervalMs() {
        return newSessionBkgIntervalMs;
    }

    public long hotLaunchBkgIntervalMs() {
        return hotLaunchBkgIntervalMs;
    }

    @Nullable
    public Supplier<String> safetyId() {
        return safetyId;
    }

    @Nullable
    public OnAddLaunchEventListener onAddLaunchEventListener() {
        return onAddLaunchEventListener;
    }

    /**
     * Mutable and not synchronized; each setter overwrites its field and returns this, so for any
     * field the last call wins.
     */
    public static final class Builder {
        private final Application application;
        /**
         * Never null, because hosts(null) swaps in an empty list; build then rejects that empty
         * list.
         */
        private List<String> hosts = new ArrayList<>();
        private boolean enableQrDebugLogger = false;
        private Boolean showPageInfoView;
        private boolean encryptLog = true;
        private String deviceId = "";
        private float apiSuccessSampleRatio = 0.01f;
        private boolean autoLaunchEvent = true;
        private int platform = 1;
        private KanasAgent agent;
        private long logReportIntervalMs = 120000L;
        /**
         * The device, app list and wifi stat events start off and must be switched on, while
         * autoLaunchEvent and autoAddAppUsageEvent start on.
         */
        private boolean autoDeviceStatEvent = false;
        private boolean autoAppListStatEvent = false;
        private boolean autoWifiStatEvent = false;
        /**
         * The defaults are products in milliseconds: 10 * 60 * 1000 is 600000 (ten minutes), 60 *
         * 1000 is one minute, 30 * 60 * 1000 is thirty minutes and 30 * 1000 is thirty seconds.
         */
        private long wifiStatIntervalMs = 10 * 60 * 1000L;
        private boolean autoAddAppUsageEvent = true;
        private long appUsageSaveInterval = 60 * 1000L;
        private long newSessionBkgIntervalMs = 30 * 60 * 1000L;
        private long hotLaunchBkgIntervalMs = 30 * 1000L;
        private Supplier<String> safetyId;
        private OnAddLaunchEventListener onAddLaunchEventListener;

        Builder(Application application) {
            this.application = application;
        }

        public Builder hosts(List<String> hosts) {
            // Copies the list, so later changes to the caller's list do not reach the config; null
            // becomes an empty list instead of failing here.
            this.hosts = hosts == null ? new ArrayList<String>() : new ArrayList<>(hosts);
            return this;
        }

        public Builder enableQrDebugLogger(boolean enable) {
            this.enableQrDebugLogger = enable;
            return this;
        }

        public Builder showPageInfoView(boolean show) {
            // Autoboxes the value, so after this call the result no longer follows
            // enableQrDebugLogger, and the field cannot be set back to null.
            this.showPageInfoView = show;
            return this;
        }

        public Builder encryptLog(boolean encryptLog) {
            this.encryptLog = encryptLog;
            return this;
        }

        public Builder deviceId(@Nullable String deviceId) {
            this.deviceId = deviceId == null ? "" : deviceId;
            return this;
        }

        public Builder apiSuccessSampleRatio(float ratio) {
            this.apiSuccessSampleRatio = ratio;
            return this;
        }

        public Builder autoLaunchEvent(boolean autoLaunchEvent) {
            this.autoLaunchEvent = autoLaunchEvent;
            return this;
        }

        public Builder platform(int platform) {
            this.platform = platform;
            return this;
        }

        public Builder agent(KanasAgent agent) {
            this.agent = agent;
            return this;
        }

        /**
         * Not checked here; a value below 1000 is only rejected when build runs.
         */
        public Builder logReportIntervalMs(long intervalMs) {
            this.logReportIntervalMs = intervalMs;
            return this;
        }

        public Builder autoDeviceStatEvent(boolean auto) {
            this.autoDeviceStatEvent = auto;
            return this;
        }

        public Builder autoAppListStatEvent(boolean auto) {
            this.autoAppListStatEvent = auto;
            return this;
        }

        public Builder autoWifiStatEvent(boolean auto) {
            this.autoWifiStatEvent = auto;
            return this;
        }

        public Builder wifiStatIntervalMs(long intervalMs) {
            this.wifiStatIntervalMs = intervalMs;
            return this;
        }

        public Builder autoAddAppUsageEvent(boolean auto) {
            this.autoAddAppUsageEvent = auto;
            return this;
        }

        public Builder appUsageSaveInterval(long intervalMs) {
            this.appUsageSaveInterval = intervalMs;
            return this;
        }

        public Builder newSessionBkgIntervalMs(long intervalMs) {
            this.newSessionBkgIntervalMs = intervalMs;
            return this;
        }

        public Builder hotLaunchBkgIntervalMs(long intervalMs) {
            this.hotLaunchBkgIntervalMs = intervalMs;
            return this;
        }

        public Builder safetyId(Supplier<String> safetyId) {
            this.safetyId = safetyId;
            return this;
        }

        public Builder onAddLaunchEventListener(OnAddLaunchEventListener listener) {
            this.onAddLaunchEventListener = listener;
            return this;
        }

        /**
         * Throws IllegalArgumentException without an application, without hosts or with a report
         * interval below one second.
         */
        public KanasConfig build() {
            // The checks run in this order, so when several values are wrong the exception names
            // the application first, then the hosts, then the interval.
            if (application == null) {
                throw new IllegalArgumentException("KanasConfig needs the application");
            }
            if (hosts.isEmpty()) {
                throw new IllegalArgumentException("KanasConfig needs at least one host");
            }
            if (logReportIntervalMs < 1000L) {
                throw new IllegalArgumentException("logReportIntervalMs must be at least 1000");
            }
            // Passes the Builder itself; the constructor reads its fields at this moment, so
            // changing the Builder afterwards affects only later builds.
            return new KanasConfig(this);
        }
    }
}
