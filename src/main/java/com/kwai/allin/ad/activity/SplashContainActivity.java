/*
 * Hosts the splash ad in a dedicated full-screen activity that implements the same ISplash
 * contract. showSplash launches it from the application context. onCreate checks a stored config
 * and multi-window mode, builds an empty FrameLayout, arms a ten-second auto-close and attaches
 * itself to the BaseHolderSplash singleton. Lifecycle events are forwarded to that holder, and
 * finish cancels the timer and releases the holder.
 */
package com.kwai.allin.ad.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kwai.allin.ad.LifeUtil;
import com.kwai.allin.ad.auto.face.ISplash;
import com.kwai.allin.ad.base.AppUtil;
import com.kwai.allin.ad.base.Log;
import com.kwai.allin.ad.holder.BaseHolderSplash;

public class SplashContainActivity extends Activity implements ISplash {

    private FrameLayout mContainer;
    private Runnable close = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty value means no splash config was ever stored, so the activity closes at once.
        String config = AppUtil.getSP(this, "config_splash_orientation");
        if (TextUtils.isEmpty(config)) {
            Log.d("SPLASH", "onCreate first start");
            finish();
        } else {
            // Only the first comma-separated field is checked: "2,x" passes, while "x,2" throws
            // NumberFormatException and finishes the activity.
            String[] ss = config.split(",");
            try {
                // only validates that the stored orientation is a number
                Integer.parseInt(ss[0]);
            } catch (Exception e) {
                finish();
                return;
            }
            // Multi-window mode is only queried on API 24 and later; on older devices isMultiWin
            // returns false.
            if (isMultiWin()) {
                Log.d("SPLASH", "activity is multi");
                finish();
                return;
            }
            Log.d("SPLASH", "activity is create");
            mContainer = new FrameLayout(this);
            setContentView(mContainer, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            // Ten-second upper bound on the splash; finish removes it if the activity closes
            // earlier.
            handler.postDelayed(close, 10 * 1000);
            create();
        }

    }

    /**
     * Shared by onCreate and onNewIntent, so a relaunch that reaches an existing instance attaches
     * the holder again.
     */
    private void create() {
        if (BaseHolderSplash.getInstance() != null) {
            BaseHolderSplash.getInstance().attachActivity(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        create();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BaseHolderSplash.getInstance().onRequestPermissionsResult();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (BaseHolderSplash.getInstance() != null) {
            BaseHolderSplash.getInstance().onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (BaseHolderSplash.getInstance() != null) {
            BaseHolderSplash.getInstance().onResume(this);
        }
    }

    @Override
    public void onAdLoad(boolean result) {
        // Only a failed load closes the activity; on success the holder decides what is shown.
        if (!result) {
            finish();
        }
    }


    @Override
    public void showSplash() {
        Log.d("xplash", "showSplash");
        // The application context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed for
        // startActivity to succeed.
        Intent intent = new Intent(LifeUtil.getInstance().getAppContext(), SplashContainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LifeUtil.getInstance().getAppContext().startActivity(intent);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public ViewGroup getContentView() {
        return mContainer;
    }

    @Override
    public void finish() {
        // Also runs when onCreate rejects the config, so the holder is released even when it was
        // never attached.
        Log.e("xsplash", "splash activity finish");
        super.finish();
        // Drops the pending auto-close so it cannot call finish a second time.
        handler.removeCallbacksAndMessages(null);
        if (BaseHolderSplash.getInstance() != null) {
            BaseHolderSplash.getInstance().onRelease();
        }
    }

    @Override
    public void refreshView(View view) {
        // A view that already has a parent cannot be added again, so it is detached first;
        // setContentView then replaces mContainer.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        setContentView(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home key events are consumed here instead of being passed to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private boolean isMultiWin() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode();
    }
}
