/*
 * Real-name form shown to users without verified identity, with a name field, an ID-number field,
 * a submit button and an optional close button. The constructor reads configuration from intent
 * extras, inflates the layout and wires the controls; submit validates locally, sends the pair to
 * CertificationManager on a background thread and handles the JSON reply on the UI thread. On
 * success it notifies the registered certification callbacks, closes every overlay and refreshes
 * the stored certification status in the background. A lifecycle listener registered at
 * construction rebuilds the same form in any newly created activity while overlays remain, using
 * the last intent; finish clears that intent and unregisters the listener.
 */
package com.kwai.opensdk.kwaigame.client.certification.antiaddiction;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.kwai.common.ActivityLifeCycleListener;
import com.kwai.common.AppForegroundStatusTracker;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.internal.view.LoadingView;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.client.certificaiton.CertificationCallback;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.allin.internal.utils.SoftKeyBoardUtils;
import com.kwai.opensdk.kwaigame.client.certification.AntiAddictionSystem;
import com.kwai.opensdk.kwaigame.client.certification.CertificationGlobalData;
import com.kwai.opensdk.kwaigame.client.certification.CertificationManager;
import com.kwai.opensdk.kwaigame.client.login.KwaiLoginView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未实名防沉迷绑定
 */

public class AntiAddictionTouristView extends AntiAddictionFrameView {
    private static final String TAG = AntiAddictionTouristView.class.getSimpleName();
    /**
     * Codes returned by verifyInput and switched on by the submit handler; verifyInput itself only
     * produces 0, 3 and 4.
     */
    private static final int INPUT_VALID = 0;
    private static final int ERROR_INPUT_ID = 1;
    private static final int ERROR_INPUT_ID_OR_NAME = 3;
    private static final int ERROR_INPUT_NAME = 4;
    private View mView;
    private EditText mNameET;
    private EditText mIdCardET;
    private TextView mSubmitTV;
    private LoadingView mLoadingView;
    /**
     * Gray lead text for the message line; never null after processIntent, so the span in initView
     * can use its length.
     */
    private String mTipInfo = "";
    private boolean mCanCloseTip;
    private int mStatus;
    private boolean mAnonymous;
    private boolean mNeedForceLogout;
    private boolean mIsRemind;
    /**
     * Intent this form was built from; when not null, the lifecycle listener reuses it to recreate
     * the form in a new activity. finish sets it to null.
     */
    private Intent sLastIntent;
    private ActivityLifeCycleListener sListener = new ActivityLifeCycleListener() {
        @Override
        public void onCreate(Activity activity) {
            // Recreates the form only when the new activity has no overlay yet, some other
            // activity still has one, and this form has not finished. The new form registers its
            // own listener in its constructor.
            if ((AntiAddictionFrameViewContainer.getCurrent(activity) == null)
                    && AntiAddictionFrameViewContainer.hasAntiAddictionView()
                    && sLastIntent != null) {
                AntiAddictionTouristView frame = new AntiAddictionTouristView(activity, sLastIntent);
                AntiAddictionFrameViewContainer container = AntiAddictionFrameViewContainer.getCurrent(activity);
                if (container == null) {
                    container = AntiAddictionFrameViewContainer.newInstance(activity);
                }
                container.addFrame(frame);
            }
        }

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        }

        @Override
        public void onStart(Activity activity) {

        }

        @Override
        public void onPause(Activity activity) {

        }

        @Override
        public void onResume(Activity activity) {

        }

        @Override
        public void onNewIntent(Activity activity, Intent newIntent) {

        }

        @Override
        public void onStop(Activity activity) {

        }

        @Override
        public void onDestroy(Activity activity) {

        }

        @Override
        public void onRestart(Activity activity) {

        }

