package com.ralvelio.ywfx.kuaishou.andriod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.kuaishou.protobuf.log.nano.ClientLog;
import com.kwai.common.ActivityLifeCycleListener;
import com.kwai.common.GlobalData;
import com.kwai.common.internal.manager.CheckManager;
import com.kwai.common.utils.DataUtil;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.standin.LogRoutes;
import com.kwai.opensdk.kwaigame.client.GameTest;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.kwai.standin.FreshAppRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The app from its start: the Application and MainActivity from the manifest, the game engine
 * stand-in as the game, and the SDK against the stand-in server.
 */
@RunWith(FreshAppRunner.class)
public class MainActivityStartTest extends GameTest {

    /**
     * The game address the activity must hand to the engine, query parameter included.
     */
    private static final String GAME_URL = "https://res.studio.example/ywfx_pr/index.html?pf=KSOnline";

    @Test
    public void startWithNetworkStartsTheGameUnderTheSplashAndInitsTheSdk() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EgretNativeAndroid game = EgretNativeAndroid.last();

        assertEquals(GAME_URL, game.getGameUrl());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(game.getRootFrameLayout(), content.getChildAt(0));
        assertSplashShown(activity);

        // The channel is read only after the init success is logged, and the log line must end
        // with that same channel.
        waitFor(() -> logged("MainActivity", "AllInSDK onSuccess:"));
        String channel = AllInSDKClient.getChannel();
        assertFalse(channel.isEmpty());
        assertTrue(logged("MainActivity", "AllInSDK onSuccess:" + channel));

