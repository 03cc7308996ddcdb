/*
 * Runs a process-wide singleton that starts device-id collection once, finds a device id in
 * memory, preferences, app storage or external storage, and passes it to a host callback. init
 * records the context and app id and limits work to the process named after the package. It then
 * runs getEGidImpl to try cached ids and start collection, and counts down the latch mCb.
 * getEGidByCallback's background task waits on that latch before getEGid picks a result or an
 * error. Error state in mErroCode/mErrMessage is written by init, getEGidImpl and
 * setNeMessageInternal, then read and cleared by getEGid. Environment reporting is registered
 * through ListenerHub, and the static OAID/VAID/AAID getters treat any value starting with "KWE"
 * as not set.
 */
package com.kuaishou.dfp;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Pair;

import com.kuaishou.android.security.matrix.SecurityMatrix;
import com.kuaishou.dfp.common.AntiSpamConfig;
import com.kuaishou.dfp.common.AppContextHolder;
import com.kuaishou.dfp.common.AppListener;
import com.kuaishou.dfp.common.CommonUtil;
import com.kuaishou.dfp.common.InterceptorHolder;
import com.kuaishou.dfp.common.TimeProvider;
import com.kuaishou.dfp.common.TraceBean;
import com.kuaishou.dfp.deviceinfo.DefaultValues;
import com.kuaishou.dfp.deviceinfo.DeviceInfoCollector;
import com.kuaishou.dfp.deviceinfo.DfpSession;
import com.kuaishou.dfp.deviceinfo.EgidStore;
import com.kuaishou.dfp.deviceinfo.PrivacyStatus;
import com.kuaishou.dfp.core.util.EnvEncoder;
import com.kuaishou.dfp.core.util.Logger;
import com.kuaishou.dfp.core.util.task.Task;
import com.kuaishou.dfp.core.util.task.TaskExecutor;
import com.kuaishou.dfp.env.EnvCollector;
import com.kuaishou.dfp.env.EnvStorage;
import com.kuaishou.dfp.report.RpManager;
import com.kuaishou.dfp.report.receiver.NetChangeReceiver;
import com.kuaishou.romid.inlet.IdCallBack;
import com.kuaishou.romid.inlet.OaHelper;
import com.kuaishou.romid.providers.KIdSupplier;

import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.CRC32;

import okhttp3.Interceptor;

import org.json.JSONObject;

public class KWEGIDDFP {


    /**
     * Only the first init call passes compareAndSet. The flag stays true even when that call
     * returns early in another process or throws, so getEGidByCallback's "call init first" failure
     * only fires when init was never called.
     */
    private static AtomicBoolean IsInited = new AtomicBoolean(false);
    /**
     * Three states: -1 not yet checked, 1 when the current process name equals the package name, 0
     * otherwise. init or doPolicyAndEnv computes it lazily, whichever runs first, and it is not
     * recomputed afterwards.
     */
    private static int PROCESSALLOW = -1;

    /**
     * Negative codes handed to ResponseDfpCallback.onFailed. getEGid forwards whatever code was
     * stored in mErroCode, and a stored ERROR_TYPE_REQUEST_FAIL_RES also releases the network
     * receiver and app listener.
     */
    public static final int ERROR_TYPE_FORMAT = -1;
    public static final int ERROR_TYPE_ACCESS_EXPTION = -2;
    public static final int ERROR_TYPE_UNKNOW = -3;
    public static final int ERROR_TYPE_NETWORK = -5;
    public static final int ERROR_TYPE_PROCESS = -6;
    public static final int ERROR_TYPE_TIMEOUT = -7;
    public static final int ERROR_TYPE_STRIKE = -8;
    public static final int ERROR_TYPE_INIT = -9;
    public static final int ERROR_TYPE_REQUEST_FAIL_CODE = -32;
    public static final int ERROR_TYPE_REQUEST_FAIL_RES = -33;
    public static final int ERROR_TYPE_REQUEST_LATENCY = -15;

    public static final int SUCCESS_TYPE_FORMAT = 0;


    public static final long TIM_1000 = 1000L;

    private TraceBean mBean = null;
    private AntiSpamConfig mConfig = null;

    /**
     * Counts the retry reports sent from getEGidImpl; it is passed to reportRetry and then
     * incremented.
     */
    public static int RETRY_TIMES = 0;

    /**
     * isEnableEnvInFestday sets this to "1" through "4" to show which user-age bucket passed
     * sampling; it stays "-1" until one does.
     */
    public static String ENV_FEST_FROM = "-1";
    /**
     * Shared step trace. Each stage appends a marker and a comma while holding the builder's lock.
     * The text is appended to the timeout and unknown failure messages and sent by
     * reportFeedTrace, and nothing here clears it.
     */
    public static StringBuilder STT_FLAG = new StringBuilder();
    /**
     * getEGidImpl resets this to empty on each call, then sets it to a reason string that depends
     * on the cache state it finds.
     */
    public static String RETRY_CHECK = "";

    /**
     * The three ids start with a "KWE_NS" placeholder, and every getter treats a value beginning
     * with "KWE" as absent. Of the three, only mOAID is updated here, by initOAIDImpl.
     */
    public static String mOAID = "KWE_NS";
    public static String mVAID = "KWE_NS";
    public static String mAAID = "KWE_NS";
    private ResponseDfpCallback mCallBack;
    /**
     * Lets callDfpCallBack deliver onSuccess at most once for the lifetime of the singleton.
     */
    private AtomicBoolean mIsBack = new AtomicBoolean(false);
    /**
     * Lets the first doPolicyAndEnv call go on to the wait and the policy setup; later calls only
     * send an event.
     */
    private AtomicBoolean IsEnvCalled = new AtomicBoolean(false);

    /**
     * One-count latch with many release points: init's early return and its exception handler, the
     * cached-id path and the storage-read task in getEGidImpl, init right after getEGidImpl, and
     * CommonUtil.collect, which receives it. Extra countDown calls on a released latch do nothing.
     * getEGidByCallback waits on it for up to 120 s and doPolicyAndEnv for up to 10 s.
     */
    private CountDownLatch mCb = new CountDownLatch(1);

