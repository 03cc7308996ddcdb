/*
 * Acts as the central entry point for a set of ad SDK adapters. At class load, each class name in
 * CHANNEL_IMPL is instantiated by reflection into CHANNEL, keyed by the channel the adapter
 * reports, and the first one loaded becomes the default. Callers supply per-channel Params, pick a
 * default, call onAppCreate and init, then load ads by type, by scene or by automatic channel
 * choice. Each load path resolves an IAD and a slot id, posts to the main handler, and validates
 * with checkError. It then tries the generic loadAd before falling back to a per-type method (0
 * banner, 1 interstitial, 2 video, 3 reward video). The inner EventHandler tracks background and
 * foreground times to tell the game whether a splash ad (type 4) may play.
 */
package com.kwai.allin.ad;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.kwai.allin.ad.auto.task.ConfigTask;
import com.kwai.allin.ad.base.AppUtil;
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.ad.base.JavaUtil;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.config.ADConfigManagerV2;
import com.kwai.allin.ad.config.ADExposeLimitManager;
import com.kwai.allin.ad.config.DefaultADConfigManager;
import com.kwai.allin.ad.config.model.DefaultADSlotIds;
import com.kwai.allin.ad.config.model.DefaultADStrategy;
import com.kwai.allin.ad.config.model.SetupConfig;
import com.kwai.allin.ad.newapi.ADApiV2;
import com.kwai.allin.ad.preload.ADPreloadManager;
import com.kwai.common.internal.event.KwaiEventHandler;
import com.kwai.common.internal.event.event.App2HomeEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton façade; most state is static and shared by the static load paths and the single
 * instance held in api.
 */
public class ADApi {
    /**
     * Per-ad-type channel choice read by currentAdImpl; while null, every type resolves to
     * adDefaultImpl.
     */
    private ConfigChannel config;

    /**
     * Channel key of the default adapter; set by the first adapter that registers, and setDefault
     * only changes it to a key already in CHANNEL.
     */
    private static String DEFAULT_CHANNEL;

    /**
     * Order matters: the first name that JavaUtil.getInstance turns into a non-null IAD becomes
     * DEFAULT_CHANNEL, and any name that yields null is skipped without error.
     */
    protected static final String[] CHANNEL_IMPL = {"com.kwai.allin.ad.api.Pangolin",
            "com.kwai.allin.ad.api.Sigmob",
            "com.kwai.allin.ad.api.KwaiAd",
            "com.kwai.allin.ad.api.GdtAd",
            "com.kwai.allin.ad.api.VIVO",
            "com.kwai.allin.ad.api.OPPOApi",
            "com.kwai.allin.ad.api.XIAOMIApi",
            "com.kwai.allin.ad.api.UCApi",
            "com.kwai.allin.ad.api.M4399Api",
            "com.kwai.allin.ad.api.HUAWEIApi",
            "com.kwai.allin.ad.guaranteed.api.GuaranteedApi",
            "com.kwai.allin.ad.mintegral.api.MintegralApi"
    };

    /**
     * Priority list of channel keys for automatic selection, filled lazily by splitting the saved
     * "KEY_AD_CHANNEL" preference on ':'; stays null while nothing has been saved.
     */
    private static String[] DEF_CHANNEL;
    /**
     * Built-in priority order of channel keys, scanned by getAutoApi when neither the server
     * config nor DEF_CHANNEL yields a registered adapter.
     */
    private static String[] DEF_CHANNEL_LOCAL = new String[]{"kwai", "bytedance", "gdt", "sigmob", "oppo", "vivo", "huawei", "uc", "xiaomi", "4399", "guaranteed", "mintegral"};

    /**
     * Cached device id; an empty or null value makes getDeviceId query the telephony service
     * again.
     */
    private static String IMEI = "";
    private static boolean DEBUG = false;
    /**
     * Checked by requestImei before it asks the main activity for the phone-state permission.
     */
    private static boolean CAN_REQUEST_PERMISSION = true;

    /**
     * Adapter registry keyed by getSDKChannel(); an adapter reporting a key already present
     * replaces the earlier entry.
     */
    public static Map<String, IAD> CHANNEL = new HashMap<>();
    /**
     * Bound to the main looper, so every load path runs its adapter calls on the UI thread, after
     * the calling method has returned.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Static fields initialize in textual order, so this instance is built before the static block
     * fills CHANNEL; adDefaultImpl therefore starts null and getApi resolves it lazily.
     */
    protected static ADApi api = new ADApi();

    /**
     * Positions registered before any SetupConfig exists; merged into the next setupConfig call
     * whose config carries no positions.
     */
    private Map<String, Integer> mPositionsMapTemp;