        game.callFromGame("SDKLoginNative", "");
        // The login answer is the channel, "_" and the device id; a channel c gives c_ followed by
        // the id.
        assertEquals(channel + "_" + DataUtil.getDeviceId(), waitForCall(game, "loginToJS", 1));
    }

    @Test
    public void startWithoutNetworkWaitsUnderTheSplashUntilTheNetworkIsBack() throws Exception {
        // The network is removed before the activity is built, so its start finds none: a toast,
        // no URL, and still none after 3 s of looper time. Once the network is back, 1.5 s of
        // looper time is enough for the wait to notice, load the URL and show the second toast.
        setNetwork(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EgretNativeAndroid game = EgretNativeAndroid.last();

        assertSplashShown(activity);
        assertEquals("没有可用的网络", ShadowToast.getTextOfLatestToast());
        assertNull(game.getGameUrl());
        idleFor(3000);
        assertNull("still no network: the game waits", game.getGameUrl());

        setNetwork(true);
        idleFor(1500);
        assertEquals("网络恢复，正在进入游戏", ShadowToast.getTextOfLatestToast());
        assertEquals(GAME_URL, game.getGameUrl());
        assertSplashShown(activity);
        waitFor(() -> logged("MainActivity", "AllInSDK onSuccess:"));
    }

    @Test
    public void initLoginAndStopSplashCallsOfTheGame() throws Exception {
        // the game asks for the login while the SDK is not initialized yet (no network at start)
        setNetwork(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EgretNativeAndroid game = EgretNativeAndroid.last();
        // A login asked for before the SDK is initialized gets no answer yet.
        game.callFromGame("SDKLoginNative", "");
        idleFor(100);
        assertEquals(0, calls(game, "loginToJS").size());

        // the answer comes once the SDK is initialized
        setNetwork(true);
        idleFor(1500);
        // The pending request is answered once init completes, and a request made after init is
        // answered within the call, so the count is 2 with the same value.
        String login = waitForCall(game, "loginToJS", 1);
        assertEquals(AllInSDKClient.getChannel() + "_" + DataUtil.getDeviceId(), login);
        // asked after init, it is answered at once, once per request
        game.callFromGame("SDKLoginNative", "");
        assertEquals(2, calls(game, "loginToJS").size());
        assertEquals(login, calls(game, "loginToJS").get(1));

        game.callFromGame("SDKInitNative", "");
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The device info message is width_height_0_1.0.0, for example 1080_1920_0_1.0.0 on a 1080
        // by 1920 display.
        assertEquals(metrics.widthPixels + "_" + metrics.heightPixels + "_0_1.0.0",
                calls(game, "initDeviceInfo").get(0));

        assertSplashShown(activity);
        game.callFromGame("SDKStopSplash", "");
        // Checked with no idling in between, so the splash is removed within the SDKStopSplash
        // call itself.
        assertNull(findSplash(activity));
    }

    @Test
    public void guideReportReachesTheLogServiceAndAnEmptyReportIsIgnored() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        EgretNativeAndroid game = EgretNativeAndroid.last();
        waitFor(() -> logged("MainActivity", "AllInSDK onSuccess:"));

        // The empty report must send nothing. "Guide#12#1" arrives as a custom stat event keyed
        // Guide with GuideId 12 and isEnd 1, and only one "Report:" line is logged, for that
        // second call.
        game.callFromGame("SDKReportData", "");
        game.callFromGame("SDKReportData", "Guide#12#1");
        ClientLog.ReportEvent guide = waitFor(() -> guideEvent());
        JSONObject detail = new JSONObject(guide.statPackage.customStatEvent.value);
        assertEquals("12", detail.getString("GuideId"));
        assertEquals("1", detail.getString("isEnd"));
        assertEquals(1, countLogged("MainActivity", "Report:"));
    }

    @Test
    public void theSdksIntegrationCheckRunsAtStartAndReportsWhatItFinds() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> logged(CheckManager.TAG, "application check passed"));
        waitFor(() -> logged(CheckManager.TAG, "activity check passed: " + MainActivity.class.getName()));
    }

    @Test
    public void backAsksTheSdkToExitAndOkOnTheDialogEndsTheGame() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> logged("MainActivity", "AllInSDK onSuccess:"));

        // onKeyDown must return false for back while the SDK puts up its exit dialog.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = waitFor(() -> (AlertDialog) ShadowAlertDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
        assertEquals("你确定退出游戏吗？", shadowOf(dialog).getMessage().toString());

        List<Integer> exits = exitRequestsOf(() -> {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idled inside the action, so anything the click posts to the main thread runs while
            // exits are still refused.
            shadowOf(Looper.getMainLooper()).idle();
            return null;
        });
        assertTrue(activity.isFinishing());
        // OK finishes the activity and asks the process to exit with status 0, exactly once.
        assertEquals(Collections.singletonList(0), exits);
    }

    @Test
    public void activityCallbacksReachTheSdkLifecycleListeners() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        final List<String> heard = new ArrayList<>();
        // Registered after setup, so only later callbacks are heard, and the activity result is
        // the first of them. The pause and stop go unrecorded, while restart, the new intent and
        // the configuration change are recorded.
        GlobalData.addActivityLifeCycleListener(new Recorder(heard));

        Intent pick = new Intent("pick");
        activity.startActivityForResult(pick, 7);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("v", 1));
        controller.newIntent(new Intent("again"));
        controller.pause().stop().restart();
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);

        assertEquals("result 7 " + Activity.RESULT_OK + " 1", heard.get(0));
        assertTrue(heard.contains("newIntent again"));
        assertTrue(heard.contains("restart"));
        assertTrue(heard.contains("configuration " + Configuration.ORIENTATION_LANDSCAPE));
        // The configuration change must keep the same activity instance.
        assertSame(activity, controller.get());
    }

    @Test
    public void anInstanceBroughtToFrontClosesWithoutASecondGame() throws Exception {
        // With FLAG_ACTIVITY_BROUGHT_TO_FRONT, create alone must finish the activity before the
        // game gets a URL or the SDK logs anything.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        MainActivity second = Robolectric.buildActivity(MainActivity.class, intent).create().get();
        assertTrue(second.isFinishing());
        assertNull(EgretNativeAndroid.last().getGameUrl());
        assertFalse(logged("MainActivity", "AllInSDK"));
    }

    // --- helpers

    private static void assertSplashShown(Activity activity) {
        // The splash must be an ImageView directly under the content whose drawable was created
        // from R.drawable.splash.
        ImageView splash = findSplash(activity);
        assertNotNull("the splash image is over the content", splash);
        assertEquals(R.drawable.splash, shadowOf(splash.getDrawable()).getCreatedFromResId());
    }

    /**
     * Looks only at direct children of the content view and returns the first ImageView, or null
     * once the splash is gone.
     */
    private static ImageView findSplash(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof ImageView) {
                return (ImageView) child;
            }
        }
        return null;
    }

    private static void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected Wi-Fi info for online; null active network info for offline.
        shadowOf(cm).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    private static List<String> calls(EgretNativeAndroid game, String name) {
        List<String> messages = new ArrayList<>();
        synchronized (game.receivedCalls) {
            for (EgretNativeAndroid.GameCall call : game.receivedCalls) {
                if (call.name.equals(name)) {
                    messages.add(call.message);
                }
            }
        }
        return messages;
    }

    private static String waitForCall(EgretNativeAndroid game, String name, int count) throws Exception {
        // Waits for at least count calls and returns the message of the count-th one, counted from
        // 1; a null result keeps the poll going.
        return waitFor(() -> calls(game, name).size() >= count ? calls(game, name).get(count - 1) : null);
    }

    private static boolean logged(String tag, String prefix) {
        return countLogged(tag, prefix) > 0;
    }

    private static int countLogged(String tag, String prefix) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // A prefix match, so "AllInSDK onSuccess:" counts lines whatever channel follows it.
            if (item.msg.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Returns the first custom stat event keyed Guide, read under the events list's lock, or null
     * so waitFor keeps polling.
     */
    private static ClientLog.ReportEvent guideEvent() {
        List<ClientLog.ReportEvent> events = LogRoutes.kanasEvents(server);
        synchronized (events) {
            for (ClientLog.ReportEvent e : events) {
                if (e.statPackage != null && e.statPackage.customStatEvent != null
                        && "Guide".equals(e.statPackage.customStatEvent.key)) {
                    return e;
                }
            }
        }
        return null;
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the SDK's threads and the main looper run until the condition gives true or non-null. */
    private static <T> T waitFor(Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Runs the action with System.exit refused, and gives the exit statuses asked for. */
    @SuppressWarnings("removal")
    private static List<Integer> exitRequestsOf(Callable<Void> action) throws Exception {
        // Every permission check passes except exit, which records the status and throws to stop
        // the exit. That exception is caught when it leaves the action, and the previous manager
        // is restored in finally.
        final List<Integer> statuses = new ArrayList<>();
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                statuses.add(status);
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.call();
        } catch (SecurityException expected) {
            // the game asked to end the process
        } finally {
            System.setSecurityManager(previous);
        }
        return statuses;
    }

    /**
     * Records as text only the callbacks the lifecycle test asserts on; the other callbacks do
     * nothing.
     */
    private static final class Recorder implements ActivityLifeCycleListener {
        private final List<String> heard;

        Recorder(List<String> heard) {
            this.heard = heard;
        }

        @Override public void onCreate(Activity activity) { }
        @Override public void onStart(Activity activity) { }
        @Override public void onResume(Activity activity) { }
        @Override public void onPause(Activity activity) { }
        @Override public void onStop(Activity activity) { }
        @Override public void onDestroy(Activity activity) { }

        @Override
        public void onRestart(Activity activity) {
            heard.add("restart");
        }

        @Override
        public void onNewIntent(Activity activity, Intent intent) {
            heard.add("newIntent " + intent.getAction());
        }

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            // Records the data's "v" extra, or 0 when it is absent.
            heard.add("result " + requestCode + " " + resultCode + " " + data.getIntExtra("v", 0));
        }

        @Override
        public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        }

        @Override
        public void onConfigurationChanged(Activity activity, Configuration newConfig) {
            heard.add("configuration " + newConfig.orientation);
        }
    }

    @Test
    public void offlineWaitGoesOnAfterTheGameIsPausedAndResumed() throws Exception {
        setNetwork(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        EgretNativeAndroid game = EgretNativeAndroid.last();
        // Pausing and resuming during the offline wait must not stop it: 1.5 s after the network
        // returns, the game still gets its URL.
        controller.pause().resume();

        setNetwork(true);
        idleFor(1500);
        assertEquals(GAME_URL, game.getGameUrl());
    }
}
