/*
 * Turns page, element, task, statistics and exception events into ClientLog.ReportEvent messages.
 * The public add methods fill an event package or a stat package. event() then stamps it with the
 * wall-clock time, a rising increment id, the session id, and common and experiment packages
 * rebuilt from the current config, context and user id. add() hands the result to the store and,
 * for realtime events once configured, asks the uploader to send soon. startWithConfig attaches
 * the store to the app, registers the activity and process lifecycle callbacks whose page records
 * back recordOf and the session id, and starts the uploader. Foreground time can be saved to
 * SharedPreferences as an encoded event and restored into the store at the next start.
 */
package com.kwai.kanas;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.kuaishou.protobuf.client.event.nano.ClientEvent;
import com.kuaishou.protobuf.log.nano.ClientBase;
import com.kuaishou.protobuf.log.nano.ClientCommon;
import com.kuaishou.protobuf.log.nano.ClientLog;
import com.kuaishou.protobuf.log.stat.nano.ClientStat;
import com.kwai.kanas.interfaces.CommonParams;
import com.kwai.kanas.interfaces.CustomProtoEvent;
import com.kwai.kanas.interfaces.CustomStatEvent;
import com.kwai.kanas.interfaces.Element;
import com.kwai.kanas.interfaces.ExceptionEvent;
import com.kwai.kanas.interfaces.KanasAgent;
import com.kwai.kanas.interfaces.KanasConfig;
import com.kwai.kanas.interfaces.Page;
import com.kwai.kanas.interfaces.PageTag;
import com.kwai.kanas.interfaces.Task;
import com.kwai.kanas.location.Location;
import com.kwai.kanas.page.PageRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The client log. Each page, element, task, statistics and exception event it is given becomes a
 * ClientLog.ReportEvent carrying the common params (device, app, network, location, A/B settings)
 * and the event's business params; the events are kept (KanasLogStore) and uploaded to the log
 * service (KanasUploader). Events given before startWithConfig are kept and uploaded after it.
 */
public class Kanas {
    private static final String TAG = "Kanas";
    private static final String PREF_NAME = "KanasSharedPreference";
    /**
     * Key of the saved usage event, stored as the Base64 NO_WRAP text of the event's protobuf
     * bytes; written by saveAppUsageEvent and read back by restoreSavedAppUsageEvent.
     */
    private static final String PREF_SAVED_USAGE = "saved_app_usage_event";
    /**
     * Eagerly created shared instance, returned by get().
     */
    private static final Kanas INSTANCE = new Kanas();

    private final KanasLogStore store = new KanasLogStore();
    /**
     * The uploader is built on this same store, so the events add() puts in are the ones it reads.
     */
    private final KanasUploader uploader = new KanasUploader(store);
    /**
     * Source of clientIncrementId. It is raised at start to at least the highest id already kept,
     * so ids keep rising across process restarts: a stored maximum of 120 makes the next event
     * 121.
     */
    private final AtomicLong incrementId = new AtomicLong();
    private final ProcessLifecycle processLifecycle = new ProcessLifecycle();
    /**
     * Null until startWithConfig. A non-null value is what add() and onAppBackground check before
     * asking the uploader for anything.
     */
    private volatile KanasConfig config;
    /**
     * Application context, null before start. While it is null, events carry no app package data,
     * the network type is UNKNOWN_NETWORK, the wifi stat is skipped and the saved usage event can
     * be neither read nor written.
     */
    private Context context;
    private Application application;
    /**
     * Replaced on every start and null before the first. While it is null, page lookups give null
     * and the session id is empty.
     */
    private LifecycleCallbacks lifecycleCallbacks;
    private volatile boolean autoPageView = true;
    private volatile String userId = "";
    /**
     * Together with coldLaunchPending, this lets getLaunchDuration report the time since start
     * exactly once per start.
     */
    private long startTime;
    private boolean coldLaunchPending;

