/*
 * Shows toasts through one static Handler in two ways. showToast queues runnables in sToasts and
 * shows them one at a time, 3000 ms apart. showToastInterval keys toasts by their text in
 * mIntervalToasts, so the same text is ignored while its toast is pending or on screen. Both
 * public entry points post their work to sMainHandler, so the list, the map and the message logic
 * all run on that handler's thread.
 */
package com.kwai.common.internal.manager;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToastManager {
    /**
     * Gap in milliseconds between toasts taken from sToasts.
     */
    private static final int SHORT_DURATION_TIMEOUT = 3000;
    private static final int MESSAGE_CHECK_TOAST = 1;
    private static final int MESSAGE_DELAY_SHOW_TOAST = 2;
    private static final int MESSAGE_INTERVAL_SHOW_TOAST = 3;
    /**
     * Both collections are changed only inside code run by sMainHandler, which keeps them on one
     * thread.
     */
    private static List<Runnable> sToasts = new ArrayList<>();
    private static Map<String, Runnable> mIntervalToasts = new HashMap<>();
    /**
     * The no-argument Handler constructor binds to Looper.myLooper() of the thread that first
     * loads this class.
     */
    private static Handler sMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_CHECK_TOAST:
                    // Drops other pending check messages, so a burst of showToast calls starts at
                    // most one delayed-show chain.
                    sMainHandler.removeMessages(MESSAGE_CHECK_TOAST);
                    // If a delayed-show message is already pending, the chain is already running
                    // and will take the new entries.
                    if (!sMainHandler.hasMessages(MESSAGE_DELAY_SHOW_TOAST)) {
                        sMainHandler.sendEmptyMessage(MESSAGE_DELAY_SHOW_TOAST);
                    }
                    break;
                case MESSAGE_DELAY_SHOW_TOAST:
                    if (sToasts.size() > 0) {
                        // The next step is scheduled before the head runs. For example, three
                        // queued toasts show at about 0, 3000 and 6000 ms, and the chain stops at
                        // the first message that finds the list empty.
                        sMainHandler.sendEmptyMessageDelayed(MESSAGE_DELAY_SHOW_TOAST, SHORT_DURATION_TIMEOUT);
                        sToasts.remove(0).run();
                    }
                    // fall through
                case MESSAGE_INTERVAL_SHOW_TOAST:
                    if (mIntervalToasts.size() > 0 && msg.obj != null) {
                        // The message text is the key, so only the toast registered for that exact
                        // text runs.
                        Runnable runnable = mIntervalToasts.get(String.valueOf(msg.obj));
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public static void showToast(final Context context, final String message) {
        // The toast runnable is built on the caller's thread but added to the queue on the
        // handler's thread.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        };
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                sToasts.add(runnable);
                sMainHandler.sendEmptyMessage(MESSAGE_CHECK_TOAST);
            }
        });
    }

    /**
     * 重复的toast 只显示一次
     */
    public static void showToastInterval(final Context context, final String message) {
        // Dedupe rule: a text already in mIntervalToasts is dropped. The key is removed when the
        // toast is hidden, or when its view detaches, and only then can the same text show again.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                // A text toast has no view from API 30 on (getView() is null): there the key is
                // removed when the toast is hidden.
                if (toast.getView() == null) {
                    if (Build.VERSION.SDK_INT >= 30) {
                        toast.addCallback(new Toast.Callback() {
                            @Override
                            public void onToastHidden() {
                                mIntervalToasts.remove(message);
                            }
                        });
                    } else {
                        // Below API 30, with no view to watch, the key is removed right before
                        // show, so the same text can be queued again at once.
                        mIntervalToasts.remove(message);
                    }
                    toast.show();
                    return;
                }
                // With a view present, the key stays until the view detaches from its window,
                // which is when the toast leaves the screen.
                toast.getView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {

                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        mIntervalToasts.remove(message);
                    }

                });
                toast.show();
            }
        };
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The check and the insert run together on the handler thread, so two calls with
                // the same text cannot both pass.
                if (!mIntervalToasts.containsKey(message)){
                    mIntervalToasts.put(message, runnable);
                    Message message2send = sMainHandler.obtainMessage();
                    message2send.obj = message;
                    message2send.what = MESSAGE_INTERVAL_SHOW_TOAST;
                    sMainHandler.sendMessage(message2send);
                }
            }
        });

    }

    /**
     * Queues a caller-supplied runnable in the same 3000 ms chain as showToast(Context, String). A
     * null runnable is ignored.
     */
    public static void showToast(final Runnable runnable) {
        if (runnable != null) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    sToasts.add(runnable);
                    sMainHandler.sendEmptyMessage(MESSAGE_CHECK_TOAST);
                }
            });
        }
    }
}
