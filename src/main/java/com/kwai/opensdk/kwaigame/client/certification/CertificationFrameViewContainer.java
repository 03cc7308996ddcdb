/*
 * Hosts certification pages over an Activity. Each container adds a translucent, click-absorbing
 * FrameLayout to the Activity's decor view and keeps a stack of CertificationFrameView pages. A
 * static map keyed by weak Activity references records each host's container. newInstance
 * registers it, getCurrent(activity) finds it by comparing the referenced Activity, and removeAll
 * or the root view's detach unregisters it. Callers look up the current container first and create
 * one only when none is found.
 */
package com.kwai.opensdk.kwaigame.client.certification;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kwai.opensdk.allin.internal.log.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CertificationFrameViewContainer {

    private static final String TAG = "CertificationFrameViewC";
    //半透明黑色
    private static final String BACKGROUND_COLOR = "#88000000";
    /**
     * Keys are WeakReference objects, which compare by identity, so an entry can only be removed
     * with the same reference held in mWeakAct. Lookup by Activity therefore scans the entries.
     * The concurrent map lets finish remove entries while iterating.
     */
    private static Map<WeakReference<Activity>, CertificationFrameViewContainer> mCurrent = new ConcurrentHashMap<>();
    //宿主Activity的弱引用
    private WeakReference<Activity> mWeakAct;
    //添加到Activity上的跟布局
    private final FrameLayout mRootView;
    //存放CertificationFrameView的结构
    private List<CertificationFrameView> frames = new ArrayList<>();
    /**
     * A click listener makes the root clickable, so taps on the dimmed area are consumed instead
     * of reaching the game UI underneath.
     */
    private View.OnClickListener emptyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //拦截點擊事件
        }
    };

    public CertificationFrameViewContainer(Activity activity) {
        mWeakAct = new WeakReference<>(activity);
        //先new一个FrameLayout
        mRootView = new FrameLayout(activity);
        //设置背景顏色
        mRootView.setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));
        //设置拦截点击事件
        mRootView.setOnClickListener(emptyListener);
        // Unregister once the host window goes away so the activity can be collected.
        mRootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Uses mWeakAct, the same reference object stored as the key by newInstance.
                mCurrent.remove(mWeakAct);
            }
        });
        //设置size
        ViewGroup.LayoutParams match_parent = new FrameLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mRootView.setLayoutParams(match_parent);
        // Stays hidden until showTopView has a page to display.
        mRootView.setVisibility(View.GONE);
        // The constructor itself adds the root to the window, so the host Activity must still be
        // alive here.
        attachActivity();
    }

    /**
     * Only this factory registers the container in mCurrent; the bare constructor attaches the
     * overlay without registering it.
     */
    public static CertificationFrameViewContainer newInstance(Activity activity) {
        CertificationFrameViewContainer frameContainer = new CertificationFrameViewContainer(activity);
        mCurrent.put(frameContainer.mWeakAct, frameContainer);
        return frameContainer;
    }

    //找到当前的界面
    public static CertificationFrameViewContainer getCurrent(Activity activity) {
        Set<Map.Entry<WeakReference<Activity>, CertificationFrameViewContainer>> set = mCurrent.entrySet();
        for (Map.Entry<WeakReference<Activity>, CertificationFrameViewContainer> item : set) {
            // Entries whose Activity has been collected are skipped here, not removed.
            if (item != null && item.getKey() != null
                    && item.getKey().get() != null && activity.equals(item.getKey().get())) {
                return item.getValue();
            }
        }
        return null;
    }

    public static Map<WeakReference<Activity>, CertificationFrameViewContainer> getCurrent() {
        return mCurrent;
    }

    public static boolean hasCerificationView() {
        // True while any Activity has a registered container.
        return mCurrent.size() > 0 ? true : false;
    }

    public void attachActivity() {
        // Adding to the decor view places the overlay above the whole window content, not inside
        // the app's layout.
        ViewGroup decor = (ViewGroup) mWeakAct.get().getWindow().getDecorView();
        decor.addView(mRootView);
    }

    public void detachedActivity() {
        ViewGroup decor = (ViewGroup) mRootView.getParent();
        if (decor != null) {
            decor.removeView(mRootView);
        }
    }

    /**
     * 添加frameView
     */
    public void addFrame(CertificationFrameView view) {
        //栈的数据结构
        frames.remove(view);
        // Removing first, then appending, moves a page that is already present to the top instead
        // of listing it twice.
        frames.add(view);
        //在root上添加一个view
        showTopView();
        //绑定一个Activity
        view.attachActivity(mWeakAct.get());
    }

    /**
     * 在root上添加一个view
     */
    public void showTopView() {
        // Only the top page's view is added. Earlier pages' views are not removed here, so the
        // newest is drawn above them.
        if (frames.size() > 0) {
            mRootView.setVisibility(View.VISIBLE);
            CertificationFrameView currentView = frames.get(frames.size() - 1);
            if (currentView != null) {
                //拿到布局View
                View view = currentView.getView();
                //在跟View上面添加一个view
                mRootView.addView(view, getCenterLayoutParams());
            }
        }
    }

    public CertificationFrameView getTopFrame() {
        //返回栈定的view
        return frames.size() > 0 ? frames.get(frames.size() - 1) : null;
    }

    /**
     * Pages are detached first so their isFinishing turns true. Then views are cleared, the root
     * leaves the decor view, and the container is unregistered.
     */
    public void removeAll() {
        for (CertificationFrameView frameView : frames) {
            frameView.detachedActivity();
        }
        //清空布局
        mRootView.removeAllViews();
        //释放资源
        release();
        frames.clear();
    }

    private void release() {
        detachedActivity();
        try {
            // Removal uses the same WeakReference object that newInstance stored as the key.
            mCurrent.remove(mWeakAct);
        } catch (Exception e) {
            Log.e(TAG, "release exception");
        }
    }

    /**
     * 定义了布局Params
     */
    private FrameLayout.LayoutParams getCenterLayoutParams() {
        // Page views fill the overlay; CENTER gravity only matters for a page whose own size is
        // smaller.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }

    public FrameLayout getRootView() {
        return mRootView;
    }

}