    /**
     * mEventHandler is a field initializer, so it is already constructed when the constructor body
     * registers it for app foreground/background events.
     */
    public ADApi() {
        mEventHandler.register();
    }

    static {
        // Runs after CHANNEL and api are initialized, so addAdImpl can write into the map and set
        // DEFAULT_CHANNEL.
        for (String str : CHANNEL_IMPL) {
            addAdImpl(str);
        }
    }

    /**
     * Instantiates the named class as an IAD and registers it under its own channel key. For
     * example, if the first CHANNEL_IMPL entry yields null and the second loads, the second
     * adapter's channel becomes DEFAULT_CHANNEL.
     */
    private static void addAdImpl(String str) {
        IAD temp = JavaUtil.getInstance(str, IAD.class);
        if (temp != null) {
            CHANNEL.put(temp.getSDKChannel(), temp);

            if (TextUtils.isEmpty(DEFAULT_CHANNEL)) {
                DEFAULT_CHANNEL = temp.getSDKChannel();
            }
        }
    }

    /**
     * Fixed version string of this wrapper, separate from getChannelVersion, which asks the
     * default adapter.
     */
    public static String getVersion() {
        return "1.14.7";
    }

    /**
     * Retries initDefault on every call while adDefaultImpl is null, so a default chosen or
     * registered later is picked up on the next call.
     */
    public static ADApi getApi() {
        if (api.adDefaultImpl == null) {
            api.initDefault();
        }

        return api;
    }

    public static Handler getMainHandler() {
        return mHandler;
    }

    public static Map<String, IAD> getSupportChannel() {
        return CHANNEL;
    }

    /**
     * For each Param: registers its adapter class if the channel is unknown, stores the Param in
     * params (a later Param for the same channel replaces the earlier one) and pushes it to the
     * adapter via initParam. initParam is skipped when no adapter is registered under
     * param.getChannel(), including when the loaded class reports a different channel key.
     */
    public void addParams(List<Param> gameParams) {
        if (gameParams != null && gameParams.size() > 0) {
            for (Param param : gameParams) {
                if (!CHANNEL.containsKey(param.getChannel())) {
                    if (param.getClazzName() != null) {
                        addAdImpl(param.getClazzName().getName());
                    } else {
                        // Only logged; the Param is still stored in params below, so fixId can use
                        // its slot ids.
                        Log.e("AD", "impl is error:" + param.getChannel());
                    }
                }
                params.put(param.getChannel(), param);
                IAD ad = CHANNEL.get(param.getChannel());
                if (ad != null) {
                    ad.initParam(param);
                }
                Log.d("AD", param.toString());
            }
        }
    }

    /**
     * Caller-supplied Params keyed by channel; consulted before params_local by getChannelParams
     * and fixId, and by getSlotId.
     */
    public static Map<String, Param> params = new HashMap<>();
    /**
     * Secondary Params consulted only when params has no entry for the channel, or no slot id for
     * the requested type.
     */
    public static Map<String, Param> params_local = new HashMap<>();
    /**
     * When true, getSlotId ignores the caller's slotIds map and uses only the ids held in params.
     */
    static volatile boolean mHasLocalFile = false;

    public synchronized void setConfig(ConfigChannel configChannel) {
        this.config = configChannel;
    }

    /**
     * An unknown key is logged and the old default kept. initDefault runs only when the default
     * changed or was never set; e.g. with no prior default and an unknown key it runs but leaves
     * adDefaultImpl unchanged.
     */
    public void setDefault(String impl) {
        String last = DEFAULT_CHANNEL;

        if (CHANNEL.containsKey(impl)) {
            DEFAULT_CHANNEL = impl;
        } else {
            Log.e("AD", "ad impl is not fount:" + impl);
        }

        if (last == null || !last.equals(DEFAULT_CHANNEL)) {
            initDefault();
        }
    }

    /**
     * params wins over params_local; returns null when neither map has the channel.
     */
    public Param getChannelParams(String channel) {
        Param par = params.get(channel);
        if (par == null) {
            par = params_local.get(channel);
        }

        return par;
    }

    /**
     * Fallback adapter for currentAdImpl; while it is null, both init methods skip adapter
     * initialization and preloading.
     */
    protected IAD adDefaultImpl;