    private Context mParamContext;
    private AppContextHolder mPre;
    /**
     * Guards only the write of mEgid in setIdInternal; the other code paths read and write mEgid
     * without it.
     */
    private Lock mLock = new ReentrantLock();

    /**
     * Decided in onReady from checkEnvInFestday. When true, it picks a random report delay and
     * lets mConfig.riskOnly reach the reporter.
     */
    private boolean mEnvReduce = false;

    /**
     * Holder idiom: the JVM initialises this nested class on the first instance() call, so
     * INSTANCE is created lazily and exactly once.
     */
    private static class InstanceHolder {
        private final static KWEGIDDFP INSTANCE = new KWEGIDDFP();
    }

    /**
     * Registered only by getEGid when there is no network and no receiver yet; releaseRetryWays
     * unregisters it and sets it back to null.
     */
    private NetChangeReceiver myReceiver;


    /**
     * Read through isEnableAssProcess; doPolicyAndEnv sets it true again before running the policy
     * setup.
     */
    private boolean mUseAssistPro = true;

    /**
     * In-memory device id. Once it is non-empty, getEGidLocal and getEGid return it without
     * reading storage, and setIdInternal never empties it.
     */
    private String mEgid = "";
    /**
     * An extra package name that init treats like the two hard-coded packages, so environment
     * reporting waits for doPolicyAndEnv instead of starting in init.
     */
    private String mWhitePkg = "";

    private String mErrMessage = "";
    private int mErroCode = 0;

    /**
     * -1 not decided, 0 an id exists without descend, 1 an id exists and descend is active, 2 no
     * id and the fest limit or retry count is reached. A value of 2 skips reportRetry in
     * getEGidImpl and the app-listener registration in getEGid.
     */
    private int mDescFlag = -1;
    /**
     * Set in init when a new channel differs from the stored one or privacy was already agreed. It
     * clears state in doPolicyAndEnvImpl, is passed to collect, and enables the listener
     * registration and the success trace.
     */
    private boolean mDidChanged = false;
    /**
     * Result of getEGidImpl, true only when collection was started; in onReady it forces reportEnd
     * even when preferences do not enable it.
     */
    private boolean mNeedMtt = false;

    private boolean mUserAgree = false;
    public static final KWEGIDDFP instance() {
        return InstanceHolder.INSTANCE;
    }

    private KWEGIDDFP() {

    }

    public String getSdkVersion() {
        return "1.1.9.4";
    }


    /**
     * Returns the in-memory AAID if it is real, otherwise the one stored in preferences, and ""
     * for a null context, a placeholder, a missing value or any exception. Unlike getOAID, a null
     * context gives "" even when the memory value is set.
     */
    public static String getAAID(Context context) {
        if (context != null) {
            try {
                String r = mAAID;
                if (!TextUtils.isEmpty(r) && !r.startsWith("KWE")) {
                    return r;
                }
                AppContextHolder holder = new AppContextHolder(context);
                r = holder.getAaid();
                if (!TextUtils.isEmpty(r) && !r.startsWith("KWE")) {
                    return r;
                }
            } catch (Throwable e) {
                Logger.logError(e);
            }
        }
        return "";
    }

    /**
     * Prefers the in-memory id and otherwise leaves the lookup, including the fromSP choice, to
     * CommonUtil.getEgid.
     */
    public String getEGidLocal(Context context, String appId, boolean fromSP) {
        if (!TextUtils.isEmpty(mEgid)) {
            return mEgid;
        } else {
            return CommonUtil.getEgid(context, appId, fromSP);
        }
    }


    /**
     * A null or empty name is ignored, so the previous value stays. It must be set before init for
     * init's package check to see it.
     */
    public void setSpeedPackageName(String pkg) {
        if (!TextUtils.isEmpty(pkg)) {
            mWhitePkg = pkg;
        }
    }

    /**
     * Holds the random delay chosen on the reduced path in onReady; it stays 0 otherwise.
     */
    public long getKeyConfigDelay() {
        return mKeyConfigDelay;
    }

    public boolean getUserAgreeStatus() {
        return mUserAgree;
    }

    public AntiSpamConfig getKeyConfig() {
        return mConfig;
    }

    public void setLog(boolean set) {
        Logger.setEnabled(set);
    }

    private long mKeyConfigDelay = 0;