    /**
     * Given to the lifecycle callbacks so they read the auto page view flag at each check and send
     * shown pages back into logPageShow.
     */
    private final PageDelegate pageDelegate = new PageDelegate() {
        @Override
        public boolean isAutoPageViewEnabled() {
            return autoPageView;
        }

        @Override
        public void onPageShow(PageRecord record) {
            logPageShow(record);
        }
    };

    Kanas() {
    }

    public static Kanas get() {
        return INSTANCE;
    }

    /**
     * Starts logging with the config: keeps events from now on in the app's files, tracks the
     * app's pages and its foreground/background, and uploads periodically. A second call for the
     * same application is ignored; one for another application object (a new instrumentation of
     * the process) moves Kanas over to it with the new config.
     */
    public synchronized void startWithConfig(Application application, KanasConfig config) {
        // Same application and already configured: nothing changes. A different application object
        // falls through and replaces the old wiring and config.
        if (this.config != null && this.application == application) {
            Log.w(TAG, "Kanas is already started");
            return;
        }
        // Detaches the previous application's callbacks and observer first, so old and new
        // callbacks never both report the same activities.
        if (this.application != null) {
            this.application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            this.application.unregisterActivityLifecycleCallbacks(processLifecycle);
            processLifecycle.removeObserver(lifecycleCallbacks);
        }
        this.application = application;
        this.context = application.getApplicationContext();
        this.autoPageView = true;
        this.startTime = SystemClock.elapsedRealtime();
        // Re-arms the one-shot launch duration for this start.
        this.coldLaunchPending = true;
        // The store is attached before its largest id is read. Taking the max with the current
        // counter keeps ids rising even when events were added before start.
        store.attach(context);
        incrementId.set(Math.max(incrementId.get(), store.maxIncrementId()));
        // Published only once the store is ready; from here on, add() and onAppBackground may ask
        // the uploader to send.
        this.config = config;
        // Needs the context set above; it puts back foreground time saved by a process that died
        // before logging it.
        restoreSavedAppUsageEvent();
        // Fresh callbacks on every start, registered for activity events and as an observer of the
        // process foreground and background.
        lifecycleCallbacks = new LifecycleCallbacks(pageDelegate);
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        processLifecycle.attach(application);
        processLifecycle.addObserver(lifecycleCallbacks);
        uploader.start(config);
        // Events added before start, restored above or left from an earlier run are sent soon
        // rather than waiting for the next periodic upload.
        if (store.size() > 0) {
            uploader.uploadSoon();
        }
    }

    @Nullable
    public KanasConfig getConfig() {
        return config;
    }

    /**
     * Activities the app names no page in are no longer logged as pages by themselves.
     */
    public void disableAutoPageView() {
        autoPageView = false;
    }

    public void setUserId(@Nullable String userId) {
        this.userId = userId == null ? "" : userId;
    }

    /**
     * The page becomes the current page of the resumed activity and is logged as shown. Before
     * startWithConfig it is only logged.
     */
    public void setCurrentPage(Page page) {
        // Read once into a local, so a concurrent restart cannot swap the field between the null
        // check and the call.
        LifecycleCallbacks callbacks = lifecycleCallbacks;
        if (callbacks == null) {
            // No callbacks yet: the page is logged at once as a detached record, without attaching
            // it to any activity.
            logPageShow(PageRecord.detached(page));
            return;
        }
        callbacks.addPage(page);
    }

    @Nullable
    public PageRecord getCurrentPageRecord() {
        return lifecycleCallbacks == null ? null : lifecycleCallbacks.getCurrentPageRecord();
    }

    public void addElementShowEvent(Element element) {
        addElementShowEvent(element, null);
    }

