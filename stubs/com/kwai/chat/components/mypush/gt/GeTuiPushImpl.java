/*
 * Stand-in for the default push channel (a push vendor's client library and its push service),
 * which can't be had here. It works on any device and needs no parameters. register gives the
 * device a token (a hash of the device's id, build and package) and tells the IPushCallback;
 * subscribeTopic/unsubscribeTopic answer through it. The push service's side is kept in-process
 * (the stand-in server runs in the app's JVM): the live channel of each registered token and the
 * tokens of each topic; send/sendToTopic (the stand-in server's push lever, ClientRoutes) deliver a
 * message there. A notification message is posted to the NotificationManager and reaches the
 * IPushMessageCallback as arrived, and as clicked when the player taps it; a pass-through message
 * reaches it as pass-through. Every answer comes on the main thread.
 */
package com.kwai.chat.components.mypush.gt;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.kwai.common.push.face.IPush;
import com.kwai.common.push.face.IPushCallback;
import com.kwai.common.push.face.IPushMessageCallback;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class GeTuiPushImpl implements IPush {
    private static final String NAME = "getui";
    private static final String CLICK = ".getui.CLICK";
    private static final String KEY_CONTENT = "content";

    /** The push service: the live channel of each registered token, the tokens of each topic. */
    private static final Map<String, GeTuiPushImpl> DEVICES = new ConcurrentHashMap<>();
    private static final Map<String, Set<String>> TOPICS = new ConcurrentHashMap<>();
    private static final AtomicInteger NOTIFICATION_IDS = new AtomicInteger();

    private final Handler main = new Handler(Looper.getMainLooper());
    private IPushCallback callback;
    private IPushMessageCallback messageCallback;
    private Context context;
    private volatile String token;

    /** The player taps a notification this channel posted. */
    private final BroadcastReceiver clicks = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (messageCallback != null) {
                messageCallback.onNotificationMessageClicked(NAME, intent.getStringExtra(KEY_CONTENT));
            }
        }
    };

    /** The push service sends a message to a device's token; false when no device has the token. */
    public static boolean send(String token, String content, boolean passThrough) {
        GeTuiPushImpl device = token == null ? null : DEVICES.get(token);
        if (device == null) {
            return false;
        }
        device.main.post(() -> device.receive(content, passThrough));
        return true;
    }

    /** The push service sends a message to every device subscribed to the topic; how many. */
    public static int sendToTopic(String topic, String content, boolean passThrough) {
        int reached = 0;
        for (String token : TOPICS.getOrDefault(topic, ConcurrentHashMap.<String>newKeySet())) {
            reached += send(token, content, passThrough) ? 1 : 0;
        }
        return reached;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isSupport(Context context) {
        return true;
    }

    @Override
    public boolean checkParams(String[] params) {
        return true;
    }

    @Override
    public void setDebug(boolean debug) {
    }

    @Override
    public void setPushCallback(IPushCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setPushMessageCallback(IPushMessageCallback callback) {
        messageCallback = callback;
    }

    @Override
    public void register(Context context) {
        this.context = context.getApplicationContext();
        main.post(() -> {
            if (token == null) {
                IntentFilter filter = new IntentFilter(this.context.getPackageName() + CLICK);
                if (Build.VERSION.SDK_INT >= 33) {
                    this.context.registerReceiver(clicks, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    this.context.registerReceiver(clicks, filter);
                }
            }
            token = deviceToken(this.context);
            DEVICES.put(token, this);
            if (callback != null) {
                callback.onRegisterResult(NAME, true, 0);
                callback.onTokenAvaliable(NAME, token);
            }
        });
    }

    @Override
    public void unregister(Context context) {
        main.post(() -> {
            boolean registered = token != null && DEVICES.remove(token, this);
            if (callback != null) {
                callback.onUnregisterResult(NAME, registered, registered ? 0 : -1);
            }
        });
    }

    @Override
    public void subscribeTopic(Context context, String topic) {
        main.post(() -> {
            boolean registered = token != null;
            if (registered) {
                TOPICS.computeIfAbsent(topic, k -> ConcurrentHashMap.newKeySet()).add(token);
            }
            if (callback != null) {
                callback.onSubscribeTopicResult(NAME, registered, registered ? 0 : -1);
            }
        });
    }

    @Override
    public void unsubscribeTopic(Context context, String topic) {
        main.post(() -> {
            boolean registered = token != null;
            if (registered && TOPICS.containsKey(topic)) {
                TOPICS.get(topic).remove(token);
            }
            if (callback != null) {
                callback.onUnsubscribeTopicResult(NAME, registered, registered ? 0 : -1);
            }
        });
    }

    private void receive(String content, boolean passThrough) {
        if (messageCallback == null) {
            return;
        }
        if (passThrough) {
            messageCallback.onReceivePassThroughMessage(NAME, content);
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(NAME, NAME, NotificationManager.IMPORTANCE_DEFAULT));
        }
        int id = NOTIFICATION_IDS.incrementAndGet();
        Intent tap = new Intent(context.getPackageName() + CLICK).setPackage(context.getPackageName())
                .putExtra(KEY_CONTENT, content);
        JSONObject message = parse(content);
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, NAME) : new Notification.Builder(context);
        manager.notify(id, builder.setContentTitle(message.optString("title"))
                .setContentText(message.optString("body"))
                .setSmallIcon(context.getApplicationInfo().icon)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, id, tap, PendingIntent.FLAG_IMMUTABLE))
                .build());
        messageCallback.onNotificationMessageArrived(NAME, content);
    }

    private static JSONObject parse(String content) {
        try {
            return new JSONObject(content);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static String deviceToken(Context context) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                + "/" + Build.FINGERPRINT + "/" + context.getPackageName();
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(device.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.substring(0, 32);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
