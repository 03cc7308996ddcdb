package com.kwai.opensdk.kwaigame.internal.antiaddictionhosting;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The layer of anti-addiction tips over one activity. Unlike the SDK's dialog layer it does not
 * cover the game: it is transparent and takes no touches outside the tips, since the player may
 * go on playing while a tip shows. One layer per activity; the last tip added is on top.
 */
public class KwaiGameAntiAddictionFrameViewContainer {

    private static final Map<Activity, KwaiGameAntiAddictionFrameViewContainer> sContainers = new WeakHashMap<>();

    private final FrameLayout mRootView;
    private final List<KwaiGameAntiAddictionView> mFrames = new ArrayList<>();

    private KwaiGameAntiAddictionFrameViewContainer(Activity activity) {
        mRootView = new FrameLayout(activity);
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(mRootView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    /**
     * The activity's layer, or null when it has none (no tip shows there).
     */
    public static KwaiGameAntiAddictionFrameViewContainer getCurrent(Activity activity) {
        if (activity == null) {
            return null;
        }
        synchronized (sContainers) {
            return sContainers.get(activity);
        }
    }

    /**
     * The activity's layer, made when it has none.
     */
    public static KwaiGameAntiAddictionFrameViewContainer newInstance(Activity activity) {
        synchronized (sContainers) {
            KwaiGameAntiAddictionFrameViewContainer container = sContainers.get(activity);
            if (container == null) {
                container = new KwaiGameAntiAddictionFrameViewContainer(activity);
                sContainers.put(activity, container);
            }
            return container;
        }
    }

    public void addFrame(KwaiGameAntiAddictionView frame) {
        if (frame == null || mFrames.contains(frame)) {
            return;
        }
        mFrames.add(frame);
        mRootView.addView(frame.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        mRootView.setVisibility(View.VISIBLE);
        frame.attachActivity(frame.getActivity());
    }

    public KwaiGameAntiAddictionView getTopFrame() {
        return mFrames.isEmpty() ? null : mFrames.get(mFrames.size() - 1);
    }

    public int getFrameCount() {
        return mFrames.size();
    }

    public void remove(KwaiGameAntiAddictionView frame) {
        if (frame == null || !mFrames.remove(frame)) {
            return;
        }
        mRootView.removeView(frame.getView());
        frame.detachedActivity();
        if (mFrames.isEmpty()) {
            release();
        }
    }

    /**
     * Takes every tip away, and the layer with them.
     */
    public void removeAll() {
        for (KwaiGameAntiAddictionView frame : new ArrayList<>(mFrames)) {
            remove(frame);
        }
        release();
    }

    private void release() {
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        synchronized (sContainers) {
            for (Map.Entry<Activity, KwaiGameAntiAddictionFrameViewContainer> entry : sContainers.entrySet()) {
                if (entry.getValue() == this) {
                    sContainers.remove(entry.getKey());
                    break;
                }
            }
        }
    }
}
