package com.kwai.common.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.kwai.common.task.AllInTaskListener;
import com.kwai.opensdk.kwaigame.client.GameStart;
import com.kwai.opensdk.kwaigame.client.GameTest;
import com.kwai.sdk.push.badge.BadgeImpl;
import com.kwai.standin.ClientRoutes;
import com.kwai.standin.FreshAppRunner;
import com.kwai.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Push: the device registers for pushes, a message pushed to the player or to a topic reaches the
 * game, and the launcher badge.
 */
@RunWith(FreshAppRunner.class)
public class PushTest extends GameTest {
    /**
     * Shared by all of a test's steps; the register, subscribe and message tests hand it to
     * Push.registerPushListener before waiting on any event.
     */
    private final Heard heard = new Heard();

    @Before
    public void start() throws Exception {
        app = new GameStart(server);
    }

    @Test
    public void theTokenReachesTheServerWithThePlayersGameIdAfterLogin() throws Exception {
        Push.registerPushListener(heard);
        // first returns null until a "token getui " entry exists, so waitFor keeps polling; the
        // value is the token text after the prefix.
        String token = GameStart.waitFor(() -> heard.first("token getui "));
        assertTrue(heard.events.contains("register getui true"));
        // Before login no register request has reached the server yet; the token is sent only once
        // the player has a game id.
        assertTrue(requests("/game/push/register").isEmpty());

        String gameId = app.login("13800138000").getSdkUserId();
        StandInServer.Request register = GameStart.waitFor(() -> last("/game/push/register"));
        assertEquals(gameId, register.param("game_id"));
        // The register body carries the token inside a "token" object under the key "3", and it
        // must equal the token the listener heard.
        assertEquals(token, new JSONObject(register.bodyText()).getJSONObject("token").getString("3"));
    }

    @Test
    public void aMessagePushedToThePlayerArrivesIsTappedAndPassesThrough() throws Exception {
        String gameId = app.login("13800138000").getSdkUserId();
        Push.registerPushListener(heard);
        GameStart.waitFor(() -> last("/game/push/register"));

        assertEquals(1, ClientRoutes.pushToPlayer(server, gameId, false, "春季活动", "双倍经验开启", "cb-notice"));
        String arrived = GameStart.waitFor(() -> heard.first("arrived getui "));
        assertEquals("双倍经验开启", new JSONObject(arrived).getString("body"));
        // The arrival ack sent to the server echoes the callback given with the push.
        assertEquals("cb-notice", ack("/game/push/ack_arrive"));

        // the player taps the notification
        NotificationManager manager = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Index 0 is the notification posted for the message above; it is the only one this test
        // has shown so far.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("春季活动", shown.extras.getString(Notification.EXTRA_TITLE));
        // Sending the content intent plays the player's tap on the notification.
        shown.contentIntent.send();
        // The clicked callback carries the same content string that arrived earlier.
        assertEquals(arrived, GameStart.waitFor(() -> heard.first("clicked getui ")));
        assertEquals("cb-notice", ack("/game/push/ack_click"));

        // The true flag makes this a pass-through message with an empty title, so it reaches
        // onReceivePassThroughMessage rather than arriving as a notification.
        ClientRoutes.pushToPlayer(server, gameId, true, "", "{\"gift\":7}", "cb-data");
        String data = GameStart.waitFor(() -> heard.first("passThrough getui "));
        assertEquals("{\"gift\":7}", new JSONObject(data).getString("body"));
    }

    @Test
    public void aTopicsMessageReachesSubscribedDevicesOnly() throws Exception {
        Push.registerPushListener(heard);
        Push.subscribeTopic("guild_42");
        Push.subscribeTopic("event_spring");
        Push.unsubscribeTopic("event_spring");
        // The unsubscribe result is heard after the two subscribes were asked for; waitFor accepts
        // the Boolean only once it is true.
        GameStart.waitFor(() -> heard.events.contains("unsubscribe getui true"));
        assertEquals(2, Collections.frequency(heard.events, "subscribe getui true"));

        // No device is subscribed to event_spring any more, so the push goes to none, while
        // guild_42 still counts one.
        assertEquals(0, ClientRoutes.pushToTopic(server, "event_spring", false, "春季", "活动开始", "cb-spring"));
        assertEquals(1, ClientRoutes.pushToTopic(server, "guild_42", false, "公会", "今晚攻城", "cb-guild"));
        String arrived = GameStart.waitFor(() -> heard.first("arrived getui "));
        assertEquals("今晚攻城", new JSONObject(arrived).getString("body"));
        // Runs the looper for 300 ms so that a late delivery of the event_spring message would
        // show up in the count.
        GameStart.settle(300);
        assertEquals(1, heard.count("arrived "));
    }

