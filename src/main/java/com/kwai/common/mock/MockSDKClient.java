/*
 * Wires the Android application lifecycle and the game-facing SDK calls to the Kwai dispatchers
 * and plugins. Most game calls pass unchanged to KwaiUserDispatcher, KwaiPayDispatcher or
 * KwaiCashDispatcher. onAppAttachBaseContext stores global context and registers activity
 * tracking. onAppCreate sets up logging, the ISdk channel plugin, push, other plugins and the
 * downloader. init checks the app id, starts the dispatchers and reports success. The cached
 * channel name is the only state held here; init reports it, so it is filled only once onAppCreate
 * or getChannel has run. Activity callbacks are fanned out to every ActivityLifeCycleListener held
 * by GlobalData.
 */
package com.kwai.common.mock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kwai.common.ActivityLifeCycleListener;
import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.AllInExitListener;
import com.kwai.common.AppForegroundStatusManager;
import com.kwai.common.FeaturesListType;
import com.kwai.common.GlobalData;
import com.kwai.common.IApplicationListener;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.KwaiGameSDK;
import com.kwai.common.TaskDespatchManager;
import com.kwai.common.antiaddict.AddictionInfo;
import com.kwai.common.antiaddict.AllInRealNameListener;
import com.kwai.common.antiaddict.KwaiAntiAddictionDispatcher;
import com.kwai.common.internal.config.AllInInitListener;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.download.model.DownloadResourceType;
import com.kwai.common.internal.download.model.DownloadStatusType;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.manager.CheckManager;
import com.kwai.common.internal.monitor.MonitorHelper;
import com.kwai.common.internal.report.model.Report;
import com.kwai.common.internal.report.model.ReportModel;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.pay.AllInCashListener;
import com.kwai.common.pay.AllInPayListener;
import com.kwai.common.pay.model.PayModel;
import com.kwai.common.plugins.PluginsManager;
import com.kwai.common.plugins.SdkDataLoader;
import com.kwai.common.plugins.interfaces.IPlugin;
import com.kwai.common.plugins.interfaces.ISdk;
import com.kwai.common.plugins.router.KwaiCashDispatcher;
import com.kwai.common.plugins.router.KwaiPayDispatcher;
import com.kwai.common.plugins.router.KwaiUpgradeDispatcher;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.push.Push;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.UserType;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.PermissionUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.allin.client.ISDKClient;
import com.kwai.opensdk.autorenewal.AutoRenewalApi;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadLog;

import java.util.List;
import java.util.Map;

public class MockSDKClient implements ISDKClient {
    /**
     * Holds the channel name taken from the ISdk plugin. getChannel treats the empty string as not
     * yet loaded.
     */
    private String mChannel = "";

    /**
     * Gives every registered IPlugin the Application's onCreate callback.
     */
    private void initOtherSDK(Application context) {
        List<IPlugin> pluginList = PluginsManager.getInstance().getPluginList(IPlugin.class);
        if (pluginList.size() > 0) {
            for (IPlugin iPlugin : pluginList) {
                iPlugin.onAppCreate(context);
            }
        }
    }

    /**
     * Initializes the ISdk plugin if one is registered and caches its channel. With no ISdk, the
     * cached channel is left as it was.
     */
    private void instantiateThirdSDK(Application application) {
        ISdk iSdk = PluginsManager.getInstance().getPluginInstance(ISdk.class);
        if (iSdk != null) {
            iSdk.initSDK(application);
            mChannel = iSdk.getChannel();
            Flog.d("init", "channel:" + mChannel);
        }
        Flog.d("init", "instantiateThirdSDK");
    }

    @Override
    public boolean bind() {
        return KwaiUserDispatcher.getInstance().bind();
    }

    @Override
    public boolean bind(UserType.Login type) {
        return KwaiUserDispatcher.getInstance().bind(type);
    }

    @Override
    public void cash(Activity context, String cashId, int cashCount, AllInCashListener listener) {
        KwaiCashDispatcher.getInstance().cash(context, cashId, cashCount, listener);
    }

    @Override
    public void closeFloat() {

    }

    @Override
    public boolean exitApp(final AllInExitListener listener) {
        Flog.logCustom("APP_EXIT", null);
        ISdk iSdk = PluginsManager.getInstance().getPluginInstance(ISdk.class);
        // flag is true only when an ISdk plugin exists and its onExit returns true. A missing
        // plugin counts as not handled.
        final boolean flag = iSdk != null && iSdk.onExit(listener);

        // When the plugin has not taken the exit, the listener receives code 4001. The callback is
        // posted through ThreadUtil.executeUIDelay with zero delay rather than called inline.
        ThreadUtil.executeUIDelay(new Runnable() {
            @Override
            public void run() {
                if (!flag) {
                    listener.onExit(4001);
                }
            }
        }, 0L);

        return flag;
    }

    @Override
    public AddictionInfo getAddictionInfo() {
        return null;
    }

