/*
 * Fans each push operation out to all added channels. The copy-on-write list lets every loop walk
 * a fixed snapshot even while channels are added or cleared. The debug flag and both callbacks are
 * remembered in volatile fields and replayed onto each channel as addPush adds it, so a channel
 * added after the setters still gets them. A channel that throws a runtime exception during
 * register, unregister or a topic call is logged and skipped, and the rest still get the call.
 */
package com.kwai.common.push;

import android.content.Context;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.push.face.IPush;
import com.kwai.common.push.face.IPushCallback;
import com.kwai.common.push.face.IPushMessageCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Drives every push channel the app has (a vendor's and the default one) as one: each call goes
 * to all added channels, and the callbacks and debug flag set here also reach channels added
 * later.
 */
public class MyPushManager {

    private static final String TAG = "MyPushManager";
    private static final MyPushManager INSTANCE = new MyPushManager();

    /**
     * Used while no message callback is set, so a notification click never meets a null callback.
     */
    private static final IPushMessageCallback NO_MESSAGE_CALLBACK = new IPushMessageCallback() {
        @Override
        public void onNotificationMessageArrived(String name, String content) {
            Flog.d(TAG, "message arrived with no callback set: " + name);
        }

        @Override
        public void onNotificationMessageClicked(String name, String content) {
            Flog.d(TAG, "message clicked with no callback set: " + name);
        }

        @Override
        public void onReceivePassThroughMessage(String name, String content) {
            Flog.d(TAG, "pass-through message with no callback set: " + name);
        }
    };

    private final List<IPush> mPushes = new CopyOnWriteArrayList<>();
    private volatile boolean mDebug;
    private volatile IPushCallback mPushCallback;
    private volatile IPushMessageCallback mPushMessageCallback;

    private MyPushManager() {
    }

    public static MyPushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Adds a channel; null and a channel already added are ignored.
     */
    public void addPush(IPush push) {
        // contains uses equals, so a channel equal to one already added is ignored too; an ignored
        // channel receives none of the stored settings.
        if (push == null || mPushes.contains(push)) {
            return;
        }
        // Settings are applied before the add, so the channel is configured by the time a later
        // fan-out call reaches it.
        push.setDebug(mDebug);
        // A null callback is not passed on, so a newly added channel is never handed null here.
        if (mPushCallback != null) {
            push.setPushCallback(mPushCallback);
        }
        if (mPushMessageCallback != null) {
            push.setPushMessageCallback(mPushMessageCallback);
        }
        mPushes.add(push);
    }

    /**
     * Only the channels are forgotten; the stored debug flag and callbacks stay and are applied to
     * channels added afterwards.
     */
    public void removeAllPush() {
        mPushes.clear();
    }

    public void setPushDebug(boolean debug) {
        mDebug = debug;
        for (IPush push : mPushes) {
            push.setDebug(debug);
        }
    }

    public void setPushCallback(IPushCallback callback) {
        // Stored before the loop so channels added later also receive it; a null callback is
        // passed to the current channels as it is.
        mPushCallback = callback;
        for (IPush push : mPushes) {
            push.setPushCallback(callback);
        }
    }

    public void setPushMessageCallback(IPushMessageCallback callback) {
        mPushMessageCallback = callback;
        for (IPush push : mPushes) {
            push.setPushMessageCallback(callback);
        }
    }

    /**
     * Never null: a callback that only logs while none is set.
     */
    public IPushMessageCallback getPushMessageCallback() {
        IPushMessageCallback callback = mPushMessageCallback;
        return callback != null ? callback : NO_MESSAGE_CALLBACK;
    }

    public void register(Context context) {
        for (IPush push : mPushes) {
            // Each channel has its own try, so one failing channel does not stop the others; only
            // runtime exceptions are caught, and errors still propagate.
            try {
                push.register(context);
            } catch (RuntimeException e) {
                Flog.e(TAG, "register failed on " + push.getName() + ": " + e);
            }
        }
    }

    public void unregister(Context context) {
        for (IPush push : mPushes) {
            try {
                push.unregister(context);
            } catch (RuntimeException e) {
                Flog.e(TAG, "unregister failed on " + push.getName() + ": " + e);
            }
        }
    }

    public void subscribeTopic(Context context, String topic) {
        for (IPush push : mPushes) {
            try {
                push.subscribeTopic(context, topic);
            } catch (RuntimeException e) {
                Flog.e(TAG, "subscribeTopic failed on " + push.getName() + ": " + e);
            }
        }
    }

    public void unsubscribeTopic(Context context, String topic) {
        for (IPush push : mPushes) {
            try {
                push.unsubscribeTopic(context, topic);
            } catch (RuntimeException e) {
                Flog.e(TAG, "unsubscribeTopic failed on " + push.getName() + ": " + e);
            }
        }
    }
}