    /**
     * Order matters here. The context must be known before the process check, the channel must be
     * compared before it is overwritten, and getEGidImpl must run before mCb is counted down and
     * before the OAID lookup and environment setup.
     */
    public void init(Context cont, String appId, String channel, boolean userAgree) {
        try {
            // A second init call does nothing, even if the first one failed partway.
            if (IsInited.compareAndSet(false,true)) {
                long l = System.currentTimeMillis();

                if (cont != null) {
                    mParamContext = cont;
                } else {
                    mParamContext = SecurityMatrix.getInstance().getInitParams().context();
                }


                // The stored privacy flag is read before anything else. When it is false,
                // getEGidImpl tries the cached id path first.
                boolean privacySp = new PrivacyStatus(mParamContext).isAgreed();


                mBean = new TraceBean();

                mBean.initStartTime = l;
                mBean.privacyAgreed = privacySp;
                mUserAgree = userAgree;

                mConfig = new AntiSpamConfig();


                // Example: in a process named package + ":DfpAssist", the name differs from the
                // package, so PROCESSALLOW becomes 0. init then releases the latch and returns,
                // and a waiting getEGidByCallback fails at once with ERROR_TYPE_PROCESS.
                if (PROCESSALLOW == -1) {
                    if (mParamContext.getPackageName().equals(EnvEncoder.getProcessName(Process.myPid()))) {
                        PROCESSALLOW = 1;
                    } else {
                        PROCESSALLOW = 0;
                    }
                }
                if (PROCESSALLOW == 0) {
                    Logger.log("init limit in main process!");
                    mCb.countDown();
                    return;
                }


                synchronized (STT_FLAG) { STT_FLAG.append("1").append(","); }
                if (mPre == null) {
                    mPre = new AppContextHolder(mParamContext);
                }


                // An empty appId is stored as "unknow" in both the preference holder and the
                // session, so the public getEGidByCallback later looks ids up under that key.
                if (!TextUtils.isEmpty(appId)) {
                    mPre.setAppId(appId);
                    DfpSession.getInstance().setAppId(appId);
                } else {
                    mPre.setAppId("unknow");
                    DfpSession.getInstance().setAppId("unknow");
                }

                // With an empty channel, mDidChanged stays false even when privacy was agreed,
                // because the privacy test is only reached inside this branch.
                if (!TextUtils.isEmpty(channel)) {
                    DfpSession.getInstance().setChannel(channel);
                    // Compares against the channel saved by an earlier run; this must happen
                    // before setChannel below replaces it.
                    if (!channel.equals(mPre.getChannel())|| privacySp) {
                        mDidChanged = true;
                    }
                    mPre.setChannel(channel);
                }
                // Reporting starts disabled; onReady restarts it only when preferences enable it.
                RpManager.getInstance(mParamContext).setEnabled(false);

                if (mBean != null) {
                    mBean.prefReadyTime = System.currentTimeMillis();
                }

                // When the stored OAID is missing or a placeholder, getEGidImpl is told
                // (init=true) to start the OAID lookup itself. Otherwise the lookup starts after
                // getEGidImpl returns.
                String oaid = mPre.getOaid();
                if (TextUtils.isEmpty(oaid) || oaid.startsWith("KWE")) {
                    synchronized (STT_FLAG) { STT_FLAG.append("2.1").append(","); }
                    mNeedMtt = getEGidImpl(appId,privacySp,true);
                    // Releasing the latch here wakes waiters even when nothing inside getEGidImpl
                    // released it.
                    mCb.countDown();

                } else {
                    synchronized (STT_FLAG) { STT_FLAG.append("2").append(","); }
                    mNeedMtt = getEGidImpl(appId,privacySp,false);
                    mCb.countDown();
                    initOAID(mParamContext);
                }


                synchronized (STT_FLAG) { STT_FLAG.append("16").append(","); }
                String pkg = mParamContext.getPackageName();
                // For every package except the two hard-coded names and mWhitePkg, environment
                // reporting starts now with no key config. For those three packages it is left to
                // doPolicyAndEnv, which rejects all other packages, so each package uses exactly
                // one of the two paths.
                if (!"com.smile.gifmaker".equals(pkg) && !"com.kuaishou.nebula".equals(pkg) && !mWhitePkg.equals(pkg)) {
                    doPolicyAndEnvImpl(null);
                }
                Logger.log("dfp init end");
            }
        } catch (Throwable e) {
            // Records an access error and stack trace for getEGid to report, and releases the
            // latch so a waiting callback does not block for 120 s.
            Logger.logError(e);
            mErroCode = KWEGIDDFP.ERROR_TYPE_ACCESS_EXPTION;
            mErrMessage = EnvEncoder.getStackTrace(e);
            mCb.countDown();
        }
    }

    public void initOAID(Context context) {
        initOAIDImpl(context);
    }


    public static void setHostInterceptor(Interceptor interceptor) {
        InterceptorHolder.setInterceptor(interceptor);
    }


    public void setIdInternal(String id) {
        // An empty id is ignored, so an id already set can never be cleared through this method.
        mLock.lock();
        if (!TextUtils.isEmpty(id)) {
            mEgid = id;
        }
        mLock.unlock();
    }

    public void setNeMessageInternal(int code, String message) {
        // The stored error is read by the next getEGid, whose finally block resets it to 0 and ""
        // after one use.
        mErroCode = code;
        mErrMessage = message;
    }


    /**
     * Public entry of the callback lookup below, for the app id init was given: the callback gets
     * the device id once init's request has answered, or why it could not be had. Only the first
     * id delivered by this instance reaches a callback; later asks read getEGidLocal.
     */
    public void getEGidByCallback(Context ct, ResponseDfpCallback callback) {
        String appId = mPre != null ? mPre.getAppId() : DfpSession.getInstance().getAppId();
        getEGidByCallback(ct, appId, callback);
    }

    /**
     * The callback is kept in a field and read when the task runs, so a later call replaces the
     * callback that an earlier pending task will use.
     */
    private void getEGidByCallback(final Context ct, final String mOrgAppId, ResponseDfpCallback callback) {
        try {
            mCallBack = callback;
            TaskExecutor.getInstance().execute(new Task() {
                @Override
                public void run() {
                    try {
                        boolean isTimeOut = false;
                        // await returns false if nobody releases the latch within 120 s. The task
                        // still goes on with isTimeOut true, which getEGid reports only when it
                        // finds no id and no stored error.
                        if (!mCb.await(120L, TimeUnit.SECONDS)) {
                            synchronized (STT_FLAG) { STT_FLAG.append("20").append(","); }
                            isTimeOut = true;
                        }
                        if (!IsInited.get()) {
                            if (mCallBack != null) {
                                mCallBack.onFailed(ERROR_TYPE_INIT, "Please call init first!");
                                return;
                            }
                            return;
                        }
                        if (PROCESSALLOW == 0) {
                            if (mCallBack != null) {
                                mCallBack.onFailed(ERROR_TYPE_PROCESS, "Limited in main process!");
                            }
                            return;
                        }
                        Logger.log("getEGidByCallback");
                        synchronized (STT_FLAG) { STT_FLAG.append("21").append(","); }
                        getEGid(ct, mOrgAppId, mCallBack, isTimeOut);

                    } catch (Throwable e) {
                        Logger.logError(e);
                    }
                }
            });
        } catch (Throwable e) {
            // This runs only when scheduling itself throws; exceptions inside the task are just
            // logged.
            String detail = EnvEncoder.getStackTrace(e);
            if (mCallBack != null) {
                mCallBack.onFailed(ERROR_TYPE_ACCESS_EXPTION, detail);
            }
        }
    }


