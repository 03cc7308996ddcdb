/*
 * Full-screen translucent overlay that stacks anti-addiction panels on top of an activity's
 * window, plus a static registry of overlays keyed by a weak reference to their activity.
 * newInstance builds the overlay, adds it to the decor view and registers it. addFrame pushes a
 * panel to the top of the stack, shows the overlay and adds the panel's view. removeAll detaches
 * every panel, clears the views, removes the overlay from the window and drops the registry entry,
 * so a container is meant for one show-and-teardown cycle.
 */
package com.kwai.opensdk.kwaigame.client.certification.antiaddiction;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 防沉迷界面容器
 */

public class AntiAddictionFrameViewContainer {
    /**
     * ARGB colour with alpha 0x88, a half-transparent black dim behind the panels.
     */
    private static final String BACKGROUND_COLOR = "#88000000";
    /**
     * Shared by all activities. WeakReference does not override equals, so the map works by key
     * identity: lookups by activity must scan entries, and removal must pass the same reference
     * object stored at registration.
     */
    private static Map<WeakReference<Activity>, AntiAddictionFrameViewContainer> mCurrent = new ConcurrentHashMap<>();
    private final FrameLayout mRootView;
    private WeakReference<Activity> mWeakAct;
    /**
     * Stack of panels; the last element is the top one shown and reported by getTopFrame.
     */
    private List<AntiAddictionFrameView> frames = new ArrayList<>();

    public AntiAddictionFrameViewContainer(Activity activity) {
        mWeakAct = new WeakReference<>(activity);
        mRootView = new FrameLayout(activity);
        mRootView.setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));
        // emptyListener is already set here because field initializers run before the constructor
        // body; a click listener that does nothing consumes taps so they do not reach the views
        // underneath the dim.
        mRootView.setOnClickListener(emptyListener);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mRootView.setLayoutParams(params);
        // Stays hidden until showTopView finds at least one panel.
        mRootView.setVisibility(View.GONE);
        // The constructor adds the overlay to the window at once, so it needs the activity to be
        // alive.
        attachActivity();
    }

    /**
     * The only path that registers the container; a container built with the constructor alone is
     * attached to the window but invisible to getCurrent and hasAntiAddictionView.
     */
    public static AntiAddictionFrameViewContainer newInstance(Activity activity) {
        AntiAddictionFrameViewContainer container = new AntiAddictionFrameViewContainer(activity);
        mCurrent.put(container.mWeakAct, container);
        return container;
    }

    /**
     * Matches by activity equality against each live referent, skipping entries whose activity has
     * been collected; returns null when none matches.
     */
    public static AntiAddictionFrameViewContainer getCurrent(Activity activity) {
        Set<Map.Entry<WeakReference<Activity>, AntiAddictionFrameViewContainer>> mCurrentIterator = mCurrent.entrySet();
        for (Map.Entry<WeakReference<Activity>, AntiAddictionFrameViewContainer> item : mCurrentIterator) {
            if (item != null && item.getKey() != null && item.getKey().get() != null
                    && activity.equals(item.getKey().get())) {
                return item.getValue();
            }
        }
        return null;
    }

    public static Map<WeakReference<Activity>, AntiAddictionFrameViewContainer> getCurrent() {
        return mCurrent;
    }

    /**
     * True while any activity has a registered overlay; used to decide whether a newly created
     * activity should get one too.
     */
    public static boolean hasAntiAddictionView() {
        return mCurrent.size() > 0;
    }

    public void attachActivity() {
        ((ViewGroup) mWeakAct.get().getWindow().getDecorView()).addView(mRootView);
    }

    public void detachedActivity() {
        // Removing only when a parent exists makes this a no-op on a container already detached.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
    }

    public void addFrame(AntiAddictionFrameView view) {
        // Removing first means re-adding an existing panel moves it to the top instead of listing
        // it twice.
        frames.remove(view);
        frames.add(view);
        showTopView();

        // The panel is marked attached only after its view is in place, so isFinishing turns false
        // once it is visible.
        view.attachActivity(mWeakAct.get());
    }

    public void showTopView() {
        if (frames.size() > 0) {
            mRootView.setVisibility(View.VISIBLE);
            AntiAddictionFrameView frame = frames.get(frames.size() - 1);
            if (frame != null) {
                View view = frame.getView();
                // Adds the top panel's view on top of whatever the root already holds; earlier
                // panels' views are not removed here.
                mRootView.addView(view, getCenterLayoutParams());
            }
        }
    }

    public AntiAddictionFrameView getTopFrame() {
        return frames.size() > 0 ? frames.get(frames.size() - 1) : null;
    }

    private View.OnClickListener emptyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //do nothing
        }
    };

    /**
     * Each panel is detached first so its isFinishing reports true, then views and window
     * attachment are dropped before the list is emptied.
     */
    public void removeAll() {
        Iterator<AntiAddictionFrameView> it = frames.iterator();
        while (it.hasNext()) {
            AntiAddictionFrameView item = it.next();
            item.detachedActivity();
        }
        mRootView.removeAllViews();
        release();
        frames.clear();
    }

    private void release() {
        detachedActivity();
        // Works because mWeakAct is the same reference object used as the key in newInstance.
        mCurrent.remove(mWeakAct);
    }

    private FrameLayout.LayoutParams getCenterLayoutParams() {
        // The panel view fills the whole overlay; centering of visible content is left to the
        // panel's own layout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        return params;
    }
}
