/*
 * Runs an Egret native game view and connects it to the AllIn SDK and the ADApi ad library.
 * onCreate configures the runtime and registers the JS-callable interfaces. It then either enters
 * the game or shows a splash image and polls the network every 1.5 s until the game can be
 * entered. enterGame loads the game page, lays the splash image over it and starts SDK init, whose
 * callback builds the login string and registers the ad positions. The game script drives ads,
 * reporting and banners through named interfaces and gets results back through
 * callExternalInterface. The network poll and the splash timeout share mHandler, mRunnable and
 * mDelayMs, and onPause and onResume pause and reschedule whichever of them is current.
 */
package com.ralvelio.ywfx.kuaishou.andriod;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.OnADSceneListener;
import com.kwai.allin.ad.preload.ADPreloadManager;
import com.kwai.common.AllInExitListener;
import com.kwai.common.internal.config.AllInInitListener;
import com.kwai.common.internal.report.model.Report;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.NetworkUtil;
import com.kwai.opensdk.allin.client.AllInSDKClient;

import java.util.HashMap;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

public class MainActivity extends Activity {
    private final String TAG = MainActivity.class.getSimpleName();
    private EgretNativeAndroid nativeAndroid;
    /**
     * The splash overlay view and its layout are kept in fields so that stopSplash can detach the
     * image later, from the SDKStopSplash callback or from the next startSplash.
     */
    private ActionBar.LayoutParams params;
    private ImageView image;
    /**
     * The login push needs both pieces. jsLogin is set when the script asks for login, and
     * loginParams is filled after SDK init. Whichever arrives second triggers sendJsLogin, so the
     * order of the two events does not matter.
     */
    private boolean jsLogin = false;
    private String loginParams = "";
    // 广告位：激励视频、banner、开屏、插屏、全屏视频
    private String rewardPosition = "videoposition";
    private String bannerPosition = "banner";
    private String splashPosition = "kaiping";
    private String interactPosition = "chaping";
    private String fullAdPosition = "quanping";
    /**
     * Holds the handler from the banner's onAdLoad, so that later show and close calls only toggle
     * its visibility instead of requesting a new banner. onAdClose sets it back to null.
     */
    private ADHandler mBannerAd = null;
    /**
     * channel is not reassigned anywhere in this class, so it alone picks the branch in
     * initAdParam and in getSplashId.
     */
    private String channel = "kuaishou";
    /**
     * When false, the banner show and close interfaces are never registered, so script calls to
     * those names get no handler here.
     */
    private boolean openBanner = true;

    /**
     * Receives the return value of exitApp. onExit reads it to decide between finishing at once
     * and showing the app's own confirm dialog.
     */
    private boolean hasShowExitTips = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GameUtil.setScreenLight(this);

        nativeAndroid = new EgretNativeAndroid(this);

