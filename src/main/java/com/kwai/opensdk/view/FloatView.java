/*
 * Shows a draggable floating button in a PopupWindow, one instance per Activity, created through
 * getInstance and displayed with show(). All instances share the static sState, so position, edge
 * side, shrunk state and red-dot flag carry over when a button is built for another Activity. The
 * touch interceptor drives everything: press restores full size, a move after 100 ms follows the
 * finger and shows the HideFloatView drop target, and release snaps to the nearest side edge.
 * Release then either closes every button when dropped on the target or opens the user center on a
 * tap. Every release, and construction, schedules a 5 second handler message that fades the button
 * and shrinks it to half size against its edge.
 */
package com.kwai.opensdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.PopupWindow;

import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.web.KwaiWebViewActivity;
import com.kwai.common.utils.SystemUtil;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.CommonConstant;
import com.kwai.opensdk.allin.client.floatview.FloatViewInitLocation;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.common.Constant;
import com.kwai.opensdk.kwaigame.client.certification.CertificationFrameViewContainer;
import com.kwai.opensdk.kwaigame.client.certification.antiaddiction.AntiAddictionFrameViewContainer;
import com.kwai.opensdk.kwaigame.internal.common.util.DensityUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FloatView extends PopupWindow {
    /**
     * Pending shrink message; it always uses what = 0, so removeMessages(0) cancels it before a
     * new one is queued.
     */
    private Message message;
    /**
     * Real display size in pixels, refreshed on every ACTION_DOWN so a rotation between drags is
     * picked up.
     */
    private int screenWidth, screenHeight;
    /**
     * Time of the last ACTION_DOWN in ms; moves within 100 ms of it are ignored, and it is reset
     * to 0 on up and cancel.
     */
    private long downTime;
    private int touchSlop;
    private float lastX;
    private float lastY;
    private Activity context;
    /**
     * Docked top-left corner of the full-size button in screen pixels, set on ACTION_UP and copied
     * into sState.
     */
    private float showX;
    private float showY;
    private Handler handler;
    /**
     * Full side length in pixels (50dp); the shrunk icon is size / 2 on each side.
     */
    private int size;
    private boolean showLeft = true;
    private HideFloatView hideFloatView;
    /**
     * Fade from full to 10% opacity used before shrinking; the touch handler cancels it when the
     * button is pressed mid-fade.
     */
    private Animation animation = new AlphaAnimation(1f, 0.1f);
    /**
     * Shared by every instance and created by the first constructor; release does not clear it, so
     * the last position survives closing all buttons.
     */
    public static State sState;
    /**
     * Read only when a State is constructed, so a call to setLocation takes effect only for a
     * State built afterwards.
     */
    public static FloatViewInitLocation sLocation = FloatViewInitLocation.LEFT_TOP;

    /**
     * 按下时悬浮按钮是否处于缩小状态
     */
    private boolean downTouchIsSmallIcon = false;

    /**
     * The context must be an Activity because it is cast and kept. The constructor restores the
     * shared state and queues the first 5 second shrink. It then sizes the window half or full
     * according to sState.hasToSmallIcon.
     */
    public FloatView(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.context = (Activity) context;
        this.size = DensityUtil.dip2px(context, 50);
        // Runs on the main looper; each message shrinks the button using the position carried in
        // arg1 and arg2.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                toSmallIcon(msg.arg1, msg.arg2);
            }
        };
        hideFloatView = new HideFloatView(context);
        screenWidth = getScreenWidth(context);
        screenHeight = getScreenHeight(context);
        if (sState == null) {
            sState = new State((Activity) context);
        }
        showX = sState.showX;
        showY = sState.showY;
        showLeft = sState.showLeft;

        checkHandler();
        message = handler.obtainMessage();
        message.what = 0;
        // The position travels in the message because toSmallIcon takes its coordinates from arg1
        // and arg2.
        message.arg1 = (int) sState.showX;
        message.arg2 = (int) sState.showY;
        handler.sendMessageDelayed(message, 5000);

        iv = new FloatImageView(context);
        iv.setMinimumWidth(size);
        iv.setMinimumHeight(size);
        iv.setImageResource(ResourceManager.findDrawableByName(context, "kwai_sdk_person_icon"));
        if (sState.needShowRedIcon) {
            iv.showRedIcon();
        } else {
            iv.hideRedIcon();
        }
        setContentView(iv);
        // Alpha 0.8 is how the code later recognises the shrunk state (alpha != 1f on press and
        // when saving state), so size and alpha must change together.
        if (sState.hasToSmallIcon) {
            setWidth(size / 2);
            setHeight(size / 2);
            iv.setAlpha(0.8f);
        } else {
            setWidth(size);
            setHeight(size);
            iv.setAlpha(1f);
        }
        // Not focusable and not outside-touchable, so touches outside the small window still reach
        // the Activity.
        setFocusable(false);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(false);
        // Consumes every event on the button (returns true) unless a certification or
        // anti-addiction view is showing, in which case events pass through untouched.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 当证实(实名认证/防沉迷查询)页面展示时 不拦截触屏事件
                if (CertificationFrameViewContainer.hasCerificationView() ||
                        AntiAddictionFrameViewContainer.hasAntiAddictionView()) {
                    return false;
                }

                // Raw screen coordinates, because the window itself moves with the finger and
                // view-local coordinates would keep shifting.
                curX = event.getRawX();
                curY = event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        screenWidth = getScreenWidth(context);
                        screenHeight = getScreenHeight(context);
                        // The shrunk state is read from alpha before alpha is forced back to 1, so
                        // the icon expands as soon as it is pressed.
                        downTouchIsSmallIcon = iv.getAlpha() != 1f;
                        iv.setAlpha(1);
                        // The listener is cleared before cancel so the fade's end callback does
                        // not shrink the button again while it is held.
                        if (animation.hasStarted()) {
                            animation.setAnimationListener(null);
                            animation.cancel();
                        }
                        downTime = System.currentTimeMillis();
                        // A shrunk icon is regrown centred under the finger. Vertical position is
                        // clamped: with size 150 px, a touch at y = 40 (< 75) puts the top at 0,
                        // and a touch within 75 px of the bottom puts the top at screenHeight -
                        // 150.
                        if (downTouchIsSmallIcon) {
                            if (curY < size / 2) {
                                update((int) event.getRawX() - size / 2, 0);
                            } else if (curY > screenHeight - size / 2) {
                                update((int) event.getRawX() - size / 2, screenHeight - size);
                            } else {
                                update((int) event.getRawX() - size / 2, (int) event.getRawY() - size / 2);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves in the first 100 ms after the press are ignored, so a quick tap
                        // with slight jitter does not count as a drag.
                        if (System.currentTimeMillis() - downTime > 100) {
                            hasMove = true;

                            if (curY < size / 2) {
                                update((int) event.getRawX() - size / 2, 0);
                            } else if (curY > screenHeight - size / 2) {
                                update((int) event.getRawX() - size / 2, screenHeight - size);
                            } else {
                                update((int) event.getRawX() - size / 2, (int) event.getRawY() - size / 2);
                            }

                            // Adds the drop target to the Activity once, then highlights its close
                            // icon whenever the finger is over it.
                            if (hideFloatView != null) {
                                showHideFloatView();
                                hideFloatView.floatViewLocation(event.getRawX(), event.getRawY());
                            }

                        }
                        break;
                    case MotionEvent.ACTION_UP:


                        // Snaps to the nearer side by finger x. Example: screenWidth 1080, size
                        // 150, curX 600 gives the right edge, showX = 930; showY centres the
                        // button on the finger.
                        if (curX < screenWidth / 2) {
                            showLeft = true;
                            showX = 0;
                            showY = event.getRawY() - size / 2;
                        } else {
                            showLeft = false;
                            showX = screenWidth - size;
                            showY = event.getRawY() - size / 2;
                        }


                        // Only after a drag does the window jump to the docked spot, remove the
                        // drop target and check whether it was dropped there.
                        if (hasMove) {


                            update((int) showX, (int) showY);

                            checkHandler();

                            removeHideFloatView();

                            // Dropping on the close icon releases the buttons of every Activity
                            // and marks the user's choice in sState. It returns early, so no
                            // shrink is scheduled and the position is not saved.
                            if (hideFloatView.isInFloatViewLocation(event.getRawX(), event.getRawY())) {
                                releaseAllFloatView();
                                if (sState != null) {
                                    sState.hasHideByUser = true;
                                }
                                return true;
                            }
                        }

                        // Counts as a tap only if the finger ended within touchSlop of the press
                        // point on both axes, no drag happened and the press did not start on a
                        // shrunk icon.
                        float dx = lastX - curX;
                        float dy = lastY - curY;
                        if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                            // 小于 touchslop 认为点击了按钮
                            if (!hasMove && !downTouchIsSmallIcon) {
                                // 前后都在上面按钮的位置的话,才是有效的点击事件
                                showUserCenter((Activity) context);
                            }
                        }
                        // Saves the docked position so buttons in other Activities and later
                        // show() calls appear at the same place.
                        downTouchIsSmallIcon = false;
                        if (sState != null) {
                            sState.showLeft = showLeft;
                            sState.showX = showX;
                            sState.showY = showY;
                            sState.hasToSmallIcon = iv.getAlpha() != 1f;
                        }

                        checkHandler();
                        // Restarts the 5 second countdown; removing the old what = 0 message first
                        // keeps at most one shrink pending.
                        handler.removeMessages(0);
                        message = handler.obtainMessage();
                        message.what = 0;
                        message.arg1 = (int) showX;
                        message.arg2 = (int) showY;
                        handler.sendMessageDelayed(message, 5000);


                        downTime = 0;
                        hasMove = false;
                        break;
                    // Cancel only clears drag tracking; the position and any pending shrink stay
                    // as they were.
                    case MotionEvent.ACTION_CANCEL:
                        downTime = 0;
                        hasMove = false;
                        break;
                }
                return true;
            }
        });
    }


    private boolean hasMove;
    private float curX;
    private float curY;

    /**
     * The getParent check keeps the overlay from being added twice during a drag, since adding a
     * view that already has a parent throws.
     */
    private void showHideFloatView() {
        if (hideFloatView.getParent() == null) {
            ViewGroup viewGroup = (ViewGroup) context.getWindow().getDecorView().getRootView();

            viewGroup.addView(hideFloatView);
        }

    }

    /**
     * Called on every drag release; removing a view that is not a child of the root leaves the
     * root unchanged.
     */
    private void removeHideFloatView() {

        ViewGroup viewGroup = (ViewGroup) context.getWindow().getDecorView().getRootView();
        if (viewGroup != null) {
            viewGroup.removeView(hideFloatView);
        }
    }

    /**
     * One FloatView per Activity, kept in a static map until release(activity) or
     * releaseAllFloatView removes it.
     */
    private static Map<Activity, FloatView> floatPopupMaps = new HashMap<>(2);
    private FloatImageView iv;
    /**
     * Captured in show() and used by both update overloads to keep the button below the status
     * bar; before show() they are false and 0, so only y values of 0 or below become 0.
     */
    private boolean activityIsFullScreen;
    private int statusBarHeight;


    /**
     * Fades for 500 ms and then shrinks to half size at the edge. On the right side x is moved by
     * size / 2 so the right edge stays on the screen edge: showX 930 with size 150 gives x = 1005
     * and width 75, ending at 1080.
     */
    private void toSmallIcon(final int curx, final int cury) {

        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv.setAlpha(0.8f);
                if (showLeft) {
                    update(curx, cury, size / 2, size / 2);
                } else {
                    update(curx + size / 2, cury, size / 2, size / 2);
                }

                // Setting alpha 0.8 before saving makes hasToSmallIcon true, so a button shown
                // later starts shrunk.
                if (sState != null) {
                    sState.showLeft = showLeft;
                    sState.showX = showX;
                    sState.showY = showY;
                    sState.hasToSmallIcon = iv.getAlpha() != 1f;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        iv.startAnimation(animation);

    }

    /**
     * Always uses full size, so any plain move also undoes a shrink. Example: not full screen,
     * status bar 72 px, requested y = 30 becomes 72.
     */
    @Override
    public void update(int x, int y) {
        update(x, (!activityIsFullScreen && y <= statusBarHeight) ? statusBarHeight : y, size, size);
    }

    @Override
    public void update(int x, int y, int width, int height) {
        // Repeats the status bar clamp for callers that pass a size directly, such as toSmallIcon.
        super.update(x, (!activityIsFullScreen && y <= statusBarHeight) ? statusBarHeight : y, width, height);
    }

    /**
     * On API 17 and later getRealMetrics includes the system bar areas; older versions fall back
     * to the system resources' display metrics.
     */
    public static int getScreenWidth(Context context) {
        int screenWidth = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowMgr.getDefaultDisplay().getRealMetrics(dm);
            screenWidth = dm.widthPixels;
        } else {
            screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        }
        return screenWidth;
    }

    public static int getScreenHeight(Context context) {
        int screenHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowMgr.getDefaultDisplay().getRealMetrics(dm);
            screenHeight = dm.heightPixels;
        } else {
            screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        }
        return screenHeight;
    }

    /**
     * Stops the pending shrink, drops the handler, message and overlay, cancels the fade and
     * dismisses the window. Errors from dismiss are logged and not rethrown. checkHandler rebuilds
     * the handler if this instance is used again.
     */
    private void release() {
        if (handler != null) {
            handler.removeMessages(0);
        }
        hideFloatView = null;
        message = null;
        handler = null;
        if (animation != null) {
            animation.cancel();
            animation.reset();
        }

        try {
            dismiss();
        } catch (Throwable e) {
            Log.e("testDataAAA", e.getMessage());
        }
    }

    /**
     * Recreates the same shrinking handler the constructor builds, for use after release has set
     * it to null.
     */
    private void checkHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    toSmallIcon(msg.arg1, msg.arg2);
                }
            };
        }
    }

    /**
     * Shared docked state: showX/showY are the full-size top-left corner, showLeft is the edge
     * side, hasToSmallIcon is the shrunk flag, hasHideByUser records a drop on the close target,
     * and needShowRedIcon is the red-dot flag.
     */
    public static class State {
        boolean showLeft;
        boolean hasToSmallIcon;
        boolean hasHideByUser = false;
        float showX;
        float showY;

        public boolean isHasHideByUser() {
            return hasHideByUser;
        }

        boolean needShowRedIcon = false;

        /**
         * Puts the button in the corner named by sLocation. Top corners sit below the status bar
         * unless the Activity is full screen, and bottom corners sit 50dp above the screen bottom.
         */
        public State(Activity activity) {
            switch (sLocation) {
                case LEFT_TOP:
                    showX = 0;
                    showY = SystemUtil.isFullScreen(activity) ? 0 : SystemUtil.getStatusBarHeight(activity);
                    break;
                case RIGHT_TOP:
                    showX = getScreenWidth(activity) - DensityUtil.dip2px(activity, 50);
                    showY = SystemUtil.isFullScreen(activity) ? 0 : SystemUtil.getStatusBarHeight(activity);
                    break;
                case LEFT_BOTTOM:
                    showX = 0;
                    showY = getScreenHeight(activity) - DensityUtil.dip2px(activity, 50);
                    break;
                case RIGHT_BOTTOM:
                    showX = getScreenWidth(activity) - DensityUtil.dip2px(activity, 50);
                    showY = getScreenHeight(activity) - DensityUtil.dip2px(activity, 50);
                    break;
            }
            // Only the two left corners dock on the left, which decides the shrink offset in
            // toSmallIcon and show().
            showLeft = sLocation == FloatViewInitLocation.LEFT_TOP || sLocation == FloatViewInitLocation.LEFT_BOTTOM;
            hasToSmallIcon = false;
            hasHideByUser = false;
        }
    }

    /**
     * Disposes of the button of one Activity and drops its map entry; an Activity without a button
     * is ignored.
     */
    public static void release(Activity activity) {
        if (floatPopupMaps.containsKey(activity)) {
            FloatView floatView = floatPopupMaps.get(activity);
            floatView.release();
            floatPopupMaps.remove(activity);
        }
    }

    /**
     * Clears the map only after the loop, because removing entries while iterating the key set
     * would throw ConcurrentModificationException.
     */
    public static void releaseAllFloatView() {
        Set<Activity> keySet = floatPopupMaps.keySet();
        for (Activity activity : keySet) {
            FloatView floatView = floatPopupMaps.get(activity);
            floatView.release();
        }
        floatPopupMaps.clear();

    }

    public static void setLocation(FloatViewInitLocation location) {
        sLocation = location;
    }

    /**
     * Does nothing without a game token. Otherwise it opens the web activity titled as the user
     * center, with a redirect URL built from the app id, game id, game token and user-center URL.
     * Request code 1003 is passed only as an extra.
     */
    private static void showUserCenter(Activity activity) {
        if (KwaiAPIFactory.getGameToken() != null) {
            Intent intent = new Intent(activity, KwaiWebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("extra_need_show_title", true);
            bundle.putString("extra_title", ResourceManager.getString(activity, "kwai_opensdk_user_center"));
            bundle.putString("extra_url",
                    Constant.getGameRedirectUrl(CommonConfigManager.getAppId(),
                            KwaiAPIFactory.getGameToken().getGameId(),
                            KwaiAPIFactory.getGameToken().getGameToken(),
                            Constant.getUserCenterUrl(CommonConfig.getInstance().getHasChange())));
            bundle.putInt("extra_request_code", 1003);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * Changes only this instance's icon; setFloatViewRedIconStatus also stores the flag so buttons
     * built later match.
     */
    public void showRedIconOrNot(boolean needShowRedIcon) {
        if (needShowRedIcon) {
            iv.showRedIcon();
        } else {
            iv.hideRedIcon();
        }
    }

    /**
     * Before any FloatView has created sState, the flag is not stored anywhere, and new buttons
     * start without the red dot.
     */
    public static void setFloatViewRedIconStatus(boolean needShowRedIcon) {
        if (sState != null) {
            sState.needShowRedIcon = needShowRedIcon;
        }
        if (floatPopupMaps != null) {
            Set<Activity> keySet = floatPopupMaps.keySet();
            for (Activity activity : keySet) {
                FloatView floatView = floatPopupMaps.get(activity);
                floatView.showRedIconOrNot(needShowRedIcon);
            }
        }
    }


    /**
     * Creates a button for the Activity on first request and returns the same one afterwards; it
     * does not show it.
     */
    public static FloatView getInstance(Activity activity) {
        FloatView floatView;
        if (!floatPopupMaps.containsKey(activity)) {
            floatView = new FloatView(activity);
            floatPopupMaps.put(activity, floatView);
        } else {
            floatView = floatPopupMaps.get(activity);
        }
        return floatView;
    }

    /**
     * Builds the user-center page address from the login host, passing hasChangeId as the
     * hasChange query parameter.
     */
    public static String getUserCenterUrl(int hasChangeId) {
        return CommonConstant.getLoginHost() + "/web/app/user/center?hasChange=" + hasChangeId;
    }

    /**
     * Shows only when not already showing and the Activity is not finishing. A right-docked shrunk
     * icon is moved by size / 2, as in toSmallIcon. If the content view still has a parent or
     * showAtLocation throws, the window is dismissed and show() is retried every 200 ms until it
     * succeeds or the Activity is finishing.
     */
    public void show() {
        if (!isShowing() && context != null && !context.isFinishing()) {
            activityIsFullScreen = SystemUtil.isFullScreen(context);
            statusBarHeight = SystemUtil.getStatusBarHeight(context);
            float x = sState.showX;
            if (!sState.showLeft && sState.hasToSmallIcon) {
                x = sState.showX + size / 2;
            }
            try {
                View view = this.getContentView();
                if (view != null && view.getParent() == null) {
                    this.showAtLocation(context.getWindow().getDecorView(), Gravity.NO_GRAVITY, (int) x, (int) sState.showY);
                } else {
                    throw new IllegalStateException("view has parent");
                }
            } catch (Throwable e) {
                Log.e("Error,", e.getMessage());
                try {
                    dismiss();
                } catch (Throwable ee) {
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        show();
                    }
                }, 200);
            }
        }
    }
}