    /**
     * Logs the element on the page the tag names, or on the current page for a null tag.
     */
    public void addElementShowEvent(Element element, @Nullable PageTag pageTag) {
        // A null record, as before start, leaves the url and refer url packages unset; the element
        // is logged anyway.
        PageRecord record = recordOf(pageTag);
        ClientEvent.ShowEvent show = new ClientEvent.ShowEvent();
        show.type = ClientEvent.ShowEvent.Type.ELEMENT;
        show.elementPackage = new ClientEvent.ElementPackage();
        show.elementPackage.action = element.action();
        show.elementPackage.params = element.params();
        show.contentPackage = element.details();
        if (record != null) {
            show.urlPackage = record.toUrlPackage();
            if (record.getReferRecord() != null) {
                show.referUrlPackage = record.getReferRecord().toUrlPackage();
            }
        }
        ClientEvent.EventPackage eventPackage = new ClientEvent.EventPackage();
        eventPackage.showEvent = show;
        // Uses the element's own event id and common params; unless those say realtime, the event
        // waits for the next upload.
        add(event(element.eventId(), element.commonParams(), eventPackage, null));
    }

    public void addTaskEvent(Task task) {
        addTaskEvent(task, null);
    }

    public void addTaskEvent(Task task, @Nullable PageTag pageTag) {
        PageRecord record = recordOf(pageTag);
        ClientEvent.TaskEvent taskEvent = new ClientEvent.TaskEvent();
        taskEvent.action = task.action();
        taskEvent.type = task.type();
        taskEvent.status = task.status();
        taskEvent.operationType = task.operationType();
        taskEvent.operationDirection = task.operationDirection();
        taskEvent.sessionId = task.sessionId();
        taskEvent.contentPackage = task.details();
        // The task's action and params are also copied into an element package, giving the task
        // the same element shape a show event has.
        taskEvent.elementPackage = new ClientEvent.ElementPackage();
        taskEvent.elementPackage.action = task.action();
        taskEvent.elementPackage.params = task.params();
        // Unlike element show events, task events carry only the page's url package, never the
        // refer page.
        if (record != null) {
            taskEvent.urlPackage = record.toUrlPackage();
        }
        ClientEvent.EventPackage eventPackage = new ClientEvent.EventPackage();
        eventPackage.taskEvent = taskEvent;
        add(event(task.eventId(), task.commonParams(), eventPackage, null));
    }

    public void addCustomStatEvent(String key, String value) {
        addCustomStatEvent(CustomStatEvent.builder().key(key).value(value).build());
    }

    public void addCustomStatEvent(CustomStatEvent event) {
        ClientStat.StatPackage stat = new ClientStat.StatPackage();
        stat.customStatEvent = new ClientStat.CustomStatEvent();
        stat.customStatEvent.key = event.key();
        stat.customStatEvent.value = event.value();
        // No event package here: the stat package alone carries a statistics event.
        add(event(event.eventId(), event.commonParams(), null, stat));
    }

    public void addCustomProtoEvent(CustomProtoEvent event) {
        ClientStat.StatPackage stat = new ClientStat.StatPackage();
        stat.customProtoEvent = new ClientStat.CustomProtoEvent();
        stat.customProtoEvent.type = event.type();
        stat.customProtoEvent.payload = event.payload();
        add(event(event.eventId(), event.commonParams(), null, stat));
    }

    /**
     * type is a ClientStat.ExceptionEvent.Type (1 for a crash).
     */
    public void addExceptionEvent(String message, int type) {
        addExceptionEvent(ExceptionEvent.builder().message(message).type(type).build());
    }

    public void addExceptionEvent(ExceptionEvent event) {
        ClientStat.StatPackage stat = new ClientStat.StatPackage();
        stat.exceptionEvent = new ClientStat.ExceptionEvent();
        // The type is the raw number passed in; the number is not checked.
        stat.exceptionEvent.type = event.type();
        stat.exceptionEvent.message = event.message();
        // an exception may be the last thing the process does: send it at once
        add(event(event.eventId(), event.commonParams().toBuilder().realtime(true).build(), null, stat));
    }

    public void addAppLaunchEvent(ClientStat.LaunchEvent launchEvent) {
        ClientStat.StatPackage stat = new ClientStat.StatPackage();
        stat.launchEvent = launchEvent;
        // Launch events have an empty event id and default common params, so they are not realtime
        // unless the default says so.
        add(event("", CommonParams.builder().build(), null, stat));
    }