    @Test
    public void theBadgeShowsTheCountAndZeroClearsIt() {
        final List<String> results = new ArrayList<>();
        AllInTaskListener listener = new AllInTaskListener() {
            @Override
            public void onSuccess(String result) {
                results.add("ok " + result);
            }

            @Override
            public void onFailed(int code, String msg) {
                results.add("failed " + code);
            }
        };
        assertTrue(Push.isSupportBadge());
        // No wait is needed: the listener has already been called by the time the results are
        // checked.
        assertTrue(Push.changeBadge(3, listener));
        assertEquals(3, BadgeImpl.count());
        assertTrue(Push.changeBadge(0, listener));
        assertEquals(0, BadgeImpl.count());
        // Both changes, the count and the clearing zero, reach onSuccess with the count as text.
        assertEquals(Arrays.asList("ok 3", "ok 0"), results);
    }

    private List<StandInServer.Request> requests(String path) {
        List<StandInServer.Request> found = new ArrayList<>();
        // The loop holds the list's lock while it reads, so requests recorded meanwhile do not
        // disturb the iteration.
        synchronized (server.received) {
            for (StandInServer.Request r : server.received) {
                if (path.equals(r.path)) {
                    found.add(r);
                }
            }
        }
        return found;
    }

    private StandInServer.Request last(String path) {
        List<StandInServer.Request> found = requests(path);
        // Returns null while no request of the path has come, which waitFor reads as "not yet".
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** The callback the last ack of the path carried, once one came. */
    private String ack(String path) throws Exception {
        // Waits for the latest request of the path and parses its body as JSON; a body without
        // "callback" throws.
        return new JSONObject(GameStart.waitFor(() -> last(path)).bodyText()).getString("callback");
    }

    /** What the game's push listener heard, in order: "<what> <channel> <value>". */
    static final class Heard implements AllInPushListener {
        /**
         * Adds go through the synchronized wrapper, but iterating it needs the list's own lock,
         * which first and count take.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        /**
         * Returns the text after the prefix of the earliest matching event, or null when none
         * matched yet.
         */
        String first(String prefix) {
            synchronized (events) {
                for (String e : events) {
                    if (e.startsWith(prefix)) {
                        return e.substring(prefix.length());
                    }
                }
            }
            return null;
        }

        /**
         * Counts events starting with the prefix; "arrived " matches arrivals on any channel.
         */
        int count(String prefix) {
            int n = 0;
            synchronized (events) {
                for (String e : events) {
                    n += e.startsWith(prefix) ? 1 : 0;
                }
            }
            return n;
        }

        @Override
        public void onRegisterResult(String name, boolean isSuccess, long errorCode) {
            // Error codes are not recorded; only the channel name and the outcome go into the
            // event.
            events.add("register " + name + " " + isSuccess);
        }

        @Override
        public void onUnRegisterResult(String name, boolean isSuccess, long errorCode) {
            events.add("unregister " + name + " " + isSuccess);
        }

        @Override
        public void onSubscribeResult(String name, boolean isSuccess, long errorCode) {
            events.add("subscribe " + name + " " + isSuccess);
        }

        @Override
        public void onUnSubscribeResult(String name, boolean isSuccess, long errorCode) {
            events.add("unsubscribe " + name + " " + isSuccess);
        }

        @Override
        public void onTokenAvailable(String name, String token) {
            events.add("token " + name + " " + token);
        }

        @Override
        public void onNotificationMessageArrived(String name, String content) {
            events.add("arrived " + name + " " + content);
        }

        @Override
        public void onNotificationMessageClicked(String name, String content) {
            events.add("clicked " + name + " " + content);
        }

        @Override
        public void onReceivePassThroughMessage(String name, String content) {
            events.add("passThrough " + name + " " + content);
        }
    }
}
