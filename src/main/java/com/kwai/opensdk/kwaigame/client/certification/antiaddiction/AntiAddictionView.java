/*
 * Shows a modal anti-addiction tip inside an activity and keeps it in front as the user moves
 * between activities. Options arrive as intent extras, which processIntent copies into fields
 * before initView fills the layout chosen by the anonymous flag and wires its buttons. The latest
 * intent is held in a static field shared by all instances. A static lifecycle listener,
 * registered in the constructor, uses that intent to rebuild the tip in a newly created activity
 * while a tip is still showing. finish reports the status, unregisters that listener and clears
 * the static intent, so no further rebuilds happen.
 */
package com.kwai.opensdk.kwaigame.client.certification.antiaddiction;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwai.common.ActivityLifeCycleListener;
import com.kwai.common.AppForegroundStatusTracker;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.report.Statics;
import com.kwai.opensdk.kwaigame.client.certification.AntiAddictionSystem;
import com.kwai.opensdk.kwaigame.client.certification.OnBindListener;

import java.util.HashMap;

public class AntiAddictionView extends AntiAddictionFrameView {

    private TextView mTitleTv;
    private ImageView mCloseBtn;
    private TextView mContentTv;
    private TextView mOkBtn;
    private TextView mCancelBtn;

    private boolean mNeedForceLogout;

    private boolean mCanCloseTip;

    private int mStatus;

    private boolean mAnonymous;

    private boolean mIsRemind;

    private String mTipInfo;

    private View mView;

    /**
     * Latest intent given to any instance; the constructor and onNewIntent set it, and finish
     * clears it. While it is null, the listener below rebuilds nothing.
     */
    private static Intent sLastIntent;

    /**
     * Only onCreate acts; every other callback is empty. Each constructor registers this listener
     * with the foreground tracker, and finish removes it.
     */
    private static ActivityLifeCycleListener sListener = new ActivityLifeCycleListener() {
        @Override
        public void onCreate(Activity activity) {
            // Rebuild only when the new activity has no container yet but an anti-addiction view
            // is still registered elsewhere, so the tip reappears over whichever activity was just
            // created.
            if (AntiAddictionFrameViewContainer.getCurrent(activity) == null
                    && AntiAddictionFrameViewContainer.hasAntiAddictionView()) {
                if (sLastIntent == null) {
                    return;
                }
                // Building the copy stores the same intent again and registers the same listener
                // again; the view is then added to the activity's container, created here when it
                // does not exist.
                AntiAddictionView antiAddictionView = new AntiAddictionView(
                        activity, sLastIntent);
                AntiAddictionFrameViewContainer container = AntiAddictionFrameViewContainer
                        .getCurrent(activity);
                if (container == null) {
                    container = AntiAddictionFrameViewContainer
                            .newInstance(activity);
                }

                container.addFrame(antiAddictionView);
            }
        }

        @Override
        public void onStart(Activity activity) {

        }

        @Override
        public void onResume(Activity activity) {

        }

        @Override
        public void onNewIntent(Activity activity, Intent intent) {

        }

        @Override
        public void onPause(Activity activity) {

        }

        @Override
        public void onStop(Activity activity) {

        }

        @Override
        public void onDestroy(Activity activity) {

        }

        @Override
        public void onActivityResult(Activity activity, int requestCode,
                int resultCode, Intent data) {

        }

        @Override
        public void onRequestPermissionsResult(Activity activity,
                int requestCode, String[] permissions, int[] grantResults) {

        }

        @Override
        public void onRestart(Activity activity) {

        }

        @Override
        public void onConfigurationChanged(Activity activity,
                Configuration newConfig) {

        }
    };

    /**
     * Order matters: extras must be parsed before inflating because mAnonymous picks the
     * two-button layout with the bind action or the single-button one, and initView needs the
     * inflated view.
     */
    public AntiAddictionView(Activity activity, Intent intent) {
        super(activity, intent);
        sLastIntent = intent;
        processIntent(intent);
        if (mAnonymous) {
            mView = LayoutInflater.from(activity).inflate(
                    ResourceManager.findLayoutByName(activity, "activity_kwai_tip"), null);
        } else {
            mView = LayoutInflater.from(activity).inflate(ResourceManager.findLayoutByName(activity, "activity_kwai_simple_tip"), null);
        }
        initView();

        // Every instance registers the same static listener; finish on any instance removes it.
        AppForegroundStatusTracker.getInstance()
                .registerForegroundChangeListener(sListener);
    }