        // On devices without GL ES 2.0 the method returns before configuration, interface
        // registration or enterGame, so no content view is set.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        /**
         * 这里是对native能力的设置，可不关心
         * Set the native capabilities. Don't concern for now.
         */
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        nativeAndroid.config.immersiveMode = false;
        nativeAndroid.config.useCutout = false;
        // The interfaces are registered before initialize is called in enterGame, so calls the
        // script makes at startup already find their handlers.
        setExternalInterfaces();
        // The flag marks a launch that only brought an existing task to the front. This extra
        // instance finishes so that the game and the SDK are not started a second time.
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            if(NetworkUtil.hasNetwork(getApplicationContext())){
                enterGame();
            } else {
                // Without a network the splash image is shown as a placeholder. enterGame later
                // calls startSplash again, which removes this image before adding a new one.
                startSplash();
                Toast.makeText(this,"没有可用的网络",Toast.LENGTH_LONG).show();
                // 每1.5秒检查一次网络，恢复后进入游戏
                mHandler = new Handler();
                mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if(NetworkUtil.hasNetwork(getApplicationContext())){
                            Toast.makeText(MainActivity.this,"网络恢复，正在进入游戏",Toast.LENGTH_LONG).show();
                            enterGame();
                            mHandler.removeCallbacks(mRunnable);
                            mHandler = null;
                            mRunnable = null;
                        } else {
                            mHandler.postDelayed(mRunnable, 1500);
                        }
                    }
                };
                // mDelayMs is stored so that onResume can repost the runnable with the same
                // interval after onPause removed it.
                mDelayMs = 1500;
                mHandler.postDelayed(mRunnable, 1500);
            }
        }



    }
        /**
         * initialize loads the game page; on failure only a toast is shown, and neither the SDK
         * nor the ads are started. The splash image is added after setContentView because
         * addContentView layers it above the game view, and it stays there until the script calls
         * SDKStopSplash. initSDK runs only from here, so login and ads depend on entering the
         * game.
         */
        public void enterGame() {
        if (!nativeAndroid.initialize("https://res.studio.example/ywfx_pr/index.html?pf=KSOnline")) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }
        /**
         * 你可以使用nativeAndroid.getRootFrameLayout()，取得FrameLayout，然后addChild你项目中的其他View，从而达到原生覆写等功能。
         * 如不需要，可直接使用setContentView接口设置nativeAndroid的View
         * You can either use nativeAndroid.getRootFrameLayout() to get the FrameLayout, then you can addchild  other views in your project, thus to achieve the goal to cover the original view.
         *  Further, if you don't need to do this, you can just use setContentView to set the nativeAndroid View.
         */
        setContentView(nativeAndroid.getRootFrameLayout());
            startSplash();
            initSDK();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the SDK so that its own flows that use activity results can
        // complete.
        AllInSDKClient.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        AllInSDKClient.onNewIntent(this, newIntent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        /**
         * 通知Native暂停。
         * Notify the Native to pause.
         */
        nativeAndroid.pause();
        // Only the pending callback is removed. mHandler and mRunnable are kept so onResume can
        // post the poll or the splash timeout again.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        /**
         * 通知Native恢复。
         * Notify the Native to resume.
         */
        nativeAndroid.resume();
        // The runnable is reposted with the full mDelayMs, so the wait restarts from zero. For
        // example, a 5000 ms splash timeout that is paused after 3 s fires 5 s after resume, not 2
        // s.
        if (mHandler != null && mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, mDelayMs);
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AllInSDKClient.onRestart(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AllInSDKClient.onConfigurationChanged(this, newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // exitApp returns whether the SDK shows its own exit prompt. That value is stored before
        // the listener's onExit reads it. The method returns false for every key code and never
        // calls super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            //退出游戏接口
            hasShowExitTips = AllInSDKClient.exitApp(new AllInExitListener() {

                @Override
                public void onExit(int result) {
                    // Only result 4001 continues toward exiting; any other code is just logged.
                    if (result == 4001) {
                        Log.d(TAG, "退出游戏");
                        // If the SDK already showed its prompt, the activity finishes at once.
                        // Otherwise a dialog asks the user: the positive button calls finishGame,
                        // and the neutral button only dismisses the dialog.
                        if (hasShowExitTips) {
                            finish();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle("提示");
                            builder.setMessage("你确定退出游戏吗？");
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    finishGame();
                                }
                            });
                            builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });
                            builder.show();
                        }
                    } else {
                        Log.d(TAG, "退出游戏错误：" + result);
                    }
                }
            });
            Log.d(TAG, "退出弹窗：" + hasShowExitTips);
        }
        return false;
    }

    /**
     * finish is followed by System.exit(0), so the process ends here and the SDK and runtime are
     * torn down by process exit rather than by the rest of the lifecycle.
     */
    private void finishGame() {
        finish();
        Log.d(TAG, "finish");
        System.exit(0);
        Log.d(TAG, "System exit");
    }

    /**
     * Each name registered here is an entry the game script can call, and message is the string it
     * passes. Renaming an entry on one side breaks the call unless the script is changed to match.
     */
    private void setExternalInterfaces() {
        nativeAndroid.setExternalInterface("SDKInitNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Native get SDKInitNative: " + message);
                // The script's init call gets its reply through initDeviceInfo.
                sendNativeDevice();
            }
        });
        nativeAndroid.setExternalInterface("SDKStopSplash", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Native get SDKStopSplash: " + message);
                stopSplash();
            }
        });
        nativeAndroid.setExternalInterface("SDKLoginNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Native get SDKLoginNative: " + message);
                // The flag is set before the attempt. If loginParams is not ready yet,
                // afterInitSdk sends the login later.
                jsLogin = true;
                sendJsLogin();
            }
        });
        nativeAndroid.setExternalInterface("SDKReportData", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Native get SDKReportData: " + message);
                // The raw message is parsed in reportData; see the format there.
                reportData(message);
            }
        });
        nativeAndroid.setExternalInterface("SDKAdButtonShow", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Native get SDKAdButtonShow: " + message);
                reportAdBtnShow(message);
            }
        });
        nativeAndroid.setExternalInterface("SDKWatchVideo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Native get SDKWatchVideo: " + message);
                // The message is passed on as the reward ad's gid argument.
                playVideoAd(message);
            }
        });
        nativeAndroid.setExternalInterface("SDKPlaySplash", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Native get SDKPlaySplash: " + message);
                // The script decides when the splash ad runs, because auto show is turned off in
                // initAdParam.
                playSplash();
            }
        });
        nativeAndroid.setExternalInterface("SDKPlayFullVideo", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Native get SDKPlayFullVideo: " + message);
                playFullVideo(message);
            }
        });
        nativeAndroid.setExternalInterface("SDKShowInteract", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, "Native get SDKShowInteract: " + message);
                showInteractAd(message);
            }
        });
        // 游戏内有banner则加入此监听
        if(openBanner) {
            // The banner messages are passed through to showBanner and closeBanner.
            nativeAndroid.setExternalInterface("SDKShowBanner", new INativePlayer.INativeInterface() {
                @Override
                public void callback(String message) {
                    Log.d(TAG, "Native get SDKShowBanner: " + message);
                    showBanner(message);
                }
            });
            nativeAndroid.setExternalInterface("SDKCloseBanner", new INativePlayer.INativeInterface() {
                @Override
                public void callback(String message) {
                    Log.d(TAG, "Native get SDKCloseBanner: " + message);
                    closeBanner(message);
                }
            });
        }
    }

    private void sendJsLogin(){
        // jsLogin is cleared before sending, so one script request produces at most one loginToJS
        // call.
        if (jsLogin && loginParams != "") {
            jsLogin = false;
            Log.d(TAG,"loginParams:" + loginParams);
            nativeAndroid.callExternalInterface("loginToJS", loginParams);
        }
    }

    // 初始化盟接SDK
    private void initSDK() {
        // A one-element array holding 1 and the app label are handed to init as they are.
        int[] params = new int[1];
        params[0] = 1;
        String label = this.getResources().getString(R.string.app_name);
        // Both onSuccess and onError call afterInitSdk, so login parameters and ad setup go ahead
        // even when SDK init reports an error.
        AllInSDKClient.init(true ,new AllInInitListener() {
            @Override
            public void onSuccess(String onSuccess) {
                Log.d(TAG, "AllInSDK onSuccess:" + onSuccess);
                afterInitSdk();
            }
            @Override
            public void onError(int code, String onError) {
                Log.e(TAG, "AllInSDK onError:" + code + ", msg:" + onError);
                afterInitSdk();
            }
        },label,params);

    }

    // 在初始化SDK之后需要执行的方法
    private void afterInitSdk() {
        // 获取渠道号，实现包体区分
        String xchannel = AllInSDKClient.getChannel();
        // 渠道号加设备标识作为登录参数
        loginParams = "" + xchannel + "_" + DataUtil.getDeviceId();
        // For example, channel "abc" and device id "123" give "abc_123". If the script has already
        // asked, it is pushed now; otherwise SDKLoginNative pushes it later.
        sendJsLogin();
        // Ad setup starts only after SDK init, because it runs from the init callback.
        initAdParam();

    }
    // 初始化广告参数
    private void initAdParam(){
        // 初始化广告对象

        switch (channel){
            case "douyin" :
                AdUtil.setDYDefaultAd();
                break;
            case "kuaishou" :
                AdUtil.setKSDefaultAd();
                break;
            default:
                AdUtil.setKSDefaultAd();
                break;
        }

        // With auto show off, a splash ad appears only through playSplash or the background-switch
        // listener below.
        ADApi.getApi().setSplashAutoShow(false);
        // 注册广告位时指定广告类型：4开屏，0 banner，3激励视频，1插屏，2全屏视频
        ADApi.getApi().registerPosition(splashPosition, 4);
        ADApi.getApi().registerPosition(bannerPosition, 0);
        ADApi.getApi().registerPosition(rewardPosition, 3);
        ADApi.getApi().registerPosition(interactPosition, 1);
        ADApi.getApi().registerPosition(fullAdPosition, 2);

        // init runs after all positions are registered.
        ADApi.getApi().init(this);

        // This runs when the game returns from the background. If a splash ad is cached it is
        // shown at once. Otherwise playSplash is set, a 5 s timeout starts and a load is
        // requested, and splashAdListener shows the ad only if it loads before the timeout clears
        // playSplash.
        ADApi.getApi().setGameBackgroundSwitchListener(new ADApi.GameBackgroundSwitchListener() {
            @Override
            public void canPlayAD() {
                Log.d(TAG, "后台返回有可播放的开屏广告");
                ADApi.getApi().showAD(splashPosition, splashAdListener);
            }

            @Override
            public void noCachedAD() {
                Log.e(TAG, "后台返回没有缓存广告，开始加载：" + ADPreloadManager.getCacheSuccessVideoSize(4));
                playSplash = true;
                splashDelay(5);
                ADApi.getApi().loadAdByType(getSplashId(),4,null,splashAdListener);
            }
        });
    }

    /**
     * These fields are shared by the network poll from onCreate and the splash timeout.
     * splashDelay replaces them, and whichever runnable finishes sets them to null.
     */
    private Handler mHandler;
    private Runnable mRunnable;
    private int mDelayMs;

    // 开屏广告加载超时等待时长
    private void splashDelay(int second) {
        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "开屏加载超时");
                splashResult();
                playSplash = false;
                mHandler.removeCallbacks(mRunnable);
                mHandler = null;
                mRunnable = null;
            }
        };
        mDelayMs = second*1000;
        mHandler.postDelayed(mRunnable, second*1000);
    }



    // 按渠道返回开屏广告位ID
    private String  getSplashId(){
        String splashId;
        switch (channel){
            case "douyin" :
                splashId = "DOUYIN_SPLASH_ID";
                break;
            case "kuaishou" :
                splashId = "KUAISHOU_SPLASH_ID";
                break;
            default:
                splashId = "DEFAULT_SPLASH_ID";
                break;
        }
        return splashId;
    }

    /**
     * 播放开屏广告
     */
    private void playSplash() {
        // The key defaults to true, so the first call ever finds isFirstRun true. It stores false,
        // skips the ad and tells the script at once. Every later call goes through the ad path.
        SharedPreferences sp = this.getSharedPreferences("share", MODE_PRIVATE);
        boolean isFirstRun = sp.getBoolean("yitian_splash", true);
        SharedPreferences.Editor editor = sp.edit();
        if (isFirstRun) {
            editor.putBoolean("yitian_splash", false);
            // commit writes synchronously, so the flag is saved before the script is told the
            // splash is done.
            editor.commit();
            splashResult();
            Log.e(TAG, "第一次打开APP");
        } else {
            // The timeout starts before either branch, so the show path and the load path are both
            // bounded at 5 s.
            splashDelay(5);
            // The count for type 4 is checked. In the cached branch playSplash stays false, so a
            // load callback in splashAdListener does not call adHandler.show.
            if(ADPreloadManager.getCacheSuccessVideoSize(4) > 0){
                Log.e(TAG, "有缓存广告，直接展示");
                ADApi.getApi().showAD(splashPosition, splashAdListener);
            } else {
                Log.e(TAG, "没有缓存广告，开始加载");
                playSplash = true;
                ADApi.getApi().loadAdByType(getSplashId(),4,null,splashAdListener);
            }
        }
    }

    /**
     * playSplash is true only while a loaded splash ad may still be shown. It is cleared by the
     * timeout and by splashLoaded.
     */
    private boolean playSplash = false;
    private void splashResult() {
        // The empty NativeSplash message tells the script the splash phase has ended, whether or
        // not an ad was shown.
        nativeAndroid.callExternalInterface("NativeSplash", "");
    }

    /**
     * splashLoaded tells the script, clears playSplash and cancels any pending timeout, so the
     * timeout does not send NativeSplash again later.
     */
    private void splashLoaded(){
        splashResult();
        playSplash = false;
        if(mHandler != null){
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
            mRunnable = null;
        }
    }


    /**
     * 展示banner广告接口
     *
     */
    private void showBanner(String info) {
        // A cached banner is only made visible again. Otherwise a new one is requested, and its
        // handler arrives later in bannerAdListener.onAdLoad.
        if (mBannerAd != null) {
            mBannerAd.setHidden(false);
        } else {
            ADApi.getApi().showAD(bannerPosition, info, bannerAdListener);
        }
    }

    private void playFullVideo(String info){
        ADApi.getApi().showAD(fullAdPosition, info, fullAdListener);
    }

    /**
     * 关闭banner广告接口
     *
     */
    private void closeBanner(String info) {
        // closeBanner only hides the banner. If no handler has arrived yet, the call does nothing.
        if (mBannerAd != null) {
            mBannerAd.setHidden(true);
        }
    }

    /**
     * 展示插屏广告接口
     *
     */
    private void showInteractAd(String info) {

        ADApi.getApi().showAD(interactPosition, info, interactAdListener);
    }

    /**
     * 展示视频广告接口
     *
     */
    private void playVideoAd(String gid) {
        // The result reaches the script through rewardAdListener, which calls sendVideoResult.
        ADApi.getApi().showAD(rewardPosition, gid, rewardAdListener);
    }

    /**
     *  上报数据
     * */
    private void reportData(String message){
        // The expected format is "Guide#<id>#<isEnd>". For example, "Guide#12#1" reports event
        // Guide with GuideId=12 and isEnd=1. Any other first token is ignored. A Guide message
        // must carry both fields; with fewer, params[1] or params[2] throws
        // ArrayIndexOutOfBoundsException.
        if(message == null || message.equalsIgnoreCase("")) return;
        String[] params = message.split("#");
        switch (params[0]){
            case "Guide" : {
                HashMap<String,String> config = new HashMap<>();
                config.put("GuideId", params[1]);
                config.put("isEnd", params[2]);
                Report.report("Guide",config);
                Log.d(TAG, "Report:" + message);
                break;
            }
            default:
                break;
        }
    }

    private void reportAdBtnShow(String pos){
        Log.d(TAG, "reportAdBtnShow:" + pos);
        // The button is reported with type 3, the reward-video type registered for rewardPosition,
        // along with the position string the script sends.
        ADApi.getApi().reportADButtonShow(3,pos,rewardPosition);
    }

    /**
     * 视频播放结果通知js
     *
     * @param isEnable 是否能获取奖励
     */
    public void sendVideoResult(boolean isEnable) {
        // The mapping is inverted: true sends "0" and false sends "1".
        nativeAndroid.callExternalInterface("afterWatchAd", isEnable ? "0" : "1");
    }


    /**
     * 激励视频广告回调
     */
    private OnADSceneListener rewardAdListener = new OnADSceneListener() {
        @Override
        public void onAdReward(String channel, String gid, int flag, String msg) {
            Log.e(TAG, "RewardAD onAdReward channel:" + channel +" slotId:"+gid+" code:"+flag+" msg:"+msg);
            sendVideoResult(true);
            Log.d(TAG, "reportAdRewardComplete:" + gid);
            // Reward completion is reported to ADApi after the script has been told about the
            // reward.
            ADApi.getApi().reportAdRewardComplete();
        }

        @Override
        public void onAdCompletion(String channel, int flag, String msg) {
            Log.e(TAG, "RewardAD onAdCompletion channel:" + channel +" code:"+flag+" msg:"+msg);
        }

        @Override
        public void onAdLoad(String channel, final String gid, final int flag, final String msg, ADHandler adHandler) {
            Log.e(TAG, "RewardAD onAdLoad channel:" + channel +" slotId:"+gid+" code:"+flag+" msg:"+msg);
            // A flag of 0 is treated as a successful load; any other value makes the script get a
            // failure result.
            if(flag!=0){
                sendVideoResult(false);
            }
        }

        @Override
        public void onAdShow(String channel, String gid) {
            Log.e(TAG, "RewardAD onAdShow channel:" + channel +" slotId:"+gid);
        }

        @Override
        public void onAdClick(String channel, String gid) {
            Log.e(TAG, "RewardAD onAdClick channel:" + channel +" slotId:"+gid);
        }

        @Override
        public void onAdClose(String channel, String gid) {
            Log.e(TAG, "RewardAD onAdClose channel:" + channel +" slotId:"+gid);
        }
    };

    /**
     * 开屏广告回调
     */
    private OnADSceneListener splashAdListener = new OnADSceneListener() {
        @Override
        public void onAdReward(String channel, String gid, int flag, String msg) {
            Log.e(TAG, "Splash onAdReward channel:" + channel +" slotId:"+gid+" code:"+flag+" msg:"+msg);
        }

        @Override
        public void onAdCompletion(String channel, int flag, String msg) {
            Log.e(TAG, "Splash onAdCompletion channel:" + channel +" code:"+flag+" msg:"+msg);
        }

        @Override
        public void onAdLoad(String channel, final String gid, final int flag, final String msg, ADHandler adHandler) {
            Log.e(TAG, "Splash onAdLoad channel:" + channel +" slotId:"+gid+" code:"+flag+" msg:"+msg + " adHandler null:" + (adHandler == null) + " playSplash:" + playSplash);
            // The ad is shown only when all three conditions hold. After the timeout playSplash is
            // false, so a late ad is skipped but still reaches splashLoaded.
            if(flag == 0 && adHandler != null && playSplash){
                Log.e(TAG, "展示开屏广告");
                adHandler.show(MainActivity.this);
            }

            // splashLoaded runs whatever the load result, so the script hears of the load and the
            // timeout is cancelled.
            splashLoaded();
        }
        @Override
        public void onAdShow(String channel, String gid) {
            Log.e(TAG, "Splash onAdShow channel:" + channel +" slotId:"+gid);
            // onAdShow also finishes the cached-ad path from playSplash, cancelling the timeout
            // that was started there.
            splashLoaded();
        }

        @Override
        public void onAdClick(String channel, String gid) {
            Log.e(TAG, "Splash onAdClick channel:" + channel +" slotId:"+gid);
        }

        @Override
        public void onAdClose(String channel, String gid) {
            Log.e(TAG, "Splash onAdClose channel:" + channel +" slotId:"+gid);
        }
    };

    /**
     * The banner listener is the only place that sets mBannerAd and the only place that clears it.
     * Clearing it makes the next showBanner request a new banner.
     */
    private OnADSceneListener bannerAdListener = new OnADSceneListener() {
        @Override
        public void onAdReward(String channel, String gid, int flag, String msg) {
            Log.e(TAG, "Banner onAdReward channel:" + channel +" slotId:"+gid+" code:"+flag+" msg:"+msg);
        }

        @Override
        public void onAdCompletion(String channel, int flag, String msg) {
            Log.e(TAG, "Banner onAdCompletion channel:" + channel +" code:"+flag+" msg:"+msg);
        }

        @Override
        public void onAdLoad(String channel, final String gid, final int flag, final String msg, ADHandler adHandler) {
            Log.e(TAG, "Banner onAdLoad channel:" + channel +" slotId:"+gid+" code:"+flag+" msg:"+msg);
            // The handler is assigned even when it is null, so after a failed load the next
            // showBanner asks for a new banner.
            mBannerAd = adHandler;
            if(mBannerAd == null){
                Log.e(TAG, "ADHandler is null");
            }
        }

        @Override
        public void onAdShow(String channel, String gid) {
            Log.e(TAG, "Banner onAdShow channel:" + channel +" slotId:"+gid);
        }

        @Override
        public void onAdClick(String channel, String gid) {
            Log.e(TAG, "Banner onAdClick channel:" + channel +" slotId:"+gid);
        }

        @Override
        public void onAdClose(String channel, String gid) {
            Log.e(TAG, "Banner onAdClose channel:" + channel +" slotId:"+gid);
            if(mBannerAd != null){
                mBannerAd = null;
            }

        }
    };

    /**
     * Interstitial and full-screen results are only logged; the script gets no reply for them.
     */
    private OnADSceneListener interactAdListener = new OnADSceneListener() {
        @Override
        public void onAdReward(String channel, String gid, int flag, String msg) {
            Log.e(TAG, "Interact onAdReward channel:" + channel +" slotId:"+gid+" code:"+flag+" msg:"+msg);
        }

        @Override
        public void onAdCompletion(String channel, int flag, String msg) {
            Log.e(TAG, "Interact onAdCompletion channel:" + channel +" code:"+flag+" msg:"+msg);
        }

        @Override
        public void onAdLoad(String channel, final String gid, final int flag, final String msg, ADHandler adHandler) {
            Log.e(TAG, "Interact onAdLoad channel:" + channel +" slotId:"+gid+" code:"+flag+" msg:"+msg);
        }

        @Override
        public void onAdShow(String channel, String gid) {
            Log.e(TAG, "Interact onAdShow channel:" + channel +" slotId:"+gid);
        }

        @Override
        public void onAdClick(String channel, String gid) {
            Log.e(TAG, "Interact onAdClick channel:" + channel +" slotId:"+gid);
        }

        @Override
        public void onAdClose(String channel, String gid) {
            Log.e(TAG, "Interact onAdClose channel:" + channel +" slotId:"+gid);
        }
    };

    private OnADSceneListener fullAdListener = new OnADSceneListener() {
        @Override
        public void onAdReward(String channel, String gid, int flag, String msg) {
            Log.e(TAG, "FullVideo onAdReward channel:" + channel +" slotId:"+gid+" code:"+flag+" msg:"+msg);
        }

        @Override
        public void onAdCompletion(String channel, int flag, String msg) {
            Log.e(TAG, "FullVideo onAdCompletion channel:" + channel +" code:"+flag+" msg:"+msg);
        }

        @Override
        public void onAdLoad(String channel, final String gid, final int flag, final String msg, ADHandler adHandler) {
            Log.e(TAG, "FullVideo onAdLoad channel:" + channel +" slotId:"+gid+" code:"+flag+" msg:"+msg);
        }

        @Override
        public void onAdShow(String channel, String gid) {
            Log.e(TAG, "FullVideo onAdShow channel:" + channel +" slotId:"+gid);
        }

        @Override
        public void onAdClick(String channel, String gid) {
            Log.e(TAG, "FullVideo onAdClick channel:" + channel +" slotId:"+gid);
        }

        @Override
        public void onAdClose(String channel, String gid) {
            Log.e(TAG, "FullVideo onAdClose channel:" + channel +" slotId:"+gid);
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to the SDK so that its permission requests can finish.
        AllInSDKClient.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    // 发送手机宽、高、帧率（固定为0）及版本号信息
    private void sendNativeDevice(){
        WindowManager wm = this.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int wid = outMetrics.widthPixels; //屏幕宽度
        int hei = outMetrics.heightPixels;//屏幕高度
        String systemInfo = wid + "_" + hei + "_0";

        PackageManager manager = this.getPackageManager();
        String name = null;
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            name = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // When the package lookup fails, name stays null and the version suffix is left out.
            e.printStackTrace();
        }

        if(name != null){
            systemInfo = systemInfo +"_" + name;
        }

        Log.d(TAG, "systeminfo:"+ systemInfo);

        nativeAndroid.callExternalInterface("initDeviceInfo", systemInfo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * stopSplash runs first, so the call from onCreate and the later one from enterGame never
     * stack two images. The image fills the window and CENTER_CROP scales it to cover the window,
     * cropping what does not fit.
     */
    private void startSplash() {
        stopSplash();
        params = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT);
        params.gravity = Gravity.CENTER;
        image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageResource(R.drawable.splash);
        this.addContentView(image, params);
    }

    /**
     * stopSplash can be called any number of times. image is set to null only once it has been
     * detached from its parent, and a null image makes the call do nothing.
     */
    private void stopSplash() {
        if (image != null) {
            image.setVisibility(View.GONE);
            if (null != image.getParent()) {
                ((ViewGroup) image.getParent()).removeView(image);
                image = null;
            }
        }
    }
}
