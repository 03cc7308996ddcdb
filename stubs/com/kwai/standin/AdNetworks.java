// Stand-in for the ad networks' servers and ad renderers (bytedance, gdt, kwai, mintegral): which
// slot ids each network knows for an app id, how long an answer takes, and the plain placeholder
// view every stand-in ad shows. Not the networks' code.
package com.kwai.standin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The account side of the stand-in ad networks. A network fills an ad for a slot id only when the
 * slot is registered for the app id the SDK was initialised with: the slots of the ad consoles'
 * data (ad_consoles.json) from the start, and any a caller adds; any other slot fails the load.
 * Answers come on the main thread after the network's latency, like the real SDKs' callbacks.
 */
public final class AdNetworks {

    /** Tags of the placeholder's parts, for a person's taps (performClick on the found view). */
    public static final String TAG_AD = "standin_ad";
    public static final String TAG_BODY = "standin_ad_body";
    public static final String TAG_CLOSE = "standin_ad_close";
    public static final String TAG_SKIP = "standin_ad_skip";

    /** How long a stand-in video plays before it counts as watched to the end. */
    public static final long VIDEO_MILLIS = 15000L;
    /** How long a stand-in splash stays before its time is over. */
    public static final long SPLASH_MILLIS = 5000L;

    private static final Map<String, Map<String, Set<String>>> SLOTS = new HashMap<>();
    private static final Map<String, Long> LATENCY = new HashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static WeakReference<Activity> sTop = new WeakReference<>(null);
    private static boolean sTracking;

    static {
        JSONObject consoles = AdRoutes.consoles();
        for (Iterator<String> apps = consoles.keys(); apps.hasNext(); ) {
            JSONObject app = consoles.optJSONObject(apps.next());
            JSONObject positions = app == null ? new JSONObject() : app.optJSONObject("positions");
            for (Iterator<String> it = positions.keys(); it.hasNext(); ) {
                JSONObject position = positions.optJSONObject(it.next());
                JSONArray slotIds = position.optJSONArray("slot_ids");
                for (int i = 0; i < slotIds.length(); i++) {
                    addSlots(position.optString("network"), position.optString("network_app_id"), slotIds.optString(i));
                }
            }
        }
    }

    private AdNetworks() {
    }

    /** Registers slot ids of an app on a network, as the network's console would. */
    public static synchronized void addSlots(String network, String appId, String... slotIds) {
        Map<String, Set<String>> apps = SLOTS.get(network);
        if (apps == null) {
            apps = new HashMap<>();
            SLOTS.put(network, apps);
        }
        Set<String> slots = apps.get(appId);
        if (slots == null) {
            slots = new HashSet<>();
            apps.put(appId, slots);
        }
        for (String id : slotIds) {
            slots.add(id);
        }
    }

    /** Forgets every registered slot and latency. */
    public static synchronized void reset() {
        SLOTS.clear();
        LATENCY.clear();
    }

    public static synchronized boolean knows(String network, String appId, String slotId) {
        Map<String, Set<String>> apps = SLOTS.get(network);
        if (apps == null || appId == null || slotId == null) {
            return false;
        }
        Set<String> slots = apps.get(appId);
        return slots != null && slots.contains(slotId);
    }

    /** Time a network takes to answer a load, 0 by default (still answered on a later loop turn). */
    public static synchronized void setLatency(String network, long millis) {
        LATENCY.put(network, millis);
    }

    public static synchronized long latency(String network) {
        Long l = LATENCY.get(network);
        return l == null ? 0L : l;
    }

    /** Runs the network's answer on the main thread after its latency. */
    public static void answer(String network, Runnable r) {
        MAIN.postDelayed(r, latency(network));
    }

    public static void later(Runnable r, long millis) {
        MAIN.postDelayed(r, millis);
    }

    public static void cancel(Runnable r) {
        MAIN.removeCallbacks(r);
    }

    /** Follows the resumed activity, as the SDKs that show without an activity argument do. */
    public static synchronized void track(Context context) {
        if (sTracking || context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        if (context instanceof Activity) {
            sTop = new WeakReference<>((Activity) context);
        }
        if (app instanceof Application) {
            sTracking = true;
            ((Application) app).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    sTop = new WeakReference<>(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (sTop.get() == activity) {
                        sTop = new WeakReference<>(null);
                    }
                }
            });
        }
    }

    public static Activity topActivity() {
        return sTop.get();
    }

    /**
     * A plain placeholder ad: a coloured box with a label (tag {@link #TAG_BODY}, the ad itself), a
     * close button (tag {@link #TAG_CLOSE}) and, when asked, a skip button (tag {@link #TAG_SKIP}).
     */
    public static FrameLayout placeholder(Context context, int color, String label, boolean withSkip) {
        FrameLayout root = new FrameLayout(context);
        root.setTag(TAG_AD);
        root.setBackgroundColor(color);

        TextView body = new TextView(context);
        body.setTag(TAG_BODY);
        body.setText(label);
        body.setTextColor(Color.WHITE);
        body.setGravity(Gravity.CENTER);
        root.addView(body, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TextView close = new TextView(context);
        close.setTag(TAG_CLOSE);
        close.setText("X");
        close.setTextColor(Color.WHITE);
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        if (withSkip) {
            TextView skip = new TextView(context);
            skip.setTag(TAG_SKIP);
            skip.setText("skip");
            skip.setTextColor(Color.WHITE);
            root.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        }
        return root;
    }

    public static View part(View root, String tag) {
        return root.findViewWithTag(tag);
    }

    public static void onTap(View root, String tag, View.OnClickListener l) {
        View v = root.findViewWithTag(tag);
        if (v != null) {
            v.setOnClickListener(l);
        }
    }

    /** Puts a full-screen ad over the activity's window. */
    public static void overlay(Activity activity, View ad) {
        detach(ad);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(ad,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static void detach(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    /** What a person does with a stand-in video ad, as the SDK stand-in reports it. */
    public interface VideoEvents {
        void shown();

        void clicked();

        /** The video played to its end. */
        void completed();

        /** The person skipped before the end. */
        void skipped();

        void closed();
    }

    /**
     * Plays a stand-in video over the activity: shown once on screen, completed after
     * {@link #VIDEO_MILLIS}, skip ends it early, close takes it away (before the end nothing is
     * completed), a tap on the body is a click.
     */
    public static View playVideo(Activity activity, int color, String label, final VideoEvents events) {
        final FrameLayout ad = placeholder(activity, color, label, true);
        final boolean[] ended = {false};
        final Runnable end = new Runnable() {
            @Override
            public void run() {
                if (!ended[0]) {
                    ended[0] = true;
                    events.completed();
                }
            }
        };
        onceOnScreen(ad, new Runnable() {
            @Override
            public void run() {
                events.shown();
                later(end, VIDEO_MILLIS);
            }
        });
        onTap(ad, TAG_BODY, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                events.clicked();
            }
        });
        onTap(ad, TAG_SKIP, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ended[0]) {
                    ended[0] = true;
                    cancel(end);
                    events.skipped();
                }
            }
        });
        onTap(ad, TAG_CLOSE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ended[0] = true;
                cancel(end);
                detach(ad);
                events.closed();
            }
        });
        overlay(activity, ad);
        return ad;
    }

    /** Calls r once, when the view first reaches a window (the ad is on screen). */
    public static void onceOnScreen(final View view, final Runnable r) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            private boolean done;

            @Override
            public void onViewAttachedToWindow(View v) {
                if (!done) {
                    done = true;
                    r.run();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
