/*
 * Lays a full-window FrameLayout over an activity's decor view and keeps a stack of FrameViews in
 * it, with the last list element on top. The static mCurrent holds the newest container.
 * newInstance releases the previous container, getCurrent releases one whose root view is no
 * longer attached to a window, and remove() releases the container when the stack becomes empty.
 * Releasing removes the root from the decor view, clears mCurrent and unregisters the foreground
 * listener added by the constructor. addFrame replaces any frames of the new frame's class, then
 * shows the new frame's view.
 */
package com.kwai.common.internal.view;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kwai.common.AppForegroundStatusTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FrameViewContainer {
    /**
     * Semi-transparent black in ARGB form.
     */
    private static final String BACKGROUND_COLOR = "#88000000";
    private final WeakReference<Activity> mWeakAct;
    private final FrameLayout mRootView;
    /**
     * The stack of frames; the last element is the visible top frame.
     */
    private List<FrameView> frames = new ArrayList<FrameView>();
    /**
     * Holds the most recently created container. A previous one is released when replaced.
     */
    private static FrameViewContainer mCurrent;
    private boolean mIsAttach;
    /**
     * Setting this no-op listener makes the root clickable, so it takes taps that would otherwise
     * reach the activity's views underneath.
     */
    private View.OnClickListener emptyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    private final AppForegroundStatusTracker.AppForegroundChangeListener mListener = new AppForegroundStatusTracker.AppForegroundChangeListener() {
        @Override
        public void onForegroundChanged(boolean isForeground, int activityCount, long resumedDuration, Activity act) {
            // Reacts only to events for the activity this container was built on.
            Activity rev = mWeakAct.get();
            if (rev != null && rev.equals(act)) {
                getTopFrame();
            }
        }
    };

    public FrameViewContainer(Activity act, boolean isTransparent) {
        mWeakAct = new WeakReference<Activity>(act);
        mRootView = new FrameLayout(act);
        if (isTransparent) {
            // Fully transparent, so only the frame views themselves are visible.
            mRootView.setBackgroundColor(Color.parseColor("#00000000"));
        }else {
            mRootView.setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));
        }

        mRootView.setOnClickListener(emptyListener);
        mRootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The root is added to the decor view right away but stays hidden until showTopView shows
        // a frame.
        mRootView.setVisibility(View.GONE);
        attachActivity();

        AppForegroundStatusTracker.getInstance().registerForegroundChangeListener(mListener);
    }

    public static FrameViewContainer newInstance(Activity act) {
       return FrameViewContainer.newInstance(act, false);
    }

    public static FrameViewContainer newInstance(Activity act, boolean isTransparent) {
        if (mCurrent != null) {
            // Releasing first means at most one container created through newInstance stays in a
            // decor view.
            mCurrent.release();
        }
        FrameViewContainer frameContainer = new FrameViewContainer(act, isTransparent);
        mCurrent = frameContainer;
        return mCurrent;
    }

    public static FrameViewContainer getCurrent() {
        if (mCurrent != null ) {
            // mIsAttach is false until the attach callback runs, and false again after a detach.
            // In either state the container is released here and null is returned.
            if (!mCurrent.mIsAttach) {
                Log.d("frame", "currentContainer: " + mCurrent);
                mCurrent.release();
            }
        }

        return mCurrent;
    }

    /**
     * Clears mCurrent whether or not this instance is the current one.
     */
    private void release() {
        detachedActivity();
        mCurrent = null;
        AppForegroundStatusTracker.getInstance().unregisterForegroundChangeListener(mListener);
    }

    private FrameLayout.LayoutParams getCenterLayoutParams() {
        // Each frame view fills the root and is centered in it.
        FrameLayout.LayoutParams err = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        err.gravity = Gravity.CENTER;
        return err;
    }

    public void addFrame(FrameView frameView) {
        // Example: the stack is [A, B] and a new B2 of B's class is added. tmp is [B], the list
        // becomes [A, B, B2], then removing B leaves [A, B2], removing B2 leaves [A], and the
        // final add gives [A, B2]. isInstance also matches subclasses of the new frame's class.
        if (frames.size() > 0) {
            // 如果有相同的view， 需要移除旧的
            ArrayList<FrameView> tmp = new ArrayList<FrameView>();
            for (FrameView sub : frames) {
                Class<?> aClass = frameView.getClass();
                if (aClass.isInstance(sub)) {
                    tmp.add(sub);
                }
            }

            if (tmp.size() > 0) {
                // 先暂存新的 frame，避免移除时栈变空而释放容器
                frames.add(frameView);
                for (FrameView rm : tmp) {
                    this.remove(rm);
                }
                // The new frame is only taken out of the list here; its view has not been added to
                // the root yet, so remove() is not needed.
                frames.remove(frameView);
            }
        }

        frames.add(frameView);
        // showTopView adds the top view to the root. If that view already has a parent, Android's
        // addView throws.
        showTopView();
        // The frame is marked attached only after its view is in the root.
        frameView.attachActivity(this.mWeakAct.get());
    }

    public void showTopView() {
        if (frames.size() > 0) {
            mRootView.setVisibility(View.VISIBLE);
            FrameView frameView = frames.get(frames.size() - 1);
            if (frameView != null) {
                View view = frameView.getView();
                mRootView.addView(view, getCenterLayoutParams());
            }
        }
    }

    public void removeTopView() {
        if (frames.size() > 0) {
            FrameView frameView = frames.get(frames.size() - 1);
            if (frameView != null) {
                // Removing the last frame releases the whole container.
                remove(frameView);
            }
        }
    }

    public void attachActivity() {
        // A new listener is added on every call; it tracks whether the root is in a window, and
        // getCurrent relies on that.
        mRootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                mIsAttach = true;
                Log.d("frame", "attach");
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                mIsAttach = false;
                Log.d("frame", "detach");
            }
        });
        // This needs the activity to still exist. The constructor calls it while the activity is
        // strongly held.
        ViewGroup decorView = (ViewGroup) mWeakAct.get().getWindow().getDecorView();
        decorView.addView(mRootView);
    }

    public void detachedActivity() {
        ViewGroup group = (ViewGroup) mRootView.getParent();
        if (group != null)
            group.removeView(mRootView);
    }

    public FrameLayout getRootView() {
        return mRootView;
    }

    public FrameView getTopFrame() {
        FrameView canvasView = null;
        if (frames.size() > 0) {
            canvasView = frames.get(frames.size() - 1);
        }

        return canvasView;
    }

    public void remove(FrameView frameView) {
        View view = frameView.getView();
        // Only a view that has a parent is removed, so removing a frame whose view was never shown
        // is harmless.
        if (view.getParent() != null) {
            mRootView.removeView(view);
        }

        frameView.detachedActivity();
        frames.remove(frameView);
        // An empty stack triggers release(): the root leaves the decor view, mCurrent is cleared
        // and the foreground listener is unregistered.
        if (frames.size() == 0) {
            release();
        }
    }
}