    /**
     * Logs the foreground time (ms) spent up to now, on the given page.
     */
    public void addAppUsageEvent(long duration, @Nullable PageRecord record) {
        add(appUsageEvent(duration, record));
    }

    /**
     * Saves the foreground time so far without logging it yet: it replaces the previous save, is
     * dropped once the final usage is logged, and is logged at the next start if the process dies
     * first.
     */
    public ClientLog.ReportEvent saveAppUsageEvent(long duration, @Nullable PageRecord record) {
        // Built now, with the current timestamp and a fresh id. At restore the id is replaced, but
        // this timestamp is kept.
        ClientLog.ReportEvent event = appUsageEvent(duration, record);
        SharedPreferences preferences = preferences();
        if (preferences != null) {
            // apply() writes asynchronously; each save overwrites the previous one under the same
            // key.
            preferences.edit()
                    .putString(PREF_SAVED_USAGE, Base64.encodeToString(MessageNano.toByteArray(event), Base64.NO_WRAP))
                    .apply();
        }
        // Returned to the caller and not added to the store here; it only reaches the store
        // through restore at a later start.
        return event;
    }

    public void clearSavedAppUsageEvent() {
        SharedPreferences preferences = preferences();
        if (preferences != null) {
            preferences.edit().remove(PREF_SAVED_USAGE).apply();
        }
    }