    /**
     * Copies key-config values into mConfig, then registers a listener whose onReady starts
     * reporting and environment collection.
     */
    private void doPolicyAndEnvImpl(JSONObject keyConfig) {
        //策略配置
        if (mDidChanged) {
            // A changed channel or earlier agreement clears stored state through
            // CommonUtil.clearState before reporting starts again.
            CommonUtil.clearState(mParamContext, 8);
        }
        if (keyConfig != null) {
            try {
                Logger.log("keyConfig: " + keyConfig.toString());
                // optLong and optInt return the given default when a key is missing or cannot be
                // converted. A null keyConfig skips the whole block and leaves AntiSpamConfig's
                // own defaults in place.
                mConfig.spanStart = keyConfig.optLong("antispam_a1_span_start", 1579860000000L);
                mConfig.spanEnd = keyConfig.optLong("antispam_a1_span_end", 1579885200000L);
                mConfig.newUserRate = keyConfig.optInt("antispam_new", 100);
                mConfig.oldLt7dRate = keyConfig.optInt("antispam_old_lt_7d", 1);
                mConfig.old7To30dRate = keyConfig.optInt("antispam_old_7d_30d", 1);
                mConfig.oldGt30dRate = keyConfig.optInt("antispam_old_gt_30d", 1);
                mConfig.delayMs = keyConfig.optInt("antispam_delay", 10000);
                mConfig.retryMax = keyConfig.optInt("antispam_retry_max", 1);
                mConfig.riskOnly = keyConfig.optInt("antispam_risk_only", 0);

            } catch (Throwable e) {
                Logger.logError(e);
            }

        }
        ListenerHub.getInstance(mParamContext).register(new ListenerHub.Listener() {

            @Override
            public void onReady() {
                try {

                    // All reporting waits behind the preference switch; when it is off, only a log
                    // line is written.
                    if (mPre.isDfpEnabled()) {
                        long delay = mPre.getEnvDelay();
                        if (mPre.isRpEnabled()) {
                            Logger.log("rp start");
                            RpManager.getInstance(mParamContext).start();
                            RpManager.getInstance(mParamContext).restart();
                        } else {
                            Logger.log("rp closed!");
                        }
                        // checkEnvInFestday returns false, so this takes the else branch: the fest
                        // and retry counters are reset and the preference delay is used. On the
                        // other branch, delayMs 10000 with Math.random 0.25 gives a 2500 ms delay.
                        mEnvReduce = checkEnvInFestday();
                        if (mEnvReduce) {
                            if (mConfig.delayMs > 0) {
                                delay = (long) (mConfig.delayMs * Math.random());
                                mKeyConfigDelay = delay;
                            }
                        } else {
                            mPre.setFestCount(0);
                            mPre.setEnvRetryCount(0);
                            mPre.setRetryFlag(false);
                        }

                        // Both branches make the same reportPeriodically call; riskOnly can only
                        // be true when mEnvReduce is set. A delay of zero or below runs the call
                        // at once on the executor.
                        if (delay > 0) {
                            TaskExecutor.getInstance().schedule(new Task() {
                                @Override
                                public void run() {
                                    try {
                                        EnvCollector.reportPeriodically(mParamContext, true, mEnvReduce ? mConfig.riskOnly == 1 : false, mEnvReduce);
                                    } catch (Throwable e) {
                                        Logger.logError(e);
                                    }
                                }
                            }, delay);

                        } else {
                            Logger.log("no delay in Env!");
                            TaskExecutor.getInstance().execute(new Task() {
                                @Override
                                public void run() {
                                    try {
                                        EnvCollector.reportPeriodically(mParamContext, true, mEnvReduce ? mConfig.riskOnly == 1 : false, mEnvReduce);
                                    } catch (Throwable e) {
                                        Logger.logError(e);
                                    }
                                }
                            });
                        }

                        CommonUtil.reportStart(mParamContext, mPre);

                        // reportEnd runs when getEGidImpl started collection or preferences enable
                        // it; reportStart above runs whenever reporting is enabled.
                        if (mNeedMtt || mPre.isMttEnabled()) {
                            CommonUtil.reportEnd(mParamContext,mPre);
                        } else {
                            Logger.log("dd mtt");
                        }
                    } else {
                        Logger.log("DFP closed");
                    }
                } catch (Throwable e) {
                    Logger.logError(e);
                }
            }
        });
    }

    private void shutDownAssistProcess() {
        mUseAssistPro = false;
    }