    @Override
    public String getChannel() {
        // A cached non-empty value is returned at once. Otherwise ISdk is asked again, and only a
        // non-empty answer is written to CommonConfig as the publish app market. For example, with
        // an empty cache and no ISdk, this returns "" and CommonConfig is unchanged.
        if (!TextUtils.isEmpty(mChannel)) {
            return mChannel;
        }
        ISdk iSdk = PluginsManager.getInstance().getPluginInstance(ISdk.class);
        if (iSdk != null) {
            mChannel = iSdk.getChannel();
        }
        if (!TextUtils.isEmpty(mChannel)) {
            CommonConfig.getInstance().setPublishAppMarket(mChannel);
        }
        return mChannel;
    }

    @Override
    public String getChannelSdkVersion() {
        return DataUtil.getSDKVersion();
    }

    @Override
    public void hideFloat(Activity context) {

    }

    @Override
    public void init(boolean isDebug, final AllInInitListener listener, String content, int[] permissions) {
        // The app id is read from the kwai_app_id property. If it is missing or empty, init
        // reports error 3004 and stops before touching CommonConfig or any dispatcher.
        String appId = GlobalData.getPropertieByKey("kwai_app_id", "");
        if (TextUtils.isEmpty(appId)) {
            listener.onError(3004, "AppId is empty");
            return;
        }

        CommonConfig.getInstance().setAppId(appId);

        KwaiGameConstant.DEBUG = isDebug;
        GlobalData.initMain(content);
        GlobalData.setAllInSdkListener(listener);

        // The dispatchers, auto-renewal and anti-addiction modules are initialized before the
        // ISdk.onInit and IPlugin.onInitWithActivity hooks run.
        KwaiUserDispatcher.getInstance().init();
        KwaiPayDispatcher.getInstance().init();
        KwaiCashDispatcher.getInstance().init();
        KwaiUpgradeDispatcher.getInstance().init();
        AutoRenewalApi.getInstance().init();
        KwaiAntiAddictionDispatcher.getIns().init();

        ISdk iSdk = PluginsManager.getInstance().getPluginInstance(ISdk.class);
        if (iSdk != null) {
            // ISdk.onInit also runs from onRequestPermissionsResult for the init-permission
            // request code, so a plugin may receive it more than once.
            iSdk.onInit();
        }

        List<IPlugin> pluginList = PluginsManager.getInstance().getPluginList(IPlugin.class);

        if (pluginList.size() > 0) {
            for (IPlugin iPlugin : pluginList) {
                iPlugin.onInitWithActivity();
            }
        }

        // Success is reported with the cached channel, which is empty unless onAppCreate or
        // getChannel found one. The permissions argument is not read.
        TaskDespatchManager.onInitSuccess();
        listener.onSuccess(mChannel);
    }

    @Override
    public void login(AllInUserListener listener) {
        // Passes a null login type and allows login without UI.
        KwaiUserDispatcher.getInstance().login(listener, null, true);
    }

    @Override
    public boolean login(AllInUserListener listener, UserType.Login type) {
        // Login without UI is allowed for every type except STAND_ALONE. Because equals is called
        // on the constant, a null type also yields true.
        return KwaiUserDispatcher.getInstance().login(listener,
                type,
                !UserType.Login.STAND_ALONE.equals(type));
    }

    @Override
    public void logoff(AllInUserListener listener) {
        KwaiUserDispatcher.getInstance().logoff(listener);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityLifeCycleListener listener : GlobalData.getActivityLifeCycleListener()) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onAppAttachBaseContext(Application context) {
        // Mock data is injected first. The context and a main-thread Handler are then stored in
        // GlobalData before Report, KwaiGameSDK.clean and SdkDataLoader run.
        KwaiMockDataRegistry.inject();

        CheckManager.getInstance().consumeOnAppAttachBaseContext();
        GlobalData.setContext(context);
        GlobalData.setMainThreadHanlder(new Handler(Looper.getMainLooper()));

        Report.init(context);
        KwaiGameSDK.clean();
        SdkDataLoader.init();

        // Registering ActivityLifeCycleManager here lets getLastActivity, which the login UI
        // depends on, see activities from the first one created.
        context.registerActivityLifecycleCallbacks(ActivityLifeCycleManager.getInstance());

        // The proxied application listeners get the attach callback only after the SDK's own setup
        // above.
        for (IApplicationListener item : KwaiGameSDK.getApplications()) {
            item.onProxyAttachBaseContext(context);
        }
    }