    /**
     * Leaves any previous adDefaultImpl in place when DEFAULT_CHANNEL is empty, then runs the
     * splash check with the chosen default adapter's Params, which may be null.
     */
    protected void initDefault() {
        if (!TextUtils.isEmpty(DEFAULT_CHANNEL)) {
            adDefaultImpl = CHANNEL.get(DEFAULT_CHANNEL);
        }
        if (adDefaultImpl != null) {
            ConfigTask.checkSplash(getChannelParams(adDefaultImpl.getSDKChannel()), true);
        }
    }

    /**
     * Records the application context first, so checkError's context check can pass, then forwards
     * onAppCreate to every registered adapter regardless of the default.
     */
    public void onAppCreate(Context context) {
        LifeUtil.getInstance().init(context);
        for (Map.Entry<String, IAD> entry : CHANNEL.entrySet()) {
            entry.getValue().onAppCreate(context);
        }
    }

    /**
     * Stores the main activity before anything else, which checkError requires. Adapters are
     * initialized and preloading is started only when a default adapter exists.
     */
    public void init(Activity main) {
        LifeUtil.getInstance().init(main);
        if (adDefaultImpl != null) {
            for (Map.Entry<String, IAD> entry : CHANNEL.entrySet()) {
                entry.getValue().initWithActivity(main);
            }

            ADPreloadManager.onMainActivityOnCreate();
        }
    }

    /**
     * Performs the same sequence as init(Activity).
     */
    public void init(Activity main, String key) {
        LifeUtil.getInstance().init(main);
        if (adDefaultImpl != null) {
            for (Map.Entry<String, IAD> entry : CHANNEL.entrySet()) {
                entry.getValue().initWithActivity(main);
            }

            ADPreloadManager.onMainActivityOnCreate();
        }
    }

    /**
     * Expects config.getPositions() to be non-null; buffered positions from registerPosition are
     * added only when the config brings none of its own.
     */
    public void setupConfig(SetupConfig config) {
        if (mPositionsMapTemp != null && config.getPositions().size() == 0) {
            config.addPositions((mPositionsMapTemp));
        }
        ADConfigManagerV2.getInstance().onSetup(config);
    }

    /**
     * Returns an empty string rather than null when no default adapter exists.
     */
    public String getChannel() {
        return adDefaultImpl == null ? "" : adDefaultImpl.getSDKChannel();
    }

    public String getChannelVersion() {
        return adDefaultImpl == null ? "" : adDefaultImpl.getSDKVersion();
    }

    public Context getContext() {
        return LifeUtil.getInstance().getAppContext();
    }

    public Activity getMainActivity() {
        return LifeUtil.getInstance().getMainActivity();
    }