    /**
     * Finds the widgets in mView by resource name and resets their text, visibility and listeners
     * from the current fields, so it can run again after onNewIntent; the layout itself is not
     * re-inflated.
     */
    public void initView() {
        mTitleTv = (TextView) ResourceManager.findViewByName(
                getActivity(), mView, "tv_dialog_title");
        mContentTv = (TextView) ResourceManager.findViewByName(
                getActivity(), mView, "tv_dialog_message");
        mOkBtn = (TextView) ResourceManager.findViewByName(
                getActivity(), mView, "tv_dialog_ok");
        mCancelBtn = (TextView) ResourceManager.findViewByName(
                getActivity(), mView, "tv_dialog_cancel");
        mCloseBtn = (ImageView) ResourceManager
                .findViewByName(getActivity(), mView,"close_btn");
        mTitleTv.setText(ResourceManager.getString(getActivity(), "kwai_tip_addiction_title"));
        mContentTv.setText(mTipInfo);

        // The close button appears only when the extra allows closing; closing dismisses the tip
        // without the force-logout callback that the acknowledge handler triggers.
        if (mCanCloseTip) {
            mCloseBtn.setVisibility(View.VISIBLE);
        } else {
            mCloseBtn.setVisibility(View.GONE);
        }

        mCloseBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              finish();
            }
        });


        // Shared acknowledge handler: fires the force-logout callback when requested and a
        // callback is set, logs which popup was acknowledged, then dismisses the tip.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNeedForceLogout
                        && AntiAddictionSystem.getInstance()
                                .getGamingStatusCallBack() != null) {
                    AntiAddictionSystem.getInstance().getGamingStatusCallBack()
                            .onForceLogout();
                }
                // mIsRemind separates the countdown reminder from the one-hour popup in every
                // event name logged here.
                if (mIsRemind) {
                    Statics.logLoginShowOrClick("allin_sdk_guest_login_countdown_popup_ok_click",
                            new HashMap<String, String>());
                } else {
                    Statics.logLoginShowOrClick("allin_sdk_guest_login_1_hour_popup_ok_click",
                            new HashMap<String, String>());
                }
                finish();
            }
        };

        // Anonymous users get two buttons: the cancel button acknowledges and the OK button starts
        // account binding.
        if (mAnonymous) {
            mCancelBtn.setText(ResourceManager.getString(getActivity(), "kwai_tip_normal_i_know"));
            mCancelBtn.setOnClickListener(onClickListener);
            mOkBtn.setText(ResourceManager.getString(getActivity(), "kwai_tip_addiction_bind_account"));
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AntiAddictionSystem.getInstance()
                            .getBindAccountListener() != null) {
                        // The tip is hidden while the bind flow runs and shown again on success or
                        // failure; it stays open because this handler never calls finish. With no
                        // bind listener set, only the click is logged.
                        getView().setVisibility(View.GONE);
                        AntiAddictionSystem
                                .getInstance()
                                .getBindAccountListener()
                                .gotoBind(true, new OnBindListener() {
                                    @Override
                                    public void onBindSuccess() {
                                        getView().setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onBindFailure() {
                                        getView().setVisibility(View.VISIBLE);
                                    }
                                });
                    }
                    if (mIsRemind) {
                        Statics.logLoginShowOrClick(
                                "allin_sdk_guest_login_countdown_popup_bind_click",
                                new HashMap<String, String>());
                    } else {
                        Statics.logLoginShowOrClick(
                                "allin_sdk_guest_login_1_hour_popup_bind_click",
                                new HashMap<String, String>());
                    }
                }
            });
            mOkBtn.setVisibility(View.VISIBLE);

            View view = ResourceManager.findViewByName(getActivity(), mView,
                    "divide_center");
            if (view != null)
                view.setVisibility(View.VISIBLE);
        } else {
            // Users who are not anonymous see a single acknowledge button; the cancel button and
            // its centre divider are hidden.
            mOkBtn.setText(ResourceManager.getString(getActivity(), "kwai_tip_normal_i_know"));
            mOkBtn.setOnClickListener(onClickListener);
            if (mCancelBtn != null) {
                mCancelBtn.setVisibility(View.GONE);
                View view = ResourceManager.findViewByName(getActivity(),
                        mView, "divide_center");
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        }

        // Show events are logged only for anonymous users, again split by the reminder flag.
        if (mAnonymous) {
            if (mIsRemind) {
                Statics.logLoginShowOrClick("allin_sdk_guest_login_countdown_popup_show",
                        new HashMap<String, String>());
            } else {
                Statics.logLoginShowOrClick("allin_sdk_guest_login_1_hour_popup_show",
                        new HashMap<String, String>());
            }
        }
    }

    /**
     * Defaults when an extra is missing: status 1, force logout on, every other flag off and a
     * null tip text. A null intent leaves the previous values in place.
     */
    @Override
    public void processIntent(Intent intent) {
        super.processIntent(intent);

        if (intent != null) {
            mTipInfo = intent.getStringExtra("extra_tip_info");
            mCanCloseTip = intent.getBooleanExtra("extra_can_close", false);
            mStatus = intent.getIntExtra("extra_status", 1);
            mAnonymous = intent.getBooleanExtra("extra_anonymous", false);
            mNeedForceLogout = intent.getBooleanExtra("extra_need_force_logout", true);
            mIsRemind = intent.getBooleanExtra("extra_is_remind", false);
        }
    }

    /**
     * Applies a new intent to the existing view and updates the static copy so tips rebuilt later
     * match it.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sLastIntent = intent;
        processIntent(intent);
        initView();
    }

    /**
     * Reports the close with the status as its type, then removes the shared listener and clears
     * sLastIntent, which stops onCreate from rebuilding the tip in later activities.
     */
    @Override
    public void finish() {
        super.finish();
        HashMap<String, String> map = new HashMap<>();
        map.put("type",String.valueOf(mStatus));
        CommonConfigManager.onStatisticsEvent("allin_sdk_antiaddict",map);
        AppForegroundStatusTracker.getInstance()
                .unregisterForegroundChangeListener(sListener);
        sLastIntent = null;
    }

    /**
     * Returns the inflated root; the bind flow toggles its visibility.
     */
    @Override
    public View getView() {
        return mView;
    }

}