        @Override
        public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        }

        @Override
        public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                               int[] grantResults) {

        }
    };
    /**
     * Read from the intent with a default of 0; its sign picks the title and decides whether
     * closing forces a logout.
     */
    private int mGameTimeLeft;

    public AntiAddictionTouristView(Activity activity, Intent intent) {
        super(activity, intent);
        // Kept before anything else so the lifecycle listener can copy this form into a later
        // activity.
        sLastIntent = intent;
        // Extras must be read before initView, which depends on mGameTimeLeft, mCanCloseTip and
        // mTipInfo.
        processIntent(intent);
        mView = LayoutInflater.from(activity).inflate(ResourceManager.findLayoutByName(activity,
                "kwai_antiaddiction_tourist_view"), null);
        initView();
        AppForegroundStatusTracker.getInstance().registerForegroundChangeListener(sListener);
    }

    private void initView() {
        // Views are looked up by resource name through ResourceManager rather than by generated
        // ids.
        View closeView = mView.findViewById(ResourceManager.findIdByName(getActivity(), "rl_close"));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish runs first and tears down every overlay, so the login view shown next is
                // not covered by the dim.
                finish();
                // With time left the user just returns to the game; at 0 or below, the game's
                // status callback is told to log out and the login screen is shown.
                if (mGameTimeLeft <= 0) {
                    if (AntiAddictionSystem.getInstance().getGamingStatusCallBack() != null) {
                        AntiAddictionSystem.getInstance().getGamingStatusCallBack().onForceLogout();
                    }
                    showLoginView();
                }
            }
        });

        TextView titleTV = (TextView) mView.findViewById(ResourceManager.findIdByName(getActivity(), "tv_title"));
        // Example: a remaining value of 30 is formatted into the time-limit title; exactly 0 shows
        // the out-of-time title; a negative value shows the generic anti-addiction title.
        if (mGameTimeLeft > 0) {
            titleTV.setText(String.format(ResourceManager.getString(getActivity(), "kwai_tourists_antiaddiction_title"), mGameTimeLeft));
        } else if (mGameTimeLeft == 0) {
            titleTV.setText(ResourceManager.getString(getActivity(), "kwai_tourists_no_rest_game_time"));
        } else {
            titleTV.setText(ResourceManager.getString(getActivity(), "kwai_tip_addiction_title"));
        }
        TextView msgTV = (TextView) mView.findViewById(ResourceManager.findIdByName(getActivity(), "tv_msg"));
        mNameET = (EditText) mView.findViewById(ResourceManager.findIdByName(getActivity(), "et_name"));
        mIdCardET = (EditText) mView.findViewById(ResourceManager.
                findIdByName(getActivity(), "et_idcard"));
        mSubmitTV = (TextView) mView.findViewById(ResourceManager.
                findIdByName(getActivity(), "tv_submit"));
        mSubmitTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation result picks a toast; only INPUT_VALID, or any unknown code, goes on
                // to submit.
                switch (verifyInput()) {
                    case ERROR_INPUT_ID:
                        ToastManager.showToast(getActivity(), ResourceManager.getString(getActivity(), "kwai_error_input_id"));
                        break;
                    case ERROR_INPUT_NAME:
                        ToastManager.showToastInterval(getActivity(),
                                ResourceManager.getString(getActivity(), "kwai_error_input_name"));
                        break;
                    case ERROR_INPUT_ID_OR_NAME:
                        ToastManager.showToast(getActivity(),
                                ResourceManager.getString(getActivity(), "kwai_tip_certification_input_is_empty"));
                        break;
                    case INPUT_VALID:
                    default:
                        HashMap<String, String> maps = new HashMap<>();
                        Statics.logLoginShowOrClick("allin_sdk_realname_submit_click", maps);
                        // The loading view and both callbacks below are posted to the UI thread;
                        // verification itself runs on the AsyncTask pool so the call does not
                        // block the UI.
                        showLoadingView();
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Names and ID are trimmed before sending; an empty response
                                // string is handled as a failure in onCertificationResult.
                                final String response = CertificationManager
                                        .verifyCertificate(getActivity(), KwaiAPIFactory.getAppId(),
                                                KwaiAPIFactory.getGameToken().getGameId(),
                                                KwaiAPIFactory.getGameToken().getGameToken(),
                                                mNameET.getText().toString().trim(),
                                                mIdCardET.getText().toString().trim());

                                // The dismiss is posted before the result handler, so the spinner
                                // is gone by the time the result toast or close happens.
                                dismissLoadingView();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onCertificationResult(response);
                                    }
                                });
                            }
                        });
                        break;
                }
            }
        });

        // Whether the close button shows comes from the EXTRA_CAN_CLOSE extra, which defaults to
        // hidden.
        closeView.setVisibility(mCanCloseTip ? View.VISIBLE : View.GONE);

        // Message is the tip text in gray followed by the real-name hint in orange, built as one
        // spanned string.
        SpannableStringBuilder msgSpanBuilder = new SpannableStringBuilder(mTipInfo);
        ForegroundColorSpan foregroundColorSpan = new
                ForegroundColorSpan(Color.parseColor("#666666"));
        msgSpanBuilder.setSpan(foregroundColorSpan, 0, mTipInfo.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String hintStr = ResourceManager.getString(getActivity(), "kwai_tourists_real_name_hint");
        SpannableString hintSpan = new SpannableString(hintStr);
        ForegroundColorSpan hintColorSpan = new
                ForegroundColorSpan(Color.parseColor("#FF5000"));
        hintSpan.setSpan(hintColorSpan, 0, hintStr.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msgSpanBuilder.append(hintSpan);
        msgTV.setText(msgSpanBuilder);

        // Both watchers re-check the pair on each edit, so submit is enabled only while both
        // fields are non-empty.
        mNameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkSubmitEnable();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mIdCardET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkSubmitEnable();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void showLoginView() {
        // The activity is captured before posting so the UI-thread task checks the same one.
        final Activity activity = getActivity();
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                // A finishing activity cannot host the login view, so the task logs and gives up.
                if (activity.isFinishing()) {
                    Log.e(TAG, "Please don't finish activity");
                    return;
                }
                Bundle params = new Bundle();
                // Login uses the generic FrameViewContainer, separate from the anti-addiction
                // registry, and reuses its current container if one exists.
                FrameView frame = new KwaiLoginView(activity, params);

                FrameViewContainer container = FrameViewContainer.getCurrent();
                if (container == null) {
                    container = FrameViewContainer.newInstance(activity);
                }
                container.addFrame(frame);
            }
        });

    }

    private void showLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check keeps repeated taps from stacking spinners; dismissLoadingView
                // resets the field so a later submit can show one again.
                if (mLoadingView == null) {
                    mLoadingView = LoadingView.show(getActivity(), false);
                }
            }
        });
    }

    private void dismissLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingView != null) {
                    mLoadingView.removeSelf();
                    mLoadingView = null;
                }
            }
        });
    }

    /**
     * Emptiness is checked first and wins: an empty ID with a bad name still gives 3. The ID's
     * content is not checked here, only that it is present.
     */
    private int verifyInput() {
        int errorcode = 0;
        String inputName = mNameET.getText().toString();
        String inputID = mIdCardET.getText().toString();
        if (TextUtils.isEmpty(inputID) || TextUtils.isEmpty(inputName)) {
            errorcode = ERROR_INPUT_ID_OR_NAME;
        } else {
            char[] inputNameChars = inputName.toCharArray();
            // Every character of the name must be a CJK ideograph; the first one that is not
            // returns 4. Example: a two-ideograph name gives 0, while a Latin name or one
            // containing a space gives 4.
            for (char c : inputNameChars) {
                if (!isChinese(c)) {
                    errorcode = ERROR_INPUT_NAME;
                    break;
                }
            }
        }
        return errorcode;
    }

    private boolean isChinese(char c) {
        Character.UnicodeBlock cu = Character.UnicodeBlock.of(c);
        // Only these three Unicode blocks count, so characters outside them, such as punctuation
        // in a name, fail the check.
        if (cu == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || cu == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || cu == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A) {
            return true;
        }
        return false;
    }

    /**
     * 输入信息验证结果
     */
    private void onCertificationResult(String response) {
        // An empty response is reported as the generic bind failure, the same text used for code
        // -1000.
        if (TextUtils.isEmpty(response)) {
            HashMap<String, String> loginMaps = new HashMap<>();
            loginMaps.put("result", "allin_sdk_realname_submit_result");
            Statics.logLoginShowOrClick("allin_sdk_realname_submit_result", loginMaps);
            ToastManager.showToast(getActivity(),
                    getErrorMsgByCode(-1000, ""));
        } else {
            int result = -1000;
            try {
                JSONObject responseObj = new JSONObject(response);
                // A missing "result" key gives 0 here, so it is treated as a failure rather than a
                // success.
                result = responseObj.optInt("result");
                if (1 == result) {
                    HashMap<String, String> loginMaps = new HashMap<>();
                    loginMaps.put("result", result + "");
                    Statics.logLoginShowOrClick("allin_sdk_realname_submit_result", loginMaps);
                    // Callbacks run before finish, while the form and its activity are still in
                    // place.
                    userCertificationSuccess();
                    finish();
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            // After success the stored certification status is refreshed off the
                            // UI thread, using the global context rather than this form's
                            // activity.
                            CertificationManager.queryUserCertification(
                                    CertificationGlobalData.getContext(),
                                    KwaiAPIFactory.getAppId(),
                                    KwaiAPIFactory.getGameToken().getGameId(),
                                    KwaiAPIFactory.getGameToken().getGameToken()
                            );
                        }
                    });
                } else {
                    String errorMsg = "";
                    try {
                        // Re-read with -1000 as the default, so a reply without "result" is logged
                        // as "101". Example: {"result":0,"error_msg":"x"} keeps result 0 and logs
                        // "0" with error message "x".
                        result = responseObj.optInt("result", -1000);
                        errorMsg = responseObj.optString("error_msg");
                    } catch (Exception e) {
                        Log.e(TAG, " json parse error");
                    }
                    HashMap<String, String> loginMaps = new HashMap<>();
                    if (result == -1000) {
                        loginMaps.put("result", "101");
                    } else {
                        loginMaps.put("result", result + "");
                    }
                    //身份证不是15位或18位时，按身份证输入错误提示
                    String inputID = mIdCardET.getText().toString();
                    // A length other than 15 or 18 overrides the server code: stats log "102" and
                    // the ID-error toast shows instead.
                    if (inputID.length() != 15 && inputID.length() != 18) {
                        loginMaps.put("result", "102");
                        ToastManager.showToast(getActivity(),
                                ResourceManager.getString(getActivity(), "kwai_error_input_id"));
                    } else {
                        // For -1000 the bind-failure text is shown; for any other code the generic
                        // verify-failed text is shown, and the server's error_msg goes only into
                        // the stats map.
                        ToastManager.showToast(getActivity(), getErrorMsgByCode(result,
                                ResourceManager.getString(getActivity(), "kwai_error_verify_failed")));
                    }

                    loginMaps.put("errorMsg", errorMsg);
                    Statics.logLoginShowOrClick("allin_sdk_realname_submit_result", loginMaps);
                }
            } catch (JSONException e) {
                // Malformed JSON is handled like a missing result: logged as "101" and shown with
                // the bind-failure text.
                e.printStackTrace();
                result = -1000;
                HashMap<String, String> loginMaps = new HashMap<>();
                loginMaps.put("result", "101");
                loginMaps.put("errorMsg", getErrorMsgByCode(result, ""));
                Statics.logLoginShowOrClick("allin_sdk_realname_submit_result", loginMaps);
                ToastManager.showToast(getActivity(), getErrorMsgByCode(result, ""));
            }
        }
    }

    private void userCertificationSuccess() {
        List<CertificationCallback> certificationCallbackList = CertificationGlobalData.getCertificationCallbackList();
        // A null list is skipped; otherwise each callback is told in list order.
        if (certificationCallbackList != null) {
            for (CertificationCallback item : certificationCallbackList) {
                item.onCertificationSuccess();
            }
        }
    }

    /**
     * 获取错误信息
     *
     * @param errorCode
     * @return
     */
    private String getErrorMsgByCode(int errorCode, String errorMsg) {
        // -1000 is the local marker for "no usable server result" and maps to the bind-failure
        // string; any other code returns the caller's fallback text unchanged.
        return errorCode == -1000 ? ResourceManager.
                getString(getActivity(), "kwai_certification_bind_fail") : errorMsg;
    }

    private void checkSubmitEnable() {
        String name = mNameET.getText().toString();
        String idCard = mIdCardET.getText().toString();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard)) {
            mSubmitTV.setEnabled(false);
        } else {
            mSubmitTV.setEnabled(true);
        }
    }

    @Override
    public void processIntent(Intent intent) {
        super.processIntent(intent);
        if (intent != null) {
            String tipInfo = intent.getStringExtra(EXTRA_TIP_INFO);
            // Missing tip text becomes "" so the span range in initView stays valid.
            mTipInfo = tipInfo == null ? "" : tipInfo;
            mCanCloseTip = intent.getBooleanExtra(EXTRA_CAN_CLOSE, false);
            // Defaults apply when an extra is absent: status 1, forced logout on, reminder off,
            // anonymous off, time left 0.
            mStatus = intent.getIntExtra(EXTRA_STATUS, 1);
            mAnonymous = intent.getBooleanExtra(EXTRA_ANONYMOUS, false);
            mNeedForceLogout = intent.getBooleanExtra(EXTRA_NEED_FORCE_LOGOUT, true);
            mIsRemind = intent.getBooleanExtra(EXTRA_IS_REMIND, false);
            mGameTimeLeft = intent.getIntExtra(EXTRA_GEME_TIME_LEFT, 0);

            HashMap<String, String> maps = new HashMap<>();
            maps.put("time", mGameTimeLeft + "");
            maps.put("refer", "timelimit");
            // Each call logs a show event with the remaining time, so a new intent logs another
            // one.
            Statics.logLoginShowOrClick("allin_sdk_realname_show", maps);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // New extras are applied and the same inflated views are set up again with them, without
        // inflating a new layout.
        processIntent(intent);
        initView();
    }

    @Override
    public void finish() {
        // Cleared first so a lifecycle callback during teardown will not rebuild the form.
        sLastIntent = null;
        mNameET.clearFocus();
        mIdCardET.clearFocus();
        // Focus is dropped and the keyboard hidden while the form's views are still attached.
        SoftKeyBoardUtils.hideSoftKeyBoard(getActivity(), mNameET);
        // The base finish clears every anti-addiction overlay; the listener is unregistered only
        // after that.
        super.finish();
        AppForegroundStatusTracker.getInstance().unregisterForegroundChangeListener(sListener);
    }

    @Override
    public View getView() {
        return mView;
    }
}
