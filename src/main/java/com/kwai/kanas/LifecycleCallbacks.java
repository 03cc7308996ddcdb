/*
 * Tracks activity and app lifecycle for Kanas. As activity lifecycle callbacks, it keeps one
 * PageTracker per live activity, keyed by hashCode, and moves the current tracker as activities
 * are created, started and resumed; destroyed trackers are kept in a small LRU map so page tags
 * can still be resolved. As a LifecycleObserver on ON_START and ON_STOP, it handles foreground and
 * background changes: it measures time away, rotates the session id, emits hot-launch events, and
 * runs RxJava interval timers for app-usage and Wi-Fi stat events. Pages passed to addPage are
 * queued between an activity pause and the next activity callback, then drained into whichever
 * tracker is current.
 */
package com.kwai.kanas;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.kuaishou.protobuf.log.nano.ClientLog;
import com.kuaishou.protobuf.log.stat.nano.ClientStat;
import com.kwai.kanas.usage.AppUsageTracker;
import com.kwai.kanas.debug.PageInfoView;
import com.kwai.kanas.interfaces.KanasConfig;
import com.kwai.kanas.interfaces.OnAddLaunchEventListener;
import com.kwai.kanas.interfaces.Page;
import com.kwai.kanas.interfaces.PageTag;
import com.kwai.kanas.page.PageRecord;
import com.kwai.kanas.page.PageTracker;
import com.kwai.middleware.azeroth.Azeroth;
import com.kwai.middleware.azeroth.utils.CommonUtils;
import com.kwai.middleware.azeroth.utils.SystemUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    /**
     * Delay of 5 s before the first Wi-Fi stat event after each return to the foreground.
     */
    private static final int WIFI_STAT_INITIAL_DELAY_MS = 5000;
    /**
     * key: activity的hashCode
     */
    private SparseArray<PageTracker> pageTrackers = new SparseArray<>();
    /**
     * Insertion-ordered map whose removeEldestEntry drops the oldest entry once a 21st is added.
     * This keeps at most 20 trackers of destroyed activities, so getPageRecord can still find tags
     * for recently closed screens.
     */
    private LinkedHashMap<Integer, PageTracker> destroyedPageTrackers = new LinkedHashMap<Integer, PageTracker>(20) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Integer, PageTracker> eldest) {
            return size() > 20;
        }
    };
    /**
     * Tracker of the activity last seen in onActivityCreated, onActivityStarted or
     * onActivityResumed. It is null until the first activity is created.
     */
    private PageTracker pageTracker;
    private SharedPreferences preferences;

    /**
     * 是否需要新开一个session
     */
    private boolean newSessionEnabled = true;

    /**
     * 记录切换到后台的时间
     */
    private long lastBackgroundTime = -1L;

    /**
     * 记录切换到前台的时间
     */
    private long foregroundStartTime = -1;

    /**
     * 记录上一次统计使用时长的时间
     */
    private long lastUsageTime = -1L;

    /**
     * app使用时长事件上报定时器
     */
    private Disposable appUsageDisposable = null;

    /**
     * 当前是否在前台
     */
    private boolean foreground = false;
    /**
     * Wi-Fi stat timer, active only while in the foreground; disposed in onBackground.
     */
    private Disposable wifiStatDisposable = null;

    private Handler mainHandler;

    /**
     * When false, addPage queues pages instead of applying them. It is set true by
     * flushPendingPages and by the first onActivityCreated, and false by onActivityPaused.
     */
    private boolean pageFlushPaused = false;
    /**
     * FIFO queue drained by flushPendingPages in insertion order.
     */
    private Queue<Page> pendingPages = new LinkedBlockingQueue<>();

    /**
     * 记录上一个的activityHash对应的actionType
     */
    private Integer lastActionType = null;

    /**
     * 当前的session id
     */
    private String sessionId = UUID.randomUUID().toString();

    private PageDelegate pageDelegate;

    /**
     * 记录当前的activity
     */
    private WeakReference<Activity> resumedActivity;

    /**
     * Reads the context from Azeroth, so Azeroth must be initialised before this is constructed.
     */
    public LifecycleCallbacks(PageDelegate delegate) {
        this.pageDelegate = delegate;
        preferences = Azeroth.get().getContext().getSharedPreferences("KanasSharedPreference", Context.MODE_PRIVATE);
    }

    /**
     * Switching to direct mode before draining makes later addPage calls skip the queue. Requires
     * pageTracker to be non-null; onActivityStarted and onActivityResumed call this
     * unconditionally.
     */
    private void flushPendingPages() {
        pageFlushPaused = true;
        while (pendingPages.size() > 0) {
            Page page = pendingPages.remove();
            pageTracker.addPage(page);
        }
        refreshPageInfo();
    }


    private void refreshPageInfo() {
        // Only an explicit Boolean.FALSE disables the overlay; a null config value counts as
        // enabled.
        if (!Boolean.FALSE.equals(Kanas.get().getConfig().showPageInfoView())) {
            getMainHandler().post(this::updatePageInfoView);
        }
    }

    private Handler getMainHandler() {
        // Lazily created and not synchronized; the handler is bound to the main looper whichever
        // thread first asks for it.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * 切换到后台，主进程，上报app usage
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private synchronized void onBackground() {
        //记录切换到后台的时间戳
        lastBackgroundTime = SystemClock.elapsedRealtime();
        //若配置了 AppUsage 自动上报，且在主进程
        if (Kanas.get().getConfig().autoAddAppUsageEvent() && SystemUtils.isInMainProcess(Azeroth.get().getContext())) {
            //停止 AppUsage 的周期性上报
            if (appUsageDisposable != null && !appUsageDisposable.isDisposed()) {
                // Stops the periodic timer so it does not report the same span a second time after
                // the final report below.
                appUsageDisposable.dispose();
            }
            //上报本次的 AppUsage（即使时间间隔不足上报周期）
            Kanas.get().addAppUsageEvent(lastBackgroundTime - lastUsageTime + AppUsageTracker.get().getPendingDuration(),
                    pageTracker.getCurrentRecord());
            // The event above reported lastBackgroundTime - lastUsageTime plus the pending
            // duration. For example, last usage at 10 000 ms, background at 25 000 ms and 500 ms
            // pending give 15 500 ms. Moving lastUsageTime forward makes the next interval start
            // here.
            lastUsageTime = lastBackgroundTime;
            // Clears the pending duration so it is not added to the next report as well.
            AppUsageTracker.get().reset();
        }

        foreground = false;
        Kanas.get().onAppBackground();
        // Wi-Fi stats are not sent in the background; onForeground restarts them.
        cancelWifiStat();
    }

    /**
     * 切换到前台，主进程，计算离开时长
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onForeground() {
        //记录切换到前台的时间戳
        foregroundStartTime = SystemClock.elapsedRealtime();
        // Usage intervals start at the foreground time, so time spent in the background is never
        // counted as usage.
        lastUsageTime = foregroundStartTime;

        foreground = true;
        // A negative lastBackgroundTime means the app has not yet gone to the background, so the
        // first start gives 0. In that case there is no new session and no hot launch. Example:
        // background at 60 000 ms and foreground at 100 000 ms give 40 000 ms.
        long leaveDuration = lastBackgroundTime >= 0 ? foregroundStartTime - lastBackgroundTime : 0;
        //计算从后台切换到前台的时间间隔
        //如果超过 sessionInterval 配置
        boolean createNewSession = false;
        // The session id is replaced only if rotation is enabled and the time away is strictly
        // longer than newSessionBkgIntervalMs.
        if (newSessionEnabled && leaveDuration > Kanas.get().getConfig().newSessionBkgIntervalMs()) {
            //生成新的 sessionId
            String newSessionId = UUID.randomUUID().toString();
            sessionId = newSessionId;
            foregroundStartTime = SystemClock.elapsedRealtime();
            createNewSession = true;
        }

        // A hot launch is only recorded in the main process, and only when the time away exceeds
        // hotLaunchBkgIntervalMs.
        if (Kanas.get().getConfig().autoLaunchEvent()
                && leaveDuration > Kanas.get().getConfig().hotLaunchBkgIntervalMs()
                && SystemUtils.isInMainProcess(Azeroth.get().getContext())) {
            ClientStat.LaunchEvent launchEvent = new ClientStat.LaunchEvent();
            launchEvent.cold = false;
            launchEvent.mode = 2;
            Kanas.get().addAppLaunchEvent(launchEvent);
            OnAddLaunchEventListener listener = Kanas.get().getConfig().onAddLaunchEventListener();
            if (listener != null) {
                // No Bundle exists for a return from the background; the activity may be null if
                // its weak reference was cleared.
                listener.onAddLaunchEvent(launchEvent.cold, resumedActivity != null ? resumedActivity.get() : null, null);
            }
        }

        // Tells Kanas whether the session id was just rotated.
        Kanas.get().onAppForeground(createNewSession);
        //启动定时上报
        startAppUsageTimer();
        startWifiStat();
    }

    @Nullable
    public PageRecord getCurrentPageRecord() {
        // Returns null before any activity has been created.
        return pageTracker != null ? pageTracker.getCurrentRecord() : null;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Requires at least one activity to have been created, since pageTracker is null until then.
     */
    public void flushPageTracker() {
        pageTracker.flush();
    }

    /**
     * 启动AppUsage上报的定时器
     */
    void startAppUsageTimer() {
        // Runs only in the main process, with a positive save interval, and once lastUsageTime is
        // set by the first onForeground. Observable.interval emits its first tick only after one
        // full interval. Errors are dropped by the empty consumer.
        if (Kanas.get().getConfig().autoAddAppUsageEvent() && SystemUtils.isInMainProcess(Azeroth.get().getContext())
                && Kanas.get().getConfig().appUsageSaveInterval() > 0 && lastUsageTime >= 0) {
            //停止上一个的定时器
            if (appUsageDisposable != null && !appUsageDisposable.isDisposed()) {
                // Disposing the previous timer first ensures that only one usage timer is ever
                // active.
                appUsageDisposable.dispose();
            }

            appUsageDisposable = Observable.interval(Kanas.get().getConfig().appUsageSaveInterval(), TimeUnit.MILLISECONDS)
                    .doOnNext(this::reportAppUsage).subscribeOn(Schedulers.io())
                    .subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
        }

    }

    void cancelWifiStat() {
        // Safe to call repeatedly; an already disposed timer is left alone.
        if (wifiStatDisposable != null && !wifiStatDisposable.isDisposed()) {
            wifiStatDisposable.dispose();
        }
    }

    void startWifiStat() {
        KanasConfig config = Kanas.get().getConfig();
        if (config.autoWifiStatEvent() && SystemUtils.isInMainProcess(Azeroth.get().getContext())) {
            cancelWifiStat();
            // The first tick comes after WIFI_STAT_INITIAL_DELAY_MS, then one every
            // wifiStatIntervalMs. Ticks run on the io scheduler.
            wifiStatDisposable = Observable.interval(
                            WIFI_STAT_INITIAL_DELAY_MS,
                            config.wifiStatIntervalMs(),
                            TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .subscribe(LifecycleCallbacks::flushKanasEvents, Functions.emptyConsumer());
        }
    }

    public boolean isForeground() {
        return foreground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        setResumedActivity(activity);
        //监控App启动
        if (pageTrackers.size() == 0 && Kanas.get().getConfig().autoLaunchEvent() && SystemUtils.isInMainProcess(activity)) {
            // Runs only when no live activity is tracked, such as the first activity of the
            // process. A positive launch duration from Kanas marks the launch cold (mode 1);
            // otherwise it is recorded as mode 2, like a hot launch.
            ClientStat.LaunchEvent launchEvent = new ClientStat.LaunchEvent();
            long lastLaunchDuration = Kanas.get().getLaunchDuration();
            if (lastLaunchDuration > 0) {
                //冷启动
                launchEvent.cold = true;
                launchEvent.mode = 1;
                Kanas.get().addAppLaunchEvent(launchEvent);
            } else {
                launchEvent.cold = false;
                launchEvent.mode = 2;
                Kanas.get().addAppLaunchEvent(launchEvent);
            }
            OnAddLaunchEventListener listener = Kanas.get().getConfig().onAddLaunchEventListener();
            if (listener != null) {
                listener.onAddLaunchEvent(launchEvent.cold, activity, savedInstanceState);
            }
        }
        //把之前缓存的page先行add
        if (this.pageTracker != null) {
            // Queued pages go to the outgoing activity's tracker before the current tracker
            // switches to the new activity.
            flushPendingPages();
        } else {
            // With no tracker yet, there is nowhere to put queued pages, so they are discarded and
            // direct mode begins.
            pageFlushPaused = true;
            pendingPages.clear();
        }

        int activityHash = activity.hashCode();
        if (pageTrackers.get(activityHash) == null) {
            PageRecord lastRecord = null;
            // The new tracker inherits the previous page as its predecessor only if the previous
            // activity is still alive, that is, still in pageTrackers.
            if (this.pageTracker != null && pageTrackers.get(this.pageTracker.activityHash) != null) {
                lastRecord = this.pageTracker.getCurrentRecord();
            }
            //创建新的PageTracker
            PageTracker pageTracker = new PageTracker(activity, lastRecord, pageDelegate);
            pageTrackers.append(activityHash, pageTracker);
        } else {
            if (this.pageTracker != null) {
                // When a tracker already exists for this hash, only the outgoing page's action
                // type is remembered, for the next onResume.
                lastActionType = this.pageTracker.getCurrentRecord().getActionType();
            }
        }
        this.pageTracker = pageTrackers.get(activityHash);
        showPageInfo(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        setResumedActivity(activity);
        PageTracker pageTracker = pageTrackers.get(activity.hashCode());
        // When focus moves to another activity, the outgoing tracker's current action type is
        // saved before the switch.
        if (this.pageTracker != pageTracker) {
            lastActionType = this.pageTracker.getCurrentRecord().getActionType();
            this.pageTracker = pageTracker;
        }
        flushPendingPages();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        setResumedActivity(activity);
        PageTracker pageTracker = pageTrackers.get(activity.hashCode());
        if (this.pageTracker != pageTracker) {
            lastActionType = this.pageTracker.getCurrentRecord().getActionType();
            this.pageTracker = pageTracker;
        }
        flushPendingPages();
        // Gives the resumed tracker the action type of the page that was current before it.
        pageTrackers.get(activity.hashCode()).onResume(lastActionType);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Non-null only when the activity is finishing; the current record's action type is then
        // passed to the tracker's onPause.
        Integer lastActionType = null;
        if (activity.isFinishing()) {
            lastActionType = pageTracker.getCurrentRecord().getActionType();
        }
        pageTrackers.get(activity.hashCode()).onPause(lastActionType);
        // From here on, addPage queues pages until the next create, start or resume picks the
        // right tracker.
        pageFlushPaused = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        int activityHash = activity.hashCode();
        // The tracker is moved into the LRU map before removal so tags pointing at this activity
        // remain resolvable.
        destroyedPageTrackers.put(activityHash, pageTrackers.get(activityHash));
        pageTrackers.remove(activityHash);
    }

    /**
     * Called on the io scheduler by the usage timer, and synchronized with onBackground because
     * both read and move lastUsageTime.
     */
    private synchronized void reportAppUsage(Long aLong) {
        //记录最新记录时间
        long nowTimestamp = SystemClock.elapsedRealtime();
        //计算离上隔上报的时间差
        long interval = nowTimestamp - lastUsageTime + AppUsageTracker.get().getPendingDuration();
        //记录本次上报时间
        lastUsageTime = nowTimestamp;
        //添加事件
        ClientLog.ReportEvent reportEvent = Kanas.get().saveAppUsageEvent(interval, pageTracker.getCurrentRecord());
        // Example: lastUsageTime 5 000 ms, now 65 000 ms and nothing pending give a 60 000 ms
        // interval. The interval and the saved event are handed to AppUsageTracker.
        AppUsageTracker.get().update(interval, reportEvent);
    }

    /**
     * 在activity上显示页面调试信息
     */
    private void showPageInfo(Activity activity) {
        // Uses the same opt-out rule as refreshPageInfo, and posts the view change to the main
        // thread.
        if (!Boolean.FALSE.equals(Kanas.get().getConfig().showPageInfoView())) {
            getMainHandler().post(() -> addDebugLayout(activity));
        }
    }

    private void updatePageInfoView() {
        // Does nothing if the activity has been collected or is finishing.
        Activity activity = resumedActivity == null ? null : resumedActivity.get();
        if (activity != null && !activity.isFinishing()) {
            View decorView = activity.getWindow().getDecorView();
            if (decorView != null) {
                PageInfoView pageInfoView = decorView.findViewById(R.id.kanas_debug_layout_page_info);
                if (pageInfoView != null) {
                    pageInfoView.refresh();
                }
            }
        }
    }

    private static void addDebugLayout(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            View decorView = activity.getWindow().getDecorView();
            if (decorView != null) {
                // The overlay is added as the top child of the decor view and given a fixed id, so
                // updatePageInfoView can find it later.
                View debugLayout = new PageInfoView(activity);
                ViewGroup parentView = (ViewGroup) decorView;
                parentView.addView(debugLayout);
                debugLayout.setId(R.id.kanas_debug_layout_page_info);
                debugLayout.bringToFront();
            }
        }
    }

    /**
     * Lookup order: the live tracker for the tag's activity hash, then the destroyed-tracker LRU,
     * then that tracker's findRecord. A miss falls back to the current record, which may itself be
     * null.
     */
    public PageRecord getPageRecord(PageTag pageTag) {
        PageRecord record = null;
        if (pageTag == null) {
            if (Azeroth.get().isDebugMode()) {
                Log.w("Kanas", "不建议设置pageTag为null", new IllegalArgumentException());
            }
            record = getCurrentPageRecord();
        } else {
            PageTracker pageTracker = pageTrackers.get(pageTag.activityHash());
            //从已销毁的页面中查找
            if (pageTracker == null) {
                pageTracker = destroyedPageTrackers.get(pageTag.activityHash());
            }
            if (pageTracker != null) {
                record = pageTracker.findRecord(pageTag);
            }
            if (record == null) {
                if (Azeroth.get().isDebugMode()) {
                    Log.e("Kanas", "找不到pageTag对应的Page， pageTag: " + CommonUtils.GSON.toJson(pageTag), new IllegalArgumentException());
                }
                record = getCurrentPageRecord();
            }
        }
        return record;
    }

    private void setResumedActivity(Activity activity) {
        Activity mayBe = resumedActivity == null ? null : resumedActivity.get();
        // Skips creating a new WeakReference when the activity is already the stored one.
        if (mayBe != null && mayBe == activity) {
            return;
        }
        resumedActivity = new WeakReference<>(activity);
    }

    private static void flushKanasEvents(Long aLong) {
        // The tick value is ignored; each tick adds one Wi-Fi stat event.
        Kanas.get().addWifiStatEvent();
    }

    public void addPage(Page page) {
        // While not in direct mode, pages wait in the queue for the next activity callback to
        // route them.
        if (!pageFlushPaused) {
            pendingPages.add(page);
        } else {
            pageTracker.addPage(page);
            refreshPageInfo();
        }
    }

    /**
     * When false, onForeground keeps the current session id however long the app was away.
     */
    public void setNewSessionEnabled(boolean newSessionEnabled) {
        this.newSessionEnabled = newSessionEnabled;
    }
}