    /**
     * Path for load source 0. The adapter comes from currentAdImpl, and fixId runs on the calling
     * thread, filling an empty id from the channel's Params for this type. The rest is posted to
     * the main thread. Example: type 3 with an empty id and a params entry takes
     * getRewardVideoId(); if loadAd returns false, loadRewardVideo is called with source 0.
     */
    public void loadAdByType(final String id, final int type, final Map<String, Object> params, final OnADSceneListener listener) {
        final IAD ad = currentAdImpl(type);
        if (ad != null) {
            final String slotId = fixId(id, ad, type);

            Log.d("load", "call by type:" + type + " / defaultId:" + id + " finalId:" + slotId);
            reportLoad(0, type, id, ad.getSDKChannel());
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // checkError already notified the listener, if any, whenever it returns true,
                    // so nothing more happens on failure.
                    if (!checkError(ad, 0, type, slotId, listener)) {
                        ADCell cell = ADControl.createCell(slotId, type, 0, ad.getSDKChannel(), listener);
                        cell.setParams(params);

                        boolean isSupport = ad.loadAd(slotId, type, cell);
                        if (!isSupport) {
                            // Fallback used only when the adapter's generic loadAd reports the
                            // type unsupported; types outside 0–3 end with error code 102.
                            if (type == 0) {
                                ad.loadBanner(0, slotId, params, listener);
                            } else if (2 == type) {
                                ad.loadVideo(0, slotId, params, listener);
                            } else if (3 == type) {
                                ad.loadRewardVideo(0, slotId, params, listener);
                            } else if (1 == type) {
                                ad.loadInterstitial(0, slotId, params, listener);
                            } else {
                                if (listener != null) {
                                    listener.onAdDidLoad(type, 0, "", slotId, 102, "can not fount ad type", null);
                                }
                            }
                        }
                    }
                }
            });
        } else {
            // Reported synchronously on the calling thread, not posted, because no adapter could
            // be resolved.
            if (listener != null) {
                listener.onAdDidLoad(type, 0, "", "", 102, "can not fount ad plugin", null);
            }
        }
    }

    /**
     * Path for load source 2: the scene listener maps the scene name to an Info holding channel,
     * ad type and slot id. If an Info exists but its channel has no registered adapter, the method
     * returns without calling the listener.
     */
    public void loadAdByScene(final String scene, final Map<String, Object> params, final OnADSceneListener listener) {
        Log.d("load", "call by scene:" + scene);
        if (mSceneListener != null) {
            final SceneListener.Info info = mSceneListener.getInfo(scene);
            if (info != null) {
                final IAD ad = CHANNEL.get(info.channel);
                if (ad != null) {
                    reportLoad(2, info.adType, info.slotId, ad.getSDKChannel());
                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Writes the resolved id back into the shared Info object, so later
                            // reads of info.slotId see the filled value.
                            info.slotId = fixId(info.slotId, ad, info.adType);
                            if (!checkError(ad, 2, info.adType, info.slotId, listener)) {
                                ADCell cell = ADControl.createCell(info.slotId, info.adType, 2, ad.getSDKChannel(), listener);
                                cell.setParams(params);
                                boolean isSupport = ad.loadAd(info.slotId, info.adType, cell);
                                if (!isSupport) {
                                    if (info.adType == 0) {
                                        ad.loadBanner(2, info.slotId, params, listener);
                                    } else if (2 == info.adType) {
                                        ad.loadVideo(2, info.slotId, params, listener);
                                    } else if (3 == info.adType) {
                                        ad.loadRewardVideo(2, info.slotId, params, listener);
                                    } else if (1 == info.adType) {
                                        ad.loadInterstitial(2, info.slotId, params, listener);
                                    } else {
                                        if (listener != null) {
                                            listener.onAdDidLoad(-1, 2, "", info.slotId, 102, "can not fount ad type", null);
                                        }
                                    }
                                }
                            }
                        }
                    });
                }

                return;
            }
        }

        // Reached when no scene listener is set or it has no Info for this scene.
        if (listener != null) {
            listener.onAdDidLoad(-1, 2, "", "", 102, "can not fount ad scene", null);
        }
    }

    /**
     * Path for load source 1. getAutoApi picks the adapter, getSlotId picks its default id, and
     * AdConfigManager may replace that id through getAdDriftSlotId. An empty result is reported
     * synchronously with code 102; otherwise the load is posted like the other paths.
     */
    public static void loadADAutoByType(final int type, final Map<String, String> slotIds, final Map<String, Object> params, final OnADSceneListener listener) {
        final IAD iad = getAutoApi(slotIds, type);
        if (iad != null) {
            String slotId = getSlotId(iad, type, slotIds);
            final String id = AdConfigManager.getInstance().getAdDriftSlotId(iad.getSDKChannel(), type, slotId);
            // slotIds is non-null here, because getAutoApi returns null for a null map.
            Log.d("load", "call by auto:" + iad.getSDKChannel() + "default id:" + slotIds.get(iad.getSDKChannel()) + " finalId:" + id);
            if (TextUtils.isEmpty(id)) {
                Log.d("auto", "slotId is null");
                if (listener != null) {
                    listener.onAdDidLoad(type, 1, "", "", 102, "slotId is null", null);
                }
            } else {
                reportLoad(1, type, id, iad.getSDKChannel());

                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        String slotId = fixId(id, iad, type);
                        if (!checkError(iad, 1, type, slotId, listener)) {
                            ADCell cell = ADControl.createCell(slotId, type, 1, iad.getSDKChannel(), listener);
                            cell.setParams(params);
                            boolean isSupport = iad.loadAd(slotId, type, cell);
                            if (!isSupport) {
                                if (3 == type) {
                                    iad.loadRewardVideo(1, slotId, params, listener);
                                } else if (2 == type) {
                                    iad.loadVideo(1, slotId, params, listener);
                                } else if (type == 0) {
                                    iad.loadBanner(1, slotId, params, listener);
                                } else if (1 == type) {
                                    iad.loadInterstitial(1, slotId, params, listener);
                                } else {
                                    Log.d("auto", "type is null:" + type);
                                    if (listener != null) {
                                        listener.onAdDidLoad(type, 1, "", "", 102, "type is null", null);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        } else {
            if (listener != null) {
                Log.d("auto", "impl is null:type" + type);
                listener.onAdDidLoad(type, 1, "", "", 102, "ad impl is null", null);
            }
        }
    }

    /**
     * False both for an unknown channel and for a registered adapter whose isInit() is false.
     */
    static boolean isChannelInit(String channel) {
        IAD ad = CHANNEL.get(channel);
        return ad != null && ad.isInit();
    }

    /**
     * Fills an empty id from params, then from params_local, by type (0 banner, 1 interact, 2
     * video, 3 reward video, 4 splash); types outside 0–4 keep the input. Example: id "" with type
     * 4, where params lacks a splash id but params_local has one, returns the params_local splash
     * id. ad must be non-null whenever defaultId is empty.
     */
    public static String fixId(String defaultId, IAD ad, int type) {
        if (TextUtils.isEmpty(defaultId)) {
            Param param = params.get(ad.getSDKChannel());
            if (param != null) {
                if (3 == type) {
                    defaultId = param.getRewardVideoId();
                } else if (2 == type) {
                    defaultId = param.getVideoId();
                } else if (1 == type) {
                    defaultId = param.getInteractId();
                } else if (type == 0) {
                    defaultId = param.getBannerId();
                } else if (type == 4) {
                    defaultId = param.getSplashId();
                }
            }
        }

        if (TextUtils.isEmpty(defaultId)) {
            Param param = params_local.get(ad.getSDKChannel());
            if (param != null) {
                if (3 == type) {
                    defaultId = param.getRewardVideoId();
                } else if (2 == type) {
                    defaultId = param.getVideoId();
                } else if (1 == type) {
                    defaultId = param.getInteractId();
                } else if (type == 0) {
                    defaultId = param.getBannerId();
                } else if (type == 4) {
                    defaultId = param.getSplashId();
                }
            }
        }

        return defaultId;
    }

    /**
     * Checks run in order and the first failure wins: listener, context, main activity, adapter
     * init, then slot id validity. A null listener makes the load fail silently; every other
     * failure calls back with code 102. It calls getApi(), which may trigger initDefault.
     */
    private static boolean checkError(IAD ad, int source, int adType, String slotId, OnADSceneListener listener) {
        boolean isError = false;
        if (listener == null) {
            isError = true;
            Log.d("load", "call load fail with listener is null " + slotId);
        } else if (ADApi.getApi().getContext() == null) {
            listener.onAdDidLoad(adType, source, "", slotId, 102, "you should init first", null);
            Log.d("load", "call load fail with context is null" + slotId);
            isError = true;
        } else if (ADApi.getApi().getMainActivity() == null) {
            Log.d("load", "call load fail with activity is null " + slotId);
            listener.onAdDidLoad(adType, source, "", slotId, 102, "you should init first", null);
            isError = true;
        } else if (ad == null || !ad.isInit()) {
            Log.d("load", "call load fail with ad Illegal " + slotId);
            listener.onAdDidLoad(adType, source, "", slotId, 102, "you should init first", null);
            isError = true;
        } else if (ad.checkSlotIdIllegal(slotId, adType)) {
            Log.d("load", "call load fail with slotId Illegal " + slotId);
            listener.onAdDidLoad(adType, source, "", slotId, 102, "slotId is null", null);
            isError = true;
        }
        return isError;
    }

    /**
     * Only logs the request; no data leaves this method.
     */
    private static void reportLoad(int source, int adType, String slotId, String channel) {
        Log.d("load", "call load =>" + adType + "/" + source + "/" + slotId + "/" + channel);
    }

    /**
     * Takes the id for types 0–3 from params (not params_local), then lets the caller's map
     * override it unless mHasLocalFile is set. Example: params banner "A" and slotIds maps the
     * channel to "B" gives "B", or "A" when mHasLocalFile is true. It may return null, and slotIds
     * must be non-null.
     */
    private static String getSlotId(IAD ad, int adType, Map<String, String> slotIds) {
        if (ad == null) {
            return "";
        }
        String slotId = null;
        Param param = params.get(ad.getSDKChannel());
        if (param != null) {
            switch (adType) {
                case 0:
                    slotId = param.getBannerId();
                    break;
                case 1:
                    slotId = param.getInteractId();
                    break;
                case 2:
                    slotId = param.getVideoId();
                    break;
                case 3:
                    slotId = param.getRewardVideoId();
                    break;
            }
        }

        if (!mHasLocalFile && slotIds.containsKey(ad.getSDKChannel())) {
            slotId = slotIds.get(ad.getSDKChannel());
        }
        return slotId;
    }

    /**
     * True only when the adapter exists and AdConfigManager maps its channel, type and default
     * slot id to a non-empty id.
     */
    private static boolean hasAdDriftSlotId(IAD ad, int adType, Map<String, String> slotIds) {
        if (ad != null && !TextUtils.isEmpty(AdConfigManager.getInstance().getAdDriftSlotId(ad.getSDKChannel(), adType, getSlotId(ad, adType, slotIds)))) {
            return true;
        }

        return false;
    }

    /**
     * Chooses the adapter for automatic loads, in order: the server config's defChannel if it has
     * a usable id; then the first defaultList entry with one; then DEF_CHANNEL; then
     * DEF_CHANNEL_LOCAL. Within each list scan, an entry with a usable id wins. Otherwise the
     * first registered entry of the list, kept in back, is returned even without one. Returns null
     * only when no key in the consulted lists is registered.
     */
    private static IAD getAutoApi(Map<String, String> slotIds, int adType) {
        if (slotIds == null) {
            return null;
        }
        IAD value = null;
        IAD back = null;
        ConfigChannel cof = AdConfigManager.getInstance().getServerConfig();
        String channel;
        if (cof != null) {
            if (CHANNEL.get(cof.defChannel) != null
                    && hasAdDriftSlotId(CHANNEL.get(cof.defChannel), adType, slotIds)) {
                value = CHANNEL.get(cof.defChannel);
            }

            if (value == null && cof.defaultList != null && cof.defaultList.size() > 0) {
                for (String key : cof.defaultList) {
                    IAD item = CHANNEL.get(key);
                    if (hasAdDriftSlotId(item, adType, slotIds)) {
                        value = item;
                        if (value != null) {
                            return value;
                        }
                    }
                }
            }

            // Persists the server's channel order for later lookups when no server config is
            // available. Example: defChannel "x" with defaultList [y, z] is saved as "x:y:z"; an
            // empty defChannel saves "y:z".
            Context context = ADApi.getApi().getContext();
            if (context != null) {
                channel = cof.defChannel;
                if (cof.defaultList != null && cof.defaultList.size() > 0) {
                    String otheChannel = TextUtils.join(":", cof.defaultList);
                    if (!TextUtils.isEmpty(channel)) {
                        channel += ":";
                        channel += otheChannel;
                    } else {
                        channel += otheChannel;
                    }
                }

                if (!TextUtils.isEmpty(channel)) {
                    AppUtil.saveSP(context, "KEY_AD_CHANNEL", channel);
                }
            }
        }

        if (value == null) {
            // Double-checked load of DEF_CHANNEL; the preference is read at most once
            // successfully, and the built-in scan inside the lock repeats on each call while
            // DEF_CHANNEL stays null or empty.
            if (DEF_CHANNEL == null) {
                synchronized (ADApi.class) {
                    if (DEF_CHANNEL == null) {
                        Context context = ADApi.getApi().getContext();
                        if (context != null) {
                            channel = AppUtil.getSP(context, "KEY_AD_CHANNEL");
                            if (!TextUtils.isEmpty(channel)) {
                                DEF_CHANNEL = channel.split(":");
                            }
                        }
                    }

                    if (DEF_CHANNEL == null || DEF_CHANNEL.length <= 0) {
                        for (String pro : DEF_CHANNEL_LOCAL) {
                            if (CHANNEL.containsKey(pro)) {
                                value = CHANNEL.get(pro);

                                if (back == null) {
                                    back = value;
                                }
                                if (hasAdDriftSlotId(value, adType, slotIds)) {
                                    return value;
                                }
                            }
                        }

                        if (back != null) {
                            return back;
                        }
                    }
                }

            }

            // back is shared across the scans, so a registered DEF_CHANNEL entry is returned
            // before DEF_CHANNEL_LOCAL is consulted.
            for (String pro : DEF_CHANNEL == null ? new String[0] : DEF_CHANNEL) {
                if (CHANNEL.containsKey(pro)) {
                    value = CHANNEL.get(pro);

                    if (back == null) {
                        back = value;
                    }

                    if (hasAdDriftSlotId(value, adType, slotIds)) {
                        return value;
                    }
                }
            }

            if (back != null) {
                return back;
            }

            // Reached only when no DEF_CHANNEL entry is registered, because back would otherwise
            // have been returned above.
            for (String pro : DEF_CHANNEL_LOCAL) {
                if (CHANNEL.containsKey(pro)) {
                    value = CHANNEL.get(pro);

                    if (back == null) {
                        back = value;
                    }

                    if (hasAdDriftSlotId(value, adType, slotIds)) {
                        return value;
                    }
                }
            }

            if (back != null) {
                return back;
            }
        }

        return value;
    }

    /**
     * Maps types 0–3 to the channel named in config; type 4, other types, an unset config or an
     * unregistered channel fall through to the default.
     */
    public IAD currentAdImpl(int adType) {
        IAD ad = null;
        if (config != null) {
            if (3 == adType) {
                ad = CHANNEL.get(config.rewardVideo);
            } else if (2 == adType) {
                ad = CHANNEL.get(config.getVideo());
            } else if (adType == 0) {
                ad = CHANNEL.get(config.getBanner());
            } else if (1 == adType) {
                ad = CHANNEL.get(config.getInteraction());
            }
        }

        //如果未从正确的渠道配置上获取到广告实例，则默认取默认渠道实例
        if (ad == null) {
            ad = adDefaultImpl;
        }

        return ad;
    }

    /**
     * Supplies scene-to-slot mapping for loadAdByScene; while null, every scene load reports "can
     * not fount ad scene".
     */
    private SceneListener mSceneListener;

    public void setSceneListener(SceneListener sceneListener) {
        mSceneListener = sceneListener;
    }

    public void setLogger(Log.Logger logger) {
        Log.setLogger(logger);
    }

    public void setReport(Log.Report report) {
        Log.setReport(report);
    }

    public void setDebug(boolean debug) {
        DEBUG = debug;
    }

    public void setCanRequestPermission(boolean canRequestPermission) {
        ADApi.CAN_REQUEST_PERMISSION = canRequestPermission;
    }

    public boolean getDebug() {
        return DEBUG;
    }

    public boolean canRequestPermission() {
        return CAN_REQUEST_PERMISSION;
    }

    /**
     * Stores the flag as the string "true" or "false" in shared preferences and needs the
     * application context from onAppCreate or init.
     */
    public void setSplashAutoShow(boolean b) {
        AppUtil.saveSP(getContext(), "config_splash_show", String.valueOf(b));
    }

    /**
     * Caches the telephony device id. Any exception, such as a missing phone-state permission or a
     * null context, is logged and leaves the cache empty, so the next call tries again.
     */
    public String getDeviceId() {
        if (TextUtils.isEmpty(IMEI)) {
            try {
                TelephonyManager tm = (TelephonyManager) ADApi.getApi().getContext().getSystemService(
                        Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    IMEI = tm.getDeviceId();
                }
            } catch (Exception e) {
                Log.d("error", "_" + e);
            }
        }

        return IMEI;
    }

    /**
     * Number of permission requests issued by requestImei, capped at 5.
     */
    private int TIME = 0;

    /**
     * Returns false once an id is known or five requests have been made. Otherwise it returns true
     * even when no request was issued (below API 23, or permission requests disabled). The counter
     * is incremented before the request, so a request that throws still counts; a sixth call
     * without an id returns false.
     */
    public boolean requestImei() {
        if (!TextUtils.isEmpty(getDeviceId()) || (TIME >= 5)) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && TextUtils.isEmpty(IMEI)
                && getApi().canRequestPermission()) {
            try {
                TIME += 1;
                getApi().getMainActivity().requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1100001);
            } catch (Exception e) {
            }
        }

        return true;
    }

    /**
     * Milliseconds; 10000 unless setTimeout was called.
     */
    public long getTimeout() {
        return mTimeout;
    }

    /**
     * Takes seconds and stores milliseconds: 5 becomes 5000.
     */
    public void setTimeout(long mTimeout) {
        this.mTimeout = mTimeout * 1000;
    }

    private long mTimeout = 10000;

    /**
     * Stores the proxy first, then asks AdConfigManager to update its config.
     */
    public void setHttpProxy(OnHttpProxy proxy) {
        mHttpProxy = proxy;
        AdConfigManager.getInstance().updateConfig();
    }

    public OnHttpProxy getHttpProxy() {
        return mHttpProxy;
    }

    private OnHttpProxy mHttpProxy;

    /**
     * Returns the live shared map, so changes made by callers affect fixId and getSlotId.
     */
    public Map<String, Param> getParams() {
        return params;
    }

    public Map<String, IAD> getAllChannelImpl() {
        return CHANNEL;
    }

    /**
     * Forwarded to the newer API singleton; this class keeps no network state.
     */
    public void onNetWorkChange() {
        ADApiV2.getInstance().onNetWorkChange();
    }

    public void onForeground() {
        ADApiV2.getInstance().onForeground();
    }

    /**
     * Names are handed to DefaultADConfigManager.
     */
    public void setLocalADPath(List<String> names) {
        DefaultADConfigManager.getInstance().setLocalADName(names);
    }

    /**
     * With an existing SetupConfig, the position is added and setup is re-run at once; otherwise
     * it is buffered in mPositionsMapTemp. A repeated position id overwrites the earlier ad type.
     */
    public void registerPosition(String adPositionId, int adType) {
        Map<String, Integer> positionIdMap = new HashMap<>();
        positionIdMap.put(adPositionId, adType);
        SetupConfig setupConfig = ADConfigManagerV2.getInstance().getSetupConfig();
        if (setupConfig != null) {
            setupConfig.addPositions(positionIdMap);
            setupConfig(setupConfig);
        } else {
            if (mPositionsMapTemp == null) {
                mPositionsMapTemp = positionIdMap;
            } else {
                mPositionsMapTemp.putAll(positionIdMap);
            }
        }
    }

    /**
     * Sets the strategy before adding the slot list.
     */
    public void setDefaultADConfig(DefaultADStrategy defaultADStrategy, List<DefaultADSlotIds> defaultADSlotIdList) {
        DefaultADConfigManager.getInstance().setDefaultADStrategy(defaultADStrategy);
        DefaultADConfigManager.getInstance().addDefaultADSlots(defaultADSlotIdList);
    }

    /**
     * Position-based display is handled entirely by ADApiV2.
     */
    public void showAD(String position, OnADSceneListener listener) {
        ADApiV2.getInstance().showAD(position, listener);
    }

    public void showAD(String position, String scene, OnADSceneListener listener) {
        ADApiV2.getInstance().showAD(position, scene, listener);
    }

    /**
     * Forwarded to Statistics.
     */
    public void reportADButtonShow(int adType, String scene, String position) {
        Statistics.reportADButtonShow(adType, scene, position);
    }

    public void reportAdRewardComplete() {
        Statistics.reportAdRewardComplete();
    }

    /**
     * Decides on each return to foreground whether the game should be told a splash ad (type 4)
     * may play. Gates in order: hot reload enabled, the expose-limit interval for type 4 elapsed,
     * exposure limit not reached, and more than BACKGROUND_SPLASH_AD_SHOW_INTERNAL since going to
     * background. Example: away 1500 ms with a 1000 ms interval passes the second gate but fails
     * the 2000 ms one, so nothing is signalled.
     */
    private class EventHandler extends KwaiEventHandler implements App2HomeEvent {
        @Override
        public void foreground() {
            if (!ADExposeLimitManager.getInstance().isHodReload()) {
                Log.e("ADApi", "splash ad hot reload close");
                return;
            }
            // While mBackGroundTime is 0 (no background event yet) the interval check is skipped;
            // the later 2000 ms check also requires a non-zero time.
            long interval = System.currentTimeMillis() - mBackGroundTime;
            if (mBackGroundTime > 0 && interval < ADExposeLimitManager.getInstance().getIntervalByADType(4)) {
                Log.e("ADApi", "splash ad is in interval range");
                return;
            }
            if (ADExposeLimitManager.getInstance().isReachExposureLimit(4)) {
                Log.e("ADApi", "splash ad reach exposure limit");
                return;
            }
            long currentTime = System.currentTimeMillis();
            if (mBackGroundTime != 0 && currentTime > mBackGroundTime && currentTime - mBackGroundTime > BACKGROUND_SPLASH_AD_SHOW_INTERNAL) {
                if (mGameBackgroundSwitchListener != null) {
                    // canPlayAD is chosen only when the preload cache holds at least one loaded
                    // splash ad; otherwise noCachedAD.
                    if (ADPreloadManager.getCacheSuccessVideoSize(4) != 0) {
                        mGameBackgroundSwitchListener.canPlayAD();
                    } else {
                        mGameBackgroundSwitchListener.noCachedAD();
                    }
                } else {
                    Log.e("ADApi", "GameBackgroundSwitchListener is null");
                }
            }
        }

        @Override
        public void background() {
            // Recorded per background event and never reset, so each foreground measures from the
            // most recent background.
            mBackGroundTime = System.currentTimeMillis();
        }
    }

    /**
     * Implemented by the game to receive the foreground splash decision; exactly one of the two
     * methods is called when all gates pass.
     */
    public interface GameBackgroundSwitchListener {
        void canPlayAD();

        void noCachedAD();
    }

    private EventHandler mEventHandler = new EventHandler();
    /**
     * Minimum time in milliseconds away from the app before a foreground event can signal the
     * listener.
     */
    private static final long BACKGROUND_SPLASH_AD_SHOW_INTERNAL = 2000;
    /**
     * Zero until the first background callback.
     */
    private long mBackGroundTime;
    private GameBackgroundSwitchListener mGameBackgroundSwitchListener;

    /**
     * Replaces any earlier listener; with none set, a passing foreground event is only logged.
     */
    public void setGameBackgroundSwitchListener(GameBackgroundSwitchListener listener) {
        mGameBackgroundSwitchListener = listener;
    }
}