    /**
     * The environment-setup entry for the two hard-coded packages and mWhitePkg; it mirrors init's
     * package test, which sends every other package down init's own path.
     */
    private void doPolicyAndEnv(JSONObject keyConfig) {
        try {

            if (mParamContext == null) {
                mParamContext = SecurityMatrix.getInstance().getInitParams().context();
            }
            String pkg = mParamContext.getPackageName();
            if (!"com.smile.gifmaker".equals(pkg) && !"com.kuaishou.nebula".equals(pkg) && !mWhitePkg.equals(pkg)) {
                Logger.log("env only in kuai app");
                return;
            }
            // Same lazy process check as init, in case this runs first.
            if (PROCESSALLOW == -1) {
                String processName = EnvEncoder.getProcessName(Process.myPid());
                if (mParamContext.getPackageName().equals(processName)) {
                    PROCESSALLOW = 1;
                } else {
                    PROCESSALLOW = 0;
                }
            }
            // Outside the main process, only an event with the session id is sent, and nothing is
            // collected.
            if (PROCESSALLOW == 0) {
                Logger.log("env only in main");
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("0", "2");
                    jsonObject.put("1", DfpSession.getInstance().getSessionId());
                    CommonUtil.sendEvent(SecurityMatrix.getInstance().getInitParams().context(), DfpSession.getInstance().getSessionKey(), "900104", jsonObject.toString(), true);
                } catch (Throwable e) {
                }
                return;
            }
            // The first call waits up to 10 s for init's latch and then needs IsInited. Because
            // the flag is set before that check, a first call made before init returns without
            // setup, and later calls only send the event below.
            if (IsEnvCalled.compareAndSet(false, true)) {
                mCb.await(10L, TimeUnit.SECONDS);
                if (!IsInited.get()) {
                    Logger.log("ENV CHECK init failed");
                    return;
                }
                mUseAssistPro = true;
                doPolicyAndEnvImpl(keyConfig);
                return;
            }
            // env check was already called once
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("0", "3");
                jsonObject.put("1", DfpSession.getInstance().getSessionId());
                CommonUtil.sendEvent(SecurityMatrix.getInstance().getInitParams().context(), DfpSession.getInstance().getSessionKey(), "900104", jsonObject.toString(), true);
            } catch (Throwable ee) {
            }
        } catch (Throwable e) {
            Logger.logError(e);
        }
    }

    public boolean checkEnvInFestday() {
        return false;
    }

    /**
     * True only while the current time is inside the configured span and riskOnly is 1; an
     * exception gives false.
     */
    public boolean isRiskOnly() {
        try {
            if (CommonUtil.isInSpan(mConfig.spanStart, mConfig.spanEnd)) {
                if (mConfig.riskOnly == 1) {
                    return true;
                }
            }
        } catch (Throwable e) {
            Logger.logError(e);
        }
        return false;
    }


    /**
     * Outside the span, or on any exception, this returns true. Inside the span, the user is
     * sampled by a hash of the session id against a rate for their install-age bucket.
     */
    public boolean isEnableEnvInFestday() {
        try {
            //是否在A1序列中
            if (CommonUtil.isInSpan(mConfig.spanStart, mConfig.spanEnd)) {

                // When a retry is due, counts 0 to 2 are incremented and the flag is cleared; a
                // count above 2 stops the check. Example: count 2 becomes 3, and the next due call
                // returns false.
                if (mPre.isEnvRetryDue()) {
                    int retryTime = mPre.getEnvRetryCount();
                    if (retryTime > 2) {
                        Logger.log("Env in retry status found 3  now!");
                        return false;
                    } else {
                        retryTime++;
                        mPre.setEnvRetryCount(retryTime);
                        mPre.setRetryFlag(false);
                    }
                }

                String qua = DfpSession.getInstance().getSessionId();
                CRC32 crc32 = new CRC32();
                crc32.update(qua.getBytes());
                // Maps the session id to a bucket from 1 to 100, and a bucket at or below a rate
                // passes, so rate 100 passes everyone and rate 1 about 1 in 100. Example: a CRC of
                // 12345 gives 45 + 1 = 46, which passes only when the rate is at least 46.
                // getBytes uses the platform default charset.
                long crc = crc32.getValue() % 100 + 1;
                long newUserId = mPre.getInstallTime();
                // An install time of 0 counts as a new user. If the bucket misses newUserRate,
                // time_span becomes the current time itself, which falls into the over-30-days
                // test.
                if (newUserId == 0 && crc <= mConfig.newUserRate) {
                    ENV_FEST_FROM = "1";
                    return true;
                }
                long time_span = TimeProvider.getInstance().currentTime() - newUserId;

                //7 * 24 * 60 * 60 * 1000L = 604800000L
                if (time_span <= 604800000L && crc <= mConfig.oldLt7dRate) {
                    ENV_FEST_FROM = "2";
                    return true;
                }
                //30 * 24 * 60 * 60 * 1000L = 2592000000L
                if (time_span > 604800000L && time_span <= 2592000000L && crc <= mConfig.old7To30dRate) {
                    ENV_FEST_FROM = "3";
                    return true;
                }
                if (time_span > 2592000000L && crc <= mConfig.oldGt30dRate) {
                    ENV_FEST_FROM = "4";
                    return true;
                }
                return false;
            }
        } catch (Throwable e) {
            Logger.logError(e);
        }
        return true;
    }


    /**
     * Returns true only when reporting is enabled and collect was started. It returns false after
     * the cached-id early exit, when an id exists and descend is active, when reporting is
     * disabled, and on an exception; the last two also store an error for getEGid.
     */
    private boolean getEGidImpl(String passedAppId, boolean privacyAgreed, boolean init) {
        try {

            RETRY_CHECK = "";
            synchronized (STT_FLAG) { STT_FLAG.append("3").append(","); }
            if (mBean != null) {
                mBean.egidStartTime = System.currentTimeMillis();
            }
            // Without stored privacy agreement, a cached id is tried first. Finding one releases
            // the latch at once so a waiting callback can use it.
            if (!privacyAgreed) {
                Pair<Pair<Boolean,String>,ConcurrentHashMap<String,String>> cache =
                        EgidStore.getInstance(mParamContext).getCacheState();
                if (cache != null && cache.second != null) {
                    String dline = cache.second.get("cache_e");
                    if (!TextUtils.isEmpty(dline)) {
                        mEgid = dline;
                        synchronized (STT_FLAG) { STT_FLAG.append("3.1").append(","); }
                        mCb.countDown();

                        // A cache state whose first flag is false ends the call here, with only
                        // mDescFlag set and no collection. A true flag records its reason string
                        // and goes on; a missing state records "6", and agreed privacy records
                        // "9".
                        if (cache.first != null) {
                            if (!cache.first.first) {
                                Logger.log("dp in");
                                if (mPre == null) {
                                    mPre = new AppContextHolder(mParamContext);
                                }
                                boolean isFest = CommonUtil.isFestDescend(mPre);
                                if (isFest) {
                                    Logger.log("has dfp and  fest descend now!");
                                    mDescFlag = 1;
                                } else {
                                    mDescFlag = 0;
                                }
                                return false;
                            } else {
                                RETRY_CHECK = cache.first.second;
                            }
                        } else {
                            RETRY_CHECK = "6";
                        }
                    }
                }
            } else {
                RETRY_CHECK = "9";
            }
            synchronized (STT_FLAG) { STT_FLAG.append("4").append(","); }
            // Without an id, a background task reads the stored id maps. It runs alongside the
            // rest of this method, so mEgid may or may not be set by the time the checks below
            // run.
            if (TextUtils.isEmpty(mEgid)) {
                try {
                    TaskExecutor.getInstance().execute(new Task() {
                        @Override
                        public void run() {
                            try {
                                String mdid_cache = null;
                                // Below Android 10, the app-storage copy is read first. From
                                // Android 10 on, mdid_cache stays null and only the external copy
                                // is tried.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                    mdid_cache = EnvStorage.load(mParamContext, "k_w_o_d_com_kw");
                                }
                                String diskDid = "";
                                if (TextUtils.isEmpty(mdid_cache)) {
                                    // The external copy is read when storage access is reported or
                                    // both storage permissions are held.
                                    if (CommonUtil.hasStorageAccess()) {
                                        diskDid = EgidStore.getInstance(mParamContext).readLocal();
                                    } else {
                                        if (EnvEncoder.hasPermissions(mParamContext,
                                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                                            diskDid = EgidStore.getInstance(mParamContext).readLocal();
                                        }
                                    }
                                }
                                if (!TextUtils.isEmpty(mdid_cache) || !TextUtils.isEmpty(diskDid)) {
                                    // The maps are keyed by app id. The app-storage copy wins, and
                                    // the external copy is used only when the first one parses to
                                    // nothing. A non-empty entry for passedAppId becomes mEgid and
                                    // releases the latch.
                                    LinkedHashMap<String, String> am = EgidStore.getInstance(mParamContext).parseMap(mdid_cache);
                                    if (am == null || am.size() == 0) {
                                        am = EgidStore.getInstance(mParamContext).parseMap(diskDid);
                                    }
                                    if (am != null && am.size() > 0) {
                                        if (!TextUtils.isEmpty(passedAppId)) {
                                            String temp = am.get(passedAppId);
                                            if (!TextUtils.isEmpty(temp)) {
                                                setIdInternal(temp);
                                                mCb.countDown();
                                                Logger.log("ttcb");
                                            }
                                        }
                                    }
                                }
                            } catch (Throwable e) {
                                Logger.logError(e);
                            }
                        }
                    });
                } catch (Throwable e) {
                    Logger.logError(e);
                }
            }

            synchronized (STT_FLAG) { STT_FLAG.append("5").append(","); }
            if (mPre == null) {
                mPre = new AppContextHolder(mParamContext);
            }
            if (!TextUtils.isEmpty(mEgid)) {
                synchronized (STT_FLAG) { STT_FLAG.append("5.1").append(","); }
                // When an id already exists and privacy was stored as agreed, the stored flag, the
                // trace bean and the local variable are all set to false, so collect below
                // receives false.
                if (privacyAgreed) {
                    mBean.privacyAgreed = false;
                    PrivacyStatus privacyStatus = new PrivacyStatus(mParamContext);
                    privacyStatus.setAgreed(false);
                    privacyAgreed = false;
                }
                boolean isFest = CommonUtil.isFestDescend(mPre);
                if (isFest) {
                    Logger.log("has dfp and  fest descend now!");
                    mDescFlag = 1;
                    return false;
                } else {
                    mDescFlag = 0;
                }
            } else {
                // Without an id, while descend is active: a fest limit of 1 sets flag 2. A due
                // retry increments counts 0 to 3, and a count above 3 sets flag 2. Example: count
                // 3 becomes 4, and the next due retry sets flag 2.
                boolean isFest = CommonUtil.isFestDescend(mPre);
                if (isFest) {
                    int fLimit = mPre.getFestLimit();
                    if (fLimit == 1) {
                        Logger.log("has'nt dfp but fest limit now!");
                        mDescFlag = 2;
                    }
                    if (mPre.isDfpRetryDue()) {
                        int retryTime = mPre.getDfpRetryCount();
                        if (retryTime > 3) {
                            Logger.log("has'nt dfp but found 3  now!");
                            mDescFlag = 2;
                        } else {
                            retryTime++;
                            mPre.setDfpRetryCount(retryTime);
                            mPre.setDfpRetryFlag(false);

                        }

                    }
                }

            }

            // init is true only when init found no stored OAID; the lookup also needs the
            // in-memory OAID to be a placeholder.
            if (init) {
                if (TextUtils.isEmpty(mOAID) || mOAID.startsWith("KWE")){
                    initOAIDImpl(mParamContext);
                }
            }

            synchronized (STT_FLAG) { STT_FLAG.append("6").append(","); }

            if (mPre.isDfpEnabled()) {
                mBean.egidCostTime = System.currentTimeMillis() - mBean.egidStartTime;
                synchronized (STT_FLAG) { STT_FLAG.append("7").append(","); }

                // collect receives the latch, so it can release waiters once its own work allows.
                CommonUtil.collect(mParamContext,privacyAgreed, mBean, mCb, 1, mDidChanged);
                synchronized (STT_FLAG) { STT_FLAG.append("15").append(","); }
                if (mDescFlag != 2) {
                    CommonUtil.reportRetry(mParamContext, RETRY_TIMES, false , false);
                    RETRY_TIMES++;
                }
                return true;
            } else {
                // With reporting disabled, the strike error and its message are left for getEGid
                // to report.
                mErroCode = KWEGIDDFP.ERROR_TYPE_STRIKE;
                mErrMessage = "ko_le";
                return false;
            }

        } catch (Throwable e) {
            //ACCESS exception 没调用回调
            mErroCode = KWEGIDDFP.ERROR_TYPE_ACCESS_EXPTION;
            mErrMessage = EnvEncoder.getStackTrace(e);
            Logger.logError(e);
            return false;
        }


    }

    /**
     * Looks for an id in this order: memory, EgidStore cache, app-storage map, external map. An id
     * goes to callDfpCallBack. Otherwise a stored error is reported first, then a timeout, then an
     * unknown failure.
     */
    private void getEGid(Context mContext, final String passedAppId, ResponseDfpCallback mDfpCallback, boolean timedOut) {
        String detail = null;
        try {
            if (!TextUtils.isEmpty(mEgid)) {
                callDfpCallBack(mEgid);
                return;
            }
            synchronized (STT_FLAG) { STT_FLAG.append("22").append(","); }
            String did = EgidStore.getInstance(mContext).getCachedEgid();
            String localStored = "";
            String envData = "";
            if (TextUtils.isEmpty(did)) {
                // Unlike the task in getEGidImpl, this reads app storage on every Android version.
                envData = EnvStorage.load(mContext, "k_w_o_d_com_kw");
                if (TextUtils.isEmpty(envData)) {
                    if (CommonUtil.hasStorageAccess()) {
                        localStored = EgidStore.getInstance(mContext).readLocal();
                    } else {
                        if (EnvEncoder.hasPermissions(mContext,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                            localStored = EgidStore.getInstance(mContext).readLocal();
                        }
                    }
                }

                synchronized (STT_FLAG) { STT_FLAG.append("23").append(","); }
                if (!TextUtils.isEmpty(envData) || !TextUtils.isEmpty(localStored)) {
                    LinkedHashMap<String, String> am = EgidStore.getInstance(mContext).parseMap(envData);
                    if (am == null || am.size() == 0) {
                        am = EgidStore.getInstance(mContext).parseMap(localStored);
                    }
                    if (am != null && am.size() > 0) {
                        // Only the entry for this exact app id is used; ids stored for other app
                        // ids are ignored.
                        if (!TextUtils.isEmpty(passedAppId) && am.containsKey(passedAppId)) {
                            did = am.get(passedAppId);
                        }
                    }
                }
            }
            synchronized (STT_FLAG) { STT_FLAG.append("24").append(","); }
            if (!TextUtils.isEmpty(did)) {
                callDfpCallBack(did);
                return;
            }
            synchronized (STT_FLAG) { STT_FLAG.append("25").append(","); }
            // When the channel changed and no retry limit was hit, the Application is obtained
            // through ActivityThread reflection and AppListener is registered on it. A failure is
            // only logged.
            if (mDidChanged && mDescFlag != 2) {
                try {
                    Class activityThreadClass = Class.forName("android.app.ActivityThread");
                    Object activityThread = activityThreadClass.getDeclaredMethod("currentActivityThread").invoke(null);
                    Application app = (Application) activityThreadClass.getDeclaredMethod("currentApplication").invoke(activityThread);
                    Logger.log("rere app listen");
                    AppListener.register(app);
                } catch (Throwable e) {
                    Logger.logError(e);
                }
            }

            Logger.log("check net!");
            // When offline, the network error replaces any stored error, and one connectivity
            // receiver is registered; later calls reuse it while myReceiver is set.
            if (!EnvEncoder.isNetworkConnected(mParamContext)) {
                mErroCode = ERROR_TYPE_NETWORK;
                mErrMessage = "No net";
                if (myReceiver == null) {
                    Logger.log("register Dfp net!");
                    myReceiver = new NetChangeReceiver();
                    myReceiver.setInitialized(false);
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    mParamContext.registerReceiver(myReceiver, intentFilter);
                }
                synchronized (STT_FLAG) { STT_FLAG.append("26").append(","); }
            }

            // A stored error wins over a timeout. A request-result failure also drops the receiver
            // and app listener, because no retry is wanted.
            if (mErroCode != 0) {
                detail = mErrMessage;
                if (mDfpCallback != null) {
                    try {
                        mDfpCallback.onFailed(mErroCode, detail);
                    } catch (Throwable e) {

                    }
                }

                if (mErroCode == ERROR_TYPE_REQUEST_FAIL_RES) {
                    Logger.log("FAIL_RELS");
                    releaseRetryWays(true);
                }
            } else if (timedOut) {
                detail = "Just OverTime ";
                if (mDfpCallback != null) {
                    try {
                        // Timeout and unknown failures add the step trace to the message to show
                        // how far init got.
                        mDfpCallback.onFailed(ERROR_TYPE_TIMEOUT, detail + STT_FLAG.toString());
                    } catch (Throwable e) {
                    }
                }
            } else {
                detail = "unknow ";
                if (mDfpCallback != null) {
                    try {
                        mDfpCallback.onFailed(ERROR_TYPE_UNKNOW, detail + STT_FLAG.toString());
                    } catch (Throwable e) {

                    }
                }
            }

        } catch (Throwable e) {
            detail = EnvEncoder.getStackTrace(e);
            if (mDfpCallback != null) {
                mDfpCallback.onFailed(ERROR_TYPE_ACCESS_EXPTION, detail);
            }
        } finally {
            // The stored error is reset after each call, so the next call starts with no error
            // whether this one succeeded or failed.
            mErrMessage = "";
            mErroCode = 0;
        }
    }


    /**
     * The OAID arrives asynchronously through OaHelper's callback; this method returns before it
     * does.
     */
    private void initOAIDImpl(final Context context) {
        try{
            OaHelper.getSingletonInstance().initSdk(context, false, new IdCallBack() {
                @Override
                public void OnSupport(boolean isSupport, KIdSupplier supplier) {
                    String oaid = null;
                    try {
                        // The query is skipped only when isSupport is false and supplier is null
                        // together; a supplier that is present is queried even when isSupport is
                        // false.
                        if (!isSupport && supplier == null) {
                            Logger.log("not support OAID");
                        } else {
                            oaid = supplier.getOAID();
                            if (!TextUtils.isEmpty(oaid)) {
                                mOAID = oaid;
                            }
                        }
                        Logger.log("get OAID " + oaid);
                        // Releases OaHelper's own latch once the lookup has finished, whether or
                        // not an id was found.
                        OaHelper.getSingletonInstance().releaseCountDownLatch();
                    } catch (Throwable e) {
                        Logger.logError(e);
                    } finally {
                        // The supplier's service is released, and a real OAID is saved to
                        // preferences, so getOAID and init's next stored-OAID check can find it.
                        try {
                            if (supplier != null){
                                supplier.releaseService();
                            }
                            if (!TextUtils.isEmpty(mOAID) && !mOAID.startsWith("KWE")) {
                                if (mPre == null) {
                                    mPre = new AppContextHolder(context);
                                }
                                mPre.setOaid(mOAID);
                            }
                        } catch (Throwable e) {
                        }
                    }
                }
            });
        }catch (Throwable e){
            Logger.logError(e);
        }

    }

    /**
     * Unlike getAAID and getVAID, a real in-memory OAID is returned even when the context is null;
     * preferences are read only with a context.
     */
    public static String getOAID(Context context) {
        try {
            String r = mOAID;
            if (!TextUtils.isEmpty(r) && !r.startsWith("KWE")) {
                return r;
            } else {
                if (context != null) {
                    AppContextHolder holder = new AppContextHolder(context);
                    r = holder.getOaid();
                    if (!TextUtils.isEmpty(r) && !r.startsWith("KWE")) {
                        return r;
                    }
                }
            }
        } catch (Throwable e) {
            Logger.logError(e);
        }
        return "";
    }

    public static String getVAID(Context context) {
        if (context != null) {
            try {
                String r = mVAID;
                if (!TextUtils.isEmpty(r) && !r.startsWith("KWE")) {
                    return r;
                }
                AppContextHolder holder = new AppContextHolder(context);
                r = holder.getVaid();
                if (!TextUtils.isEmpty(r) && !r.startsWith("KWE")) {
                    return r;
                }
            } catch (Throwable e) {
                Logger.logError(e);
            }
        }
        return "";
    }

    /**
     * Example: for package "a.b", the process "a.b:DfpAssist" matches. On Android 10 and later,
     * "a.b:DfpAssist:" followed by DfpAssistService's canonical name also matches; an exception
     * gives false.
     */
    public static boolean isDfpAssistPro(Context mContext) {
        boolean b = false;
        try {
            String processName = EnvEncoder.getProcessName(Process.myPid());
            String mainProcess = mContext.getPackageName();
            String mAProcess = mainProcess + ":DfpAssist";
            b = mAProcess.equals(processName);
            if (!b && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                b = (mainProcess + ":DfpAssist:" + DfpAssistService.class.getCanonicalName()).equals(processName);
            }
        } catch (Throwable e) {
            Logger.logError(e);
        }
        return b;

    }

    public boolean isEnableAssProcess() {
        return mUseAssistPro;
    }


    /**
     * Needs a callback and a non-empty id. The first call that gets past mIsBack fires onSuccess,
     * then resets the session, releases the retry hooks and, if the channel changed, sends a
     * trace. The return value is true whenever any success has been delivered, including for later
     * calls that were dropped.
     */
    public boolean callDfpCallBack(String did) {
        try {

            if (mCallBack != null && !TextUtils.isEmpty(did)) {
                if (mIsBack.compareAndSet(false, true)) {
                    Logger.log("ca by me");

                    try {
                        mCallBack.onSuccess(did);
                    } catch (Throwable e) {

                    }

                    try {
                        // The session is reset before the trace is built, so the trace carries the
                        // session id taken after the reset.
                        DfpSession.getInstance().reset();
                        releaseRetryWays(false);
                        if (mDidChanged) {
                            try {
                                JSONObject object = new JSONObject();
                                object.put("0", "10");
                                object.put("net", Boolean.toString(EnvEncoder.isNetworkOn(mParamContext)));
                                object.put("1", DfpSession.getInstance().getSessionId());
                                object.put("2", Integer.toString(9));
                                object.put("out", did);
                                CommonUtil.sendTraceCallback(mParamContext, "900100", object.toString());
                            } catch (Throwable e) {

                            }
                        }
                    } catch (Throwable e) {
                        Logger.logError(e);

                    }

                } else {
                    Logger.log("back give up");
                }
            }

        } catch (Throwable e) {
            Logger.logError(e);
        }

        return mIsBack.get();
    }

    /**
     * On the executor, when CommonUtil.isPlanEnabled allows it (default true), sends a snapshot of
     * collector stages, callback and init flags, the step trace, the current id and the given
     * response. A missing context sends nothing.
     */
    public void reportFeedTrace(String response) {
        try {
            Context p = mParamContext;
            if (p == null) {
                p = SecurityMatrix.getInstance().getInitParams().context();
            }
            if (p != null) {
                final Context finalContext = p;
                TaskExecutor.getInstance().execute(new Task() {
                    @Override
                    public void run() {
                        try {
                            boolean isE = CommonUtil.isPlanEnabled(new AppContextHolder(finalContext), "plc43", true);
                            if (isE) {
                                JSONObject ext = new JSONObject();
                                ext.put("0", DeviceInfoCollector.collectStatus);
                                ext.put("1", mIsBack.get());
                                ext.put("2", IsInited.get());
                                ext.put("3", new PrivacyStatus(finalContext).isAgreed());
                                ext.put("4", DeviceInfoCollector.collectStageA);
                                ext.put("5", DeviceInfoCollector.collectStageB);
                                ext.put("net", Boolean.toString(EnvEncoder.isNetworkConnected(finalContext)));
                                ext.put("6", STT_FLAG.toString());
                                ext.put("7", mEgid);
                                ext.put("8", response);
                                ext.put("9", DefaultValues.getDefaults());
                                CommonUtil.sendTrace(finalContext, "900103", ext.toString());

                            }

                        } catch (Throwable e) {
                            Logger.logError(e);
                        }
                    }
                });
            }
        } catch (Throwable e) {

        }


    }



    /**
     * Unregisters the connectivity receiver only when both it and the context exist, clears the
     * field so getEGid can register again, and always unregisters AppListener.
     */
    public void releaseRetryWays(boolean force) {
        try {
            if (mParamContext != null) {
                if (myReceiver != null) {
                    mParamContext.unregisterReceiver(myReceiver);
                    myReceiver = null;
                }
            }
            AppListener.unregister();
        } catch (Throwable e) {
            Logger.logError(e);
        }
    }


    public void userForceDfp() {

    }
}