    /**
     * Logs the connected and the scanned access points, when the app may read them.
     */
    public void addWifiStatEvent() {
        Context c = context;
        if (c == null) {
            return;
        }
        ClientStat.WifiStatEvent wifiStat = new ClientStat.WifiStatEvent();
        try {
            WifiManager wifiManager = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return;
            }
            WifiInfo info = wifiManager.getConnectionInfo();
            // A null BSSID is taken as no current connection, and the connected package is left
            // out.
            if (info != null && info.getBSSID() != null) {
                ClientStat.WiFiPackage connected = new ClientStat.WiFiPackage();
                connected.ssid = info.getSSID() == null ? "" : info.getSSID();
                connected.bssid = info.getBSSID();
                connected.level = info.getRssi();
                connected.frequency = info.getFrequency();
                wifiStat.connectedWifi = connected;
            }
            List<ScanResult> results = wifiManager.getScanResults();
            if (results != null) {
                List<ClientStat.WiFiPackage> scanned = new ArrayList<>();
                for (ScanResult result : results) {
                    ClientStat.WiFiPackage p = new ClientStat.WiFiPackage();
                    // Null SSID or BSSID in a scan result becomes "", so every scanned entry has
                    // both strings set.
                    p.ssid = result.SSID == null ? "" : result.SSID;
                    p.bssid = result.BSSID == null ? "" : result.BSSID;
                    p.level = result.level;
                    p.frequency = result.frequency;
                    scanned.add(p);
                }
                wifiStat.scannedWifi = scanned.toArray(new ClientStat.WiFiPackage[0]);
            }
        } catch (SecurityException e) {
            Log.d(TAG, "no permission for the wifi stat: " + e.getMessage());
            return;
        }
        // Neither a connection nor any scanned access point means there is nothing worth logging.
        if (wifiStat.connectedWifi == null && wifiStat.scannedWifi.length == 0) {
            return;
        }
        ClientStat.StatPackage stat = new ClientStat.StatPackage();
        stat.wifiStatEvent = wifiStat;
        add(event("", CommonParams.builder().build(), null, stat));
    }

    /**
     * The app went to the background: what is kept is uploaded now.
     */
    public void onAppBackground() {
        // Ignored before start. Kept events are then sent once startWithConfig runs and finds the
        // store non-empty.
        if (config != null) {
            uploader.uploadSoon();
        }
    }

    public void onAppForeground(boolean newSession) {
        // Only logs the session id for a new session; no event is recorded here.
        if (newSession) {
            Log.d(TAG, "new session " + getSessionId());
        }
    }

    /**
     * Time from the start of logging to the first activity, once per process (a cold launch);
     * 0 afterwards.
     */
    public synchronized long getLaunchDuration() {
        // The first call after a start gets the time since startWithConfig, and every later call
        // gets 0 until the next start.
        if (!coldLaunchPending) {
            return 0;
        }
        coldLaunchPending = false;
        // At least 1, so a real launch is never mistaken for the 0 of a repeated call: an elapsed
        // 0 ms gives 1.
        return Math.max(1, SystemClock.elapsedRealtime() - startTime);
    }

    public String getSessionId() {
        // Empty before start; afterwards the session comes from the lifecycle callbacks.
        return lifecycleCallbacks == null ? "" : lifecycleCallbacks.getSessionId();
    }

    @Nullable
    public ClientEvent.ElementPackage buildReferElementPackage(@Nullable PageTag pageTag) {
        // Describes the previous page, by its name and params, as an element; null when there is
        // no page or no refer record.
        PageRecord record = recordOf(pageTag);
        if (record == null || record.getReferRecord() == null) {
            return null;
        }
        ClientEvent.ElementPackage elementPackage = new ClientEvent.ElementPackage();
        elementPackage.action = record.getReferRecord().getName();
        elementPackage.params = record.getReferRecord().getParams();
        return elementPackage;
    }

    @Nullable
    public ClientEvent.UrlPackage buildReferUrlPackage(@Nullable PageTag pageTag) {
        PageRecord record = recordOf(pageTag);
        return record == null || record.getReferRecord() == null ? null : record.getReferRecord().toUrlPackage();
    }

    @Nullable
    public ClientEvent.UrlPackage buildUrlPackage(@Nullable PageTag pageTag) {
        PageRecord record = recordOf(pageTag);
        return record == null ? null : record.toUrlPackage();
    }

    /**
     * Uploads what is kept now; the future ends when that try is over.
     */
    public Future<?> flush() {
        // Bypasses the uploader's own timing and tries at once, whether or not startWithConfig has
        // run.
        return uploader.uploadNow();
    }

    /**
     * The events kept and not yet accepted by the log service.
     */
    public List<ClientLog.ReportEvent> getPendingEvents() {
        return store.all();
    }

    private void logPageShow(PageRecord record) {
        ClientEvent.ShowEvent show = new ClientEvent.ShowEvent();
        show.type = ClientEvent.ShowEvent.Type.PAGE;
        show.status = record.getStatus();
        // A record without an action type is logged as ENTER. Missing details become "" and a
        // missing create duration becomes 0.
        show.action = record.getActionType() == null ? ClientEvent.ShowEvent.ActionType.ENTER : record.getActionType();
        show.urlPackage = record.toUrlPackage();
        show.contentPackage = record.getDetails() == null ? "" : record.getDetails();
        show.timeCost = record.getCreateDuration() == null ? 0 : record.getCreateDuration();
        if (record.getReferRecord() != null) {
            show.referUrlPackage = record.getReferRecord().toUrlPackage();
        }
        ClientEvent.EventPackage eventPackage = new ClientEvent.EventPackage();
        eventPackage.showEvent = show;
        // Page shows use an empty event id and the record's own common params, so the page decides
        // whether the show is realtime.
        add(event("", record.getCommonParams(), eventPackage, null));
    }

    @Nullable
    private PageRecord recordOf(@Nullable PageTag pageTag) {
        // Local copy for the same reason as in setCurrentPage; a null tag is passed on, and the
        // callbacks resolve it.
        LifecycleCallbacks callbacks = lifecycleCallbacks;
        return callbacks == null ? null : callbacks.getPageRecord(pageTag);
    }

    private ClientLog.ReportEvent appUsageEvent(long duration, @Nullable PageRecord record) {
        ClientStat.StatPackage stat = new ClientStat.StatPackage();
        stat.appUsageStatEvent = new ClientStat.AppUsageStatEvent();
        // Negative durations are clamped: -5 ms is logged as 0.
        stat.appUsageStatEvent.duration = Math.max(0, duration);
        if (record != null) {
            stat.appUsageStatEvent.urlPackage = record.toUrlPackage();
        }
        // Default common params and an empty event id, for both the logged and the saved usage
        // event.
        return event("", CommonParams.builder().build(), null, stat);
    }

    private void restoreSavedAppUsageEvent() {
        SharedPreferences preferences = preferences();
        // Nothing is saved, or there is no context yet: nothing to restore.
        String saved = preferences == null ? null : preferences.getString(PREF_SAVED_USAGE, null);
        if (saved == null) {
            return;
        }
        // Cleared before parsing, so an unreadable value is dropped once instead of failing again
        // at every start.
        clearSavedAppUsageEvent();
        try {
            ClientLog.ReportEvent event = ClientLog.ReportEvent.parseFrom(Base64.decode(saved, Base64.NO_WRAP));
            // Gets a new id from the counter, which has just been raised to the store's maximum,
            // so the restored event orders after those kept.
            event.clientIncrementId = incrementId.incrementAndGet();
            // Goes straight into the store, not through add(), so it asks for no upload itself;
            // the check at the end of startWithConfig covers it.
            store.add(event);
        } catch (InvalidProtocolBufferNanoException | IllegalArgumentException e) {
            Log.w(TAG, "dropping an unreadable saved app usage event", e);
        }
    }

    @Nullable
    private SharedPreferences preferences() {
        Context c = context;
        // Same file name on every call, so save, clear and restore all see one shared preference
        // set.
        return c == null ? null : c.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private void add(ClientLog.ReportEvent event) {
        store.add(event);
        // A realtime event asks for a prompt upload only once a config exists; before start it
        // simply waits in the store.
        if (event.realtime && config != null) {
            uploader.uploadSoon();
        }
    }

    private ClientLog.ReportEvent event(String eventId, CommonParams commonParams,
            @Nullable ClientEvent.EventPackage eventPackage, @Nullable ClientStat.StatPackage statPackage) {
        ClientLog.ReportEvent event = new ClientLog.ReportEvent();
        // Wall-clock time for the event, and an id taken from the atomic counter, so concurrent
        // callers never share one.
        event.clientTimestamp = System.currentTimeMillis();
        event.clientIncrementId = incrementId.incrementAndGet();
        event.sessionId = getSessionId();
        // Null ids and null H5 attributes become "", so these string fields are never null in the
        // message.
        event.eventId = eventId == null ? "" : eventId;
        event.sdkName = commonParams.sdkName();
        event.subBiz = commonParams.subBiz();
        event.container = commonParams.container();
        event.h5ExtraAttr = commonParams.h5ExtraAttr() == null ? "" : commonParams.h5ExtraAttr();
        event.realtime = commonParams.realtime();
        // Both packages are rebuilt for every event from the current config, user id, network and
        // location, so a change shows on the next event.
        event.commonPackage = buildCommonPackage();
        event.experiment = buildExperiments();
        event.eventPackage = eventPackage;
        event.statPackage = statPackage;
        return event;
    }

    private ClientCommon.CommonPackage buildCommonPackage() {
        KanasConfig kanasConfig = config;
        Context c = context;
        ClientCommon.CommonPackage common = new ClientCommon.CommonPackage();

        ClientBase.IdentityPackage identity = new ClientBase.IdentityPackage();
        identity.userId = userId;
        // Before start there is no config, so the event carries only the user id in its identity.
        if (kanasConfig != null) {
            identity.deviceId = kanasConfig.deviceId();
            if (kanasConfig.safetyId() != null) {
                // The safety id is read through get() for every event; a null result gives an
                // empty global id.
                String safetyId = kanasConfig.safetyId().get();
                identity.globalId = safetyId == null ? "" : safetyId;
            }
        }
        common.identityPackage = identity;

        ClientCommon.AppPackage app = new ClientCommon.AppPackage();
        if (c != null) {
            app.packageName = c.getPackageName();
            try {
                PackageInfo info = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
                app.versionName = info.versionName == null ? "" : info.versionName;
                app.versionCode = info.versionCode;
            } catch (Exception e) {
                // not installed as a package: no version
            }
        }
        common.appPackage = app;

        ClientBase.DevicePackage device = new ClientBase.DevicePackage();
        device.osVersion = "Android " + Build.VERSION.RELEASE;
        // Manufacturer followed by the model in parentheses.
        device.model = Build.MANUFACTURER + "(" + Build.MODEL + ")";
        // The Java HTTP stack's default user agent, "" when the property is unset.
        String ua = System.getProperty("http.agent");
        device.ua = ua == null ? "" : ua;
        common.devicePackage = device;

        ClientBase.NetworkPackage network = new ClientBase.NetworkPackage();
        network.type = networkType(c);
        common.networkPackage = network;

        KanasAgent agent = kanasConfig == null ? null : kanasConfig.agent();
        Location location = agent == null ? null : agent.location();
        // The agent is asked for a location at every event; no agent or no location leaves the
        // location package unset.
        if (location != null) {
            ClientBase.LocationPackage locationPackage = new ClientBase.LocationPackage();
            locationPackage.country = nonNull(location.mCountry);
            locationPackage.province = nonNull(location.mProvince);
            locationPackage.city = nonNull(location.mCity);
            locationPackage.county = nonNull(location.mCounty);
            locationPackage.street = nonNull(location.mStreet);
            locationPackage.latitude = location.mLatitude;
            locationPackage.longitude = location.mLongitude;
            common.locationPackage = locationPackage;
        }
        return common;
    }

    private ClientBase.Experiment[] buildExperiments() {
        KanasConfig kanasConfig = config;
        KanasAgent agent = kanasConfig == null ? null : kanasConfig.agent();
        Map<String, String> abTest = agent == null ? null : agent.abTestConfig();
        // No config, no agent, or a null or empty A/B map gives an empty array, never null.
        if (abTest == null || abTest.isEmpty()) {
            return ClientBase.Experiment.emptyArray();
        }
        List<ClientBase.Experiment> experiments = new ArrayList<>();
        for (Map.Entry<String, String> entry : abTest.entrySet()) {
            ClientBase.Experiment experiment = new ClientBase.Experiment();
            // Null keys or values become "", so each experiment has both strings set.
            experiment.name = nonNull(entry.getKey());
            experiment.value = nonNull(entry.getValue());
            experiments.add(experiment);
        }
        return experiments.toArray(new ClientBase.Experiment[0]);
    }

    @SuppressWarnings("deprecation")
    private static int networkType(@Nullable Context c) {
        if (c == null) {
            return ClientBase.NetworkPackage.Type.UNKNOWN_NETWORK;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // No connectivity service, no active network or a network that is not connected all
            // give NOT_CONNECTED.
            if (info == null || !info.isConnected()) {
                return ClientBase.NetworkPackage.Type.NOT_CONNECTED;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return ClientBase.NetworkPackage.Type.WIFI;
            }
            // Any connected network that is neither wifi nor mobile, such as ethernet, is reported
            // as UNKNOWN_NETWORK.
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                return ClientBase.NetworkPackage.Type.UNKNOWN_NETWORK;
            }
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_LTE:
                // NR is counted with LTE as 4G.
                case TelephonyManager.NETWORK_TYPE_NR:
                    return ClientBase.NetworkPackage.Type.MOBILE_4G;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return ClientBase.NetworkPackage.Type.MOBILE_3G;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return ClientBase.NetworkPackage.Type.MOBILE_2G;
                // Any mobile subtype not listed, such as HSUPA or EVDO_A, is MOBILE_UNKNOWN.
                default:
                    return ClientBase.NetworkPackage.Type.MOBILE_UNKNOWN;
            }
        } catch (SecurityException e) {
            return ClientBase.NetworkPackage.Type.UNKNOWN_NETWORK;
        }
    }

    private static String nonNull(@Nullable String s) {
        return s == null ? "" : s;
    }
}