    @Override
    public void onAppConfigurationChanged(Configuration newConfig) {
        for (IApplicationListener item : KwaiGameSDK.getApplications()) {
            item.onProxyConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onAppCreate(Application context) {
        CheckManager.getInstance().consumeOnAppCreate();

        Flog.init(context);
        // getChannel runs here, before instantiateThirdSDK. ISdk.getChannel is therefore queried
        // before ISdk.initSDK, and the cached value is then overwritten by instantiateThirdSDK.
        Flog.initLog(context, getChannel());
        Flog.initCrash(context);

        MonitorHelper.init(context);
        instantiateThirdSDK(context);

        for (IApplicationListener item : KwaiGameSDK.getApplications()) {
            item.onProxyCreate(context);
        }

        // AppForegroundStatusManager is registered after the proxied listeners' onCreate,
        // alongside the ActivityLifeCycleManager registered during attach.
        context.registerActivityLifecycleCallbacks(AppForegroundStatusManager.getInstance());
        // Push initialization runs only when a push implementation is available.
        if (Push.getImpl() != null) {
            Push.getImpl().initOnAppCreate(context);
        }
        initOtherSDK(context);
        // Sets up the FileDownloader library and switches off its logging.
        FileDownloader.setup(context);
        FileDownloadLog.NEED_LOG = false;
        TaskDespatchManager.onAppStart();
        TaskDespatchManager.registerNetworkStateReceiver(context);
    }

    @Override
    public void onAppTerminate() {
        for (IApplicationListener item : KwaiGameSDK.getApplications()) {
            item.onProxyTerminate();
        }
    }

    @Override
    public void onCDNResourceDownloadReport(String action,
                                            String channel,
                                            String cdn_report_url,
                                            String cdn_report_query,
                                            DownloadStatusType downloadStatusType,
                                            String sdkVersion,
                                            long responseSize,
                                            DownloadResourceType downloadResourceType,
                                            long responseStartTime,
                                            long responseDurationMs,
                                            long responseLength,
                                            int cur,
                                            String farHost,
                                            String cdn_bizId,
                                            String cdn_taskId) {
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        for (ActivityLifeCycleListener listener : GlobalData.getActivityLifeCycleListener()) {
            listener.onConfigurationChanged(activity, newConfig);
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        for (ActivityLifeCycleListener listener : GlobalData.getActivityLifeCycleListener()) {
            listener.onNewIntent(activity, intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Two request codes get extra handling before the general fan-out. The init-permission
        // code reruns ISdk.onInit, and the storage code goes to the user dispatcher. All lifecycle
        // listeners still receive every result, including these two.
        if (requestCode == PermissionUtil.PermissionType.INIT_PERMISSION.getRequestCode()) {

            ISdk iSdk = PluginsManager.getInstance().getPluginInstance(ISdk.class);
            if (iSdk != null) {
                iSdk.onInit();
            }
        }

        if (requestCode == PermissionUtil.PermissionType.READ_WRITE_EXTERNAL_STORAGE.getRequestCode()) {
            KwaiUserDispatcher.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }

        for (ActivityLifeCycleListener listener : GlobalData.getActivityLifeCycleListener()) {
            listener.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        for (ActivityLifeCycleListener listener : GlobalData.getActivityLifeCycleListener()) {
            listener.onRestart(activity);
        }

    }

    @Override
    public void pay(PayModel model, AllInPayListener listener) {
        KwaiPayDispatcher.getInstance().pay(model, listener);
    }

    @Override
    public void queryAntiAddiction(AllInRealNameListener listener) {
        KwaiUserDispatcher.getInstance().queryAntiAddiction(listener);
    }

    @Override
    public void realNameRegister(AllInRealNameListener listener) {
        KwaiUserDispatcher.getInstance().realNameRegister(listener);
    }

    @Override
    public void refreshToken(AllInUserListener listener) {
        KwaiUserDispatcher.getInstance().refreshToken(listener);
    }

    @Override
    public void registerFeatures(FeaturesListType featuresListType, Map<String, String> featuresMap) {

    }

    @Override
    public void reportExtraData(ReportModel model) {
        KwaiUserDispatcher.getInstance().reportExtraData(model);
    }

    @Override
    public void reportGameConsumption(double cashCount) {

    }

    @Override
    public void setChannelParams(Map<String, String> map) {
        GlobalData.setProperties(map);
    }

    @Override
    public void showAccountCenter(Activity activity) {
        KwaiUserDispatcher.getInstance().showAccountCenter(activity);
    }

    @Override
    public void showCashList(Activity context, String cashType) {
        KwaiCashDispatcher.getInstance().showCashList(context, cashType);
    }

    @Override
    public boolean showFeedBackActivity(Activity context) {
        // The feedback page opens only when the user dispatcher has a non-empty game id. The
        // method returns true once the route request is sent, and false without one.
        String gameId = KwaiUserDispatcher.getInstance().getGameId();
        if (!TextUtils.isEmpty(gameId)) {
            KwaiRouter.getInstance().get(KwaiRouterCatalog.ACTIVITY_WEB)
                    .with("webview_url", KwaiGameConstant.getUserFeedBackUrl())
                    .request();
            return true;
        }
        return false;
    }

    @Override
    public void showFloat(Activity activity) {

    }

    @Override
    public void switchLogin() {
        // Both switchLogin overloads pass straight to the user dispatcher; the typed one forwards
        // the type unchanged.
        KwaiUserDispatcher.getInstance().switchLogin();
    }

    @Override
    public void switchLogin(UserType.Login type) {
        KwaiUserDispatcher.getInstance().switchLogin(type);
    }
}
