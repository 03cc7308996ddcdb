package com.ralvelio.ywfx.kuaishou.andriod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.activity.SplashContainActivity;
import com.kwai.allin.ad.guaranteed.impl.GuaranteedVideoRewardActivity;
import com.kuaishou.protobuf.client.event.nano.ClientEvent;
import com.kuaishou.protobuf.log.nano.ClientLog;
import com.kwai.standin.AdNetworks;
import com.kwai.standin.LogRoutes;
import com.kwai.opensdk.kwaigame.client.GameTest;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.kwai.standin.FreshAppRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The ads the game shows, from the app's start through the game's JS calls: the ad config service
 * and the ad networks of the stand-ins serve the app's positions as the ad consoles hold them.
 */
@RunWith(FreshAppRunner.class)
public class AdChannelsTest extends GameTest {
    /**
     * Set only by startApp, so every helper that reads controller or game (received, and onlyAd on
     * controller.get()) needs startApp to have run first.
     */
    private ActivityController<MainActivity> controller;
    private EgretNativeAndroid game;

    /** The app's start: the Application from the manifest, then the launcher activity. */
    private void startApp() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        game = EgretNativeAndroid.last();
        settle();
    }

    /**
     * Tests call this before startApp so the app starts with the flag already stored; commit
     * writes synchronously, unlike apply. Without it, SDKPlaySplash answers NativeSplash at once
     * with no splash container, as firstRunSplashGivesNativeSplashAtOnce expects.
     */
    private void notFirstRun() {
        RuntimeEnvironment.getApplication().getSharedPreferences("share", Context.MODE_PRIVATE)
                .edit().putBoolean("yitian_splash", false).commit();
    }

    /** Lets the main thread and the SDK's background work run, without moving the clock. */
    private void settle() throws Exception {
        // Twenty rounds of idling plus a 25 ms real sleep, about half a second of wall time. idle
        // runs only main-thread tasks that are already due, and the sleep gives background threads
        // time to post their results for the next round to run. Delayed tasks stay pending because
        // the looper clock does not move.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** A person waits: the clock moves on. */
    private void waitFor(long millis) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /**
     * Counts the calls the native side made to the game with this name; a null message matches any
     * message. The list is iterated under its own lock.
     */
    private int received(String name, String message) {
        int n = 0;
        synchronized (game.receivedCalls) {
            for (EgretNativeAndroid.GameCall call : game.receivedCalls) {
                if (call.name.equals(name) && (message == null || message.equals(call.message))) {
                    n++;
                }
            }
        }
        return n;
    }

    /** The stand-in ads on the activity's window whose label is the given text. */
    private static List<View> ads(Activity activity, String label) {
        List<View> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), label, out);
        return out;
    }

    private static void collect(View view, String label, List<View> out) {
        if (AdNetworks.TAG_AD.equals(view.getTag())) {
            TextView body = (TextView) AdNetworks.part(view, AdNetworks.TAG_BODY);
            if (body != null && label.contentEquals(body.getText())) {
                out.add(view);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), label, out);
            }
        }
    }

    /**
     * Needs exactly one match, and the message names the label, so a duplicate banner fails as
     * "ads labelled banner" expected 1 but was 2.
     */
    private View onlyAd(Activity activity, String label) {
        List<View> found = ads(activity, label);
        assertEquals("ads labelled " + label, 1, found.size());
        return found.get(0);
    }

    /**
     * performClick returns true only when the part has a click listener, so tapping a part with no
     * handler fails the test. settle then lets the close or click handling run.
     */
    private void tap(View ad, String part) throws Exception {
        assertTrue(AdNetworks.part(ad, part).performClick());
        settle();
    }

    /** Waits, a few seconds at most, until the SDK's report of the event reaches the server. */
    private boolean reported(String event, String... keyValues) throws Exception {
        // Up to 40 checks, each followed by a settle of at least 500 ms of sleeping, which gives
        // about 20 seconds before it returns false.
        for (int i = 0; i < 40; i++) {
            if (hasReport(event, keyValues)) {
                return true;
            }
            settle();
        }
        return false;
    }

    /** A task event of that action among the log service's events, with those params. */
    private boolean hasReport(String event, String... keyValues) {
        // Skips events without a task event or with another action. keyValues is read in pairs,
        // and each pair must appear in the element's params text as "key":"value". For example,
        // ("ad_type", "3") looks for "ad_type":"3", so an unquoted 3 would not match. A trailing
        // odd key is ignored because the loop stops at i + 1 < length.
        List<ClientLog.ReportEvent> events = LogRoutes.kanasEvents(server);
        synchronized (events) {
            for (ClientLog.ReportEvent e : events) {
                if (e.eventPackage == null || e.eventPackage.taskEvent == null
                        || !event.equals(e.eventPackage.taskEvent.action)) {
                    continue;
                }
                ClientEvent.ElementPackage element = e.eventPackage.taskEvent.elementPackage;
                // A missing element or missing params counts as empty text. Then any pair fails,
                // but a call with no pairs still matches on the action alone.
                String params = element == null || element.params == null ? "" : element.params;
                boolean all = true;
                for (int i = 0; i + 1 < keyValues.length; i += 2) {
                    all &= params.contains("\"" + keyValues[i] + "\":\"" + keyValues[i + 1] + "\"");
                }
                if (all) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The next activity of that class the app started, brought up as the system would. */
    private <T extends Activity> T nextStarted(Class<T> type) throws Exception {
        // Drains the started-activity queue until it finds an intent for this class. Intents for
        // other classes, or with no component, are consumed and lost along the way. Returns null
        // once the queue is empty. Otherwise it builds the activity from that intent and runs it
        // to resumed, as the system would.
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null
                || !type.getName().equals(intent.getComponent().getClassName())));
        if (intent == null) {
            return null;
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    private SplashContainActivity nextSplashContainer() throws Exception {
        return nextStarted(SplashContainActivity.class);
    }

    @Test
    public void everyChannelInTheBuildIsFoundByItsClassName() throws Exception {
        startApp();

        // The channel map's keys must be exactly these five names once the app has started.
        assertEquals(new HashSet<>(Arrays.asList("bytedance", "kwai", "gdt", "guaranteed", "mintegral")),
                ADApi.getSupportChannel().keySet());
    }

    // Reward video ----------------------------------------------------------------------------

    @Test
    public void watchVideoPlaysRewardVideoAndItsRewardReachesTheGame() throws Exception {
        startApp();

        // In these tests the game's afterWatchAd message "0" goes with a reward and "1" with no
        // reward.
        game.callFromGame("SDKWatchVideo", "gid-1");
        settle();
        View video = onlyAd(controller.get(), "reward video");
        assertEquals(0, received("afterWatchAd", null));

        waitFor(AdNetworks.VIDEO_MILLIS + 1000);
        assertEquals(1, received("afterWatchAd", "0"));
        assertEquals(0, received("afterWatchAd", "1"));
        assertTrue(reported("allin_sdk_ad_reward_complete"));

        tap(video, AdNetworks.TAG_CLOSE);
        assertTrue(ads(controller.get(), "reward video").isEmpty());
    }

    @Test
    public void watchVideoWhoseLoadFailsTellsTheGameNoReward() throws Exception {
        // the network knows no slot of this app
        AdNetworks.reset();
        startApp();

        game.callFromGame("SDKWatchVideo", "gid-2");
        settle();
        // Six seconds of looper time let the failed load reach the game as exactly one "1" answer.
        waitFor(6000);

        assertEquals(1, received("afterWatchAd", "1"));
        assertEquals(0, received("afterWatchAd", "0"));
        assertTrue(ads(controller.get(), "reward video").isEmpty());
    }

    @Test
    public void closingTheRewardVideoBeforeItsEndGivesNoReward() throws Exception {
        startApp();

        game.callFromGame("SDKWatchVideo", "gid-3");
        settle();
        tap(onlyAd(controller.get(), "reward video"), AdNetworks.TAG_CLOSE);
        // Waiting past the video's length after the early close checks that no late reward
        // arrives.
        waitFor(AdNetworks.VIDEO_MILLIS + 1000);

        assertEquals(0, received("afterWatchAd", "0"));
    }

    @Test
    public void watchVideoWithoutANetworkPlaysTheAppsOwnVideoAd() throws Exception {
        startApp();
        Application app = RuntimeEnvironment.getApplication();
        // With no active network info the app sees itself offline. The queue is cleared so
        // nextStarted finds only the activity this call starts.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(app).clearNextStartedActivities();

        game.callFromGame("SDKWatchVideo", "gid-4");
        settle();
        GuaranteedVideoRewardActivity player = nextStarted(GuaranteedVideoRewardActivity.class);
        assertNotNull("the local video ad plays", player);
        assertEquals("Placeholder game", ((TextView) player.findViewById(R.id.tv_apk_name)).getText().toString());
        View close = player.findViewById(R.id.tv_close);
        // The close starts hidden. After 16 s of looper time the reward has reached the game and
        // the close is visible.
        assertEquals(View.GONE, close.getVisibility());

        waitFor(16000);
        assertEquals(1, received("afterWatchAd", "0"));
        assertEquals(View.VISIBLE, close.getVisibility());
        assertTrue(close.performClick());
        assertTrue(player.isFinishing());
    }

    @Test
    public void theLocalAdShowsThePromotedGameAndItsButtonDownloadsIt() throws Exception {
        startApp();
        // while the game runs a while, the promoted game's video and icon download
        for (int i = 0; i < 80 && !(requested("/app/ad/files/promoted_video.mp4") && requested("/static/image/promoted_game.png")); i++) {
            waitFor(250);
        }
        for (int i = 0; i < 10; i++) {
            waitFor(500);
        }
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same connected network info can be restored before the download.
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        shadowOf(app).clearNextStartedActivities();

        game.callFromGame("SDKWatchVideo", "gid-5");
        settle();
        GuaranteedVideoRewardActivity player = nextStarted(GuaranteedVideoRewardActivity.class);
        assertEquals("A placeholder game the app promotes", ((TextView) player.findViewById(R.id.tv_apk_desc)).getText().toString());
        TextView button = player.findViewById(R.id.download_bt);
        assertEquals("立即下载", button.getText().toString());

        // back online, the player taps the button: the game downloads with its progress on it
        shadowOf(network).setActiveNetworkInfo(online);
        // Records every text the button shows, because the download's progress passes through the
        // label; the test needs "100%" among them.
        List<String> shown = new ArrayList<>();
        button.addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                shown.add(s.toString());
            }

            public void afterTextChanged(android.text.Editable s) {
            }
        });
        button.performClick();
        // Polls the label in 250 ms clock steps, at most 80 times, until it reads the label it
        // shows once the download ends.
        for (int i = 0; i < 80 && !"立即安装".equals(button.getText().toString()); i++) {
            waitFor(250);
        }
        assertEquals("立即安装", button.getText().toString());
        assertTrue(shown.toString(), shown.contains("100%"));
        // Once the download ends, an install intent is started for a package archive whose content
        // URI uses the app's guaranteed file provider. A second tap starts an install for the same
        // URI.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(app.getPackageName() + ".guaranteed.fileprovider", install.getData().getAuthority());
        button.performClick();
        assertEquals(install.getData(), shadowOf(app).getNextStartedActivity().getData());
    }

    private boolean requested(String path) {
        // The server's received requests are read under the list's lock. The match is on the exact
        // path, so a request carrying a query string would not count.
        synchronized (server.received) {
            for (com.kwai.standin.StandInServer.Request request : server.received) {
                if (request.path.equals(path)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Splash ----------------------------------------------------------------------------------

    @Test
    public void firstRunSplashGivesNativeSplashAtOnce() throws Exception {
        startApp();

        game.callFromGame("SDKPlaySplash", "");
        settle();

        // On a first run the game gets NativeSplash at once and no splash container activity is
        // started.
        assertEquals(1, received("NativeSplash", null));
        assertNull(nextSplashContainer());
    }

    @Test
    public void laterRunShowsSplashAdThenNativeSplash() throws Exception {
        notFirstRun();
        startApp();
        // Cleared so nextSplashContainer sees only what SDKPlaySplash starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        game.callFromGame("SDKPlaySplash", "");
        settle();
        SplashContainActivity container = nextSplashContainer();
        assertNotNull("the splash container is started", container);
        View splash = onlyAd(container, "splash");
        assertTrue(splash.isAttachedToWindow());
        // At least one, not exactly one: only the container's start and its ad are pinned down
        // here.
        assertTrue(received("NativeSplash", null) >= 1);

        // its time over closes the container
        waitFor(AdNetworks.SPLASH_MILLIS + 500);
        assertTrue(container.isFinishing());
    }

    @Test
    public void laterRunWithoutAnAdInTimeGivesNativeSplashAndShowsNoLateAd() throws Exception {
        notFirstRun();
        // The bytedance network answers after 8 s, later than the 5 s wait below. After the first
        // 5 s one NativeSplash has been sent, and after the next 5 s, with the ad arrived, still
        // only one is sent and no container starts.
        AdNetworks.setLatency("bytedance", 8000);
        startApp();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        game.callFromGame("SDKPlaySplash", "");
        settle();
        assertEquals(0, received("NativeSplash", null));

        waitFor(5000);
        assertEquals(1, received("NativeSplash", null));

        waitFor(5000);
        assertEquals(1, received("NativeSplash", null));
        assertNull("no late splash is shown", nextSplashContainer());
    }

    // Full-screen video -----------------------------------------------------------------------

    @Test
    public void playFullVideoShowsTheFullScreenVideo() throws Exception {
        startApp();

        game.callFromGame("SDKPlayFullVideo", "");
        settle();
        View video = onlyAd(controller.get(), "full screen video");
        assertTrue(video.isAttachedToWindow());

        waitFor(AdNetworks.VIDEO_MILLIS + 1000);
        tap(video, AdNetworks.TAG_CLOSE);
        assertTrue(ads(controller.get(), "full screen video").isEmpty());
    }

    @Test
    public void showInteractShowsTheInterstitial() throws Exception {
        startApp();

        game.callFromGame("SDKShowInteract", "");
        settle();
        View interstitial = onlyAd(controller.get(), "interstitial");
        assertTrue(interstitial.isAttachedToWindow());

        tap(interstitial, AdNetworks.TAG_CLOSE);
        assertTrue(ads(controller.get(), "interstitial").isEmpty());
    }

    // Banner ----------------------------------------------------------------------------------

    @Test
    public void bannerShowsHidesShowsAgainAndIsLoadedAfreshOnceClosed() throws Exception {
        startApp();

        // SDKCloseBanner hides the same view, and showing again reuses it with no second banner.
        // Only a tap on its close detaches it, after which the next show builds a new view, as
        // assertNotSame checks.
        game.callFromGame("SDKShowBanner", "");
        settle();
        View banner = onlyAd(controller.get(), "banner");
        assertEquals(View.VISIBLE, banner.getVisibility());

        game.callFromGame("SDKCloseBanner", "");
        settle();
        assertEquals(View.GONE, banner.getVisibility());

        game.callFromGame("SDKShowBanner", "");
        settle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, ads(controller.get(), "banner").size());

        // the person closes it
        tap(banner, AdNetworks.TAG_CLOSE);
        assertFalse(banner.isAttachedToWindow());

        game.callFromGame("SDKShowBanner", "");
        settle();
        View fresh = onlyAd(controller.get(), "banner");
        assertNotSame(banner, fresh);
        assertEquals(View.VISIBLE, fresh.getVisibility());
    }

    // Ad button report ------------------------------------------------------------------------

    @Test
    public void adButtonShowIsReportedForTheRewardPosition() throws Exception {
        startApp();

        // A button show for the scene "shop" is reported with ad_type "3" and position
        // "videoposition"; all three pairs must match in a single event.
        game.callFromGame("SDKAdButtonShow", "shop");
        settle();

        assertTrue(reported("allin_sdk_ad_button_show",
                "ad_type", "3", "ad_game_scene", "shop", "position", "videoposition"));
    }

    // Splash on return ------------------------------------------------------------------------

    @Test
    public void aSplashContainerBroughtUpBeforeAnyScreenWasShownClosesQuietly() throws Exception {
        // Built directly, with no startApp and no screen shown before it, the container finishes
        // during its own setup.
        SplashContainActivity container = Robolectric.buildActivity(SplashContainActivity.class).setup().get();
        assertTrue(container.isFinishing());
    }

    @Test
    public void backFromTheBackgroundShowsASplash() throws Exception {
        notFirstRun();
        startApp();

        // The app goes to the background. Thread.sleep lets 2.2 s pass on the system clock, which
        // idling the looper would not do, before the activity comes back through restart, start
        // and resume.
        controller.pause().stop();
        settle();
        Thread.sleep(2200);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        int before = received("NativeSplash", null);
        controller.restart().start().resume();
        settle();

        SplashContainActivity container = nextSplashContainer();
        assertNotNull("a splash shows on the way back", container);
        assertTrue(onlyAd(container, "splash").isAttachedToWindow());
        // A count taken before the return is compared, since the start may already have sent
        // NativeSplash.
        assertTrue(received("NativeSplash", null) > before);
    }

    @Test
    public void backFromTheBackgroundWithoutAnAdInTimeGivesNativeSplash() throws Exception {
        notFirstRun();
        AdNetworks.setLatency("bytedance", 8000);
        startApp();
        // Four seconds of looper time pass after the start, before the app is sent to the
        // background.
        waitFor(4000);

        controller.pause().stop();
        settle();
        Thread.sleep(2200);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        int before = received("NativeSplash", null);
        controller.restart().start().resume();
        settle();

        waitFor(5000);
        // Exactly one more NativeSplash within 5 s of the return, and none once the slow ad would
        // have arrived.
        assertEquals(before + 1, received("NativeSplash", null));
        waitFor(5000);
        assertEquals(before + 1, received("NativeSplash", null));
        assertNull("no late splash is shown", nextSplashContainer());
    }

    @Test
    public void closingTheAppsOwnVideoAdOnceItsCloseShowsGivesTheReward() throws Exception {
        startApp();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(app).clearNextStartedActivities();

        game.callFromGame("SDKWatchVideo", "gid-6");
        settle();
        GuaranteedVideoRewardActivity player = nextStarted(GuaranteedVideoRewardActivity.class);
        View close = player.findViewById(R.id.tv_close);

        // the close shows when the countdown reaches 0; the player taps it at once
        waitFor(14500);
        assertEquals(View.VISIBLE, close.getVisibility());
        assertTrue(close.performClick());
        settle();
        // The tap on the close, once it is visible, is what delivers reward "0" to the game.
        assertEquals(1, received("afterWatchAd", "0"));
    }
}
