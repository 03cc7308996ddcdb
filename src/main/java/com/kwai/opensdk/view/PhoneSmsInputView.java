/*
 * Page for typing a six-digit SMS code, shown as six boxes that mirror one EditText, with a
 * countdown before resend is allowed. Every edit copies the text into the boxes. When six
 * characters are present, or the IME next action fires, the code goes to
 * UserInputSmsCodeListener.onInputEnd together with mPhoneCodeInvalidListener; on success that
 * listener closes the page, and on failure it clears the input for another try. A java.util.Timer
 * ticks mLastTime down once a second, and updateLastSendTime re-enables resend at zero; a
 * successful resend restarts the countdown. Close and back report onUserCancel, and finish
 * detaches the listeners and cancels the timer.
 */
package com.kwai.opensdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.view.FrameView;
import com.kwai.opensdk.allin.internal.utils.SoftKeyBoardUtils;
import com.kwai.opensdk.kwaigame.internal.common.util.DensityUtil;
import com.kwai.opensdk.phonelogin.phonecode.PhoneCodeInvalidListener;
import com.kwai.opensdk.phonelogin.phonecode.PhoneCodeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 验证码输入视图
 */
public class PhoneSmsInputView extends FrameView implements TextWatcher, TextView.OnEditorActionListener {
    private static final String TAG = "PhoneSmsInputView";

    private View mView;
    //验证码倒计时，秒
    public static final int SMS_CODE_SEND_INTERVAL = 60;
    /**
     * Receives input, resend, cancel and success events; when null, the page never submits a code
     * or resends one.
     */
    private UserInputSmsCodeListener mListener;

    public static final String EXTRA_PHONE_NUM = "extra_phone_num";
    public static final String EXTRA_LAST_TIME = "extra_last_time";

    /**
     * One box per code digit. Its size after initView is six, and that size is the code length
     * used by every check below.
     */
    private List<TextView> mTextViews = new ArrayList<TextView>();
    private EditText mEditText;
    private LinearLayout mNumberInputArea;
    private ImageView mCloseBtn;
    private ImageView mBackBtn;
    private TextView mSuccessTipTv;
    private TextView mResendTv;
    private String mPhoneNumber;
    /**
     * Seconds left before resend is allowed; decremented on the timer thread and read on the UI
     * thread.
     */
    private int mLastTime;
    /**
     * Recreated lazily by getSendCodeTimer, because updateLastSendTime and finish cancel and null
     * it, and a cancelled Timer cannot be scheduled again.
     */
    private Timer mSendCodeTimer = new Timer();
    /**
     * Makes sure the first-edit statistics event is logged only once per page.
     */
    private boolean mHasStaticsInputCode = false;

    private static final int EDIT_ITEM_MARGIN = 8;//dp
    private static final int SMS_CODE_SEND_DELAY = 1 * 1000;


    /**
     * Carries the verification result from the listener. Both callbacks run their work through
     * runOnUiThread before touching views or finishing.
     */
    private PhoneCodeInvalidListener mPhoneCodeInvalidListener = new PhoneCodeInvalidListener() {
        @Override
        public void onSuccess() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onVerifySuccess();
                    }
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("result", "1");
                    Statics.logLoginShowOrClick("allin_sdk_mobile_number_verify", map);
                    finish();
                }
            });

        }

        @Override
        public void onFailure() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clearing the EditText also runs afterTextChanged, which blanks the boxes;
                    // this loop clears them directly as well.
                    mEditText.setText("");
                    for (TextView tv : mTextViews) {
                        tv.setText("");
                    }
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("result", "0");
                    Statics.logLoginShowOrClick("allin_sdk_mobile_number_verify", map);
                    // The keyboard was hidden when the code was submitted, so it is reopened after
                    // 200 ms for re-entry.
                    getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SoftKeyBoardUtils.showSoftKeyBoard(getActivity(), mEditText);
                        }
                    }, 200);
                    ToastManager.showToast(
                            getActivity(),
                            ResourceManager.getString(
                                    getActivity(),
                                    "kwai_opensdk_please_sms_verify_error"));
                }
            });

        }
    };

    /**
     * Without a listener the page only displays: code entry and resend do nothing beyond logging.
     */
    public PhoneSmsInputView(Activity activity, Bundle bundle) {
        super(activity, bundle);
        this.mView = LayoutInflater.from(activity).inflate(
                ResourceManager.findLayoutByName(getActivity(), "view_kwai_sms_input"), null);
        // Params are read before initView, which uses mPhoneNumber and mLastTime for the tip text
        // and the countdown text.
        processParams(bundle);
        initView();

    }

    public PhoneSmsInputView(Activity activity, Bundle bundle, UserInputSmsCodeListener listener) {
        super(activity, bundle);
        this.mListener = listener;
        this.mView = LayoutInflater.from(activity).inflate(
                ResourceManager.findLayoutByName(getActivity(), "view_kwai_sms_input"), null);
        processParams(bundle);
        initView();
    }

    @Override
    public View getView() {
        return mView;
    }

    private void initView() {
        mCloseBtn = (ImageView) mView.findViewById(ResourceManager.findIdByName(getActivity(), "close_btn"));
        mBackBtn = (ImageView) mView.findViewById(ResourceManager.findIdByName(getActivity(), "back_btn"));
        mNumberInputArea = (LinearLayout) mView.findViewById(ResourceManager.findIdByName(getActivity(), "number_input_area"));
        mSuccessTipTv = (TextView) mView.findViewById(ResourceManager.findIdByName(getActivity(), "send_success_tip_tv"));
        mResendTv = (TextView) mView.findViewById(ResourceManager.findIdByName(getActivity(), "resend_tv"));
        mEditText = (EditText) mView.findViewById(ResourceManager.findIdByName(getActivity(), "number_input_edt"));
        // Creates six boxes, each 36dp wide; every box after the first is offset by
        // EDIT_ITEM_MARGIN.
        for (int i = 0; i < 6; i++) {
            final TextView itemView = (TextView) LayoutInflater.from(getActivity()).inflate(ResourceManager.findLayoutByName(getActivity(), "view_kwai_sms_input_item"), null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(getActivity(), 36), LinearLayout.LayoutParams.MATCH_PARENT);
            if (i > 0) {
                layoutParams.leftMargin = DensityUtil.dip2px(getActivity(), EDIT_ITEM_MARGIN);
            }
            mNumberInputArea.addView(itemView, layoutParams);
            mTextViews.add(itemView);
        }

        // This view is its own TextWatcher and editor-action listener; finish removes both.
        mEditText.addTextChangedListener(this);

        mEditText.setOnEditorActionListener(this);

        // Shared by close and back. Each button's tag holds the event name to log, so one listener
        // reports a different event per button.
        View.OnClickListener onFinishListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onUserCancel();
                }
                hideSoftKeyBoard();
                finish();
                if (v.getTag() != null) {
                    Statics.logLoginShowOrClick(v.getTag() + "", new HashMap<String, String>());
                }
            }
        };
        mCloseBtn.setTag("allin_sdk_login_enter_OTP_cancel_click");
        mBackBtn.setTag("allin_sdk_enter_OTP_return_click");
        mCloseBtn.setOnClickListener(onFinishListener);
        mBackBtn.setOnClickListener(onFinishListener);
        mSuccessTipTv.setText(String.format(ResourceManager.getString(getActivity(), "kwai_opensdk_please_send_sms_code_success"), mPhoneNumber + ""));
        // Draws the starting countdown before the first tick, then ticks every second starting one
        // second from now. Example: mLastTime 60 shows 60, then 59 after one second, and reaches 0
        // after sixty ticks. At that point updateLastSendTime enables resend and cancels the
        // timer.
        updateLastSendTime();
        getSendCodeTimer().schedule(getTimerTask(), 1 * 1000, 1 * 1000);
        mResendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重新发送验证码
                Statics.logLoginShowOrClick("allin_sdk_resend_OTP_click", new HashMap<String, String>());
                if (mListener != null) {
                    // Ignored while the countdown runs. The button is disabled first so that
                    // repeat taps cannot start a second send before the result arrives.
                    if (mLastTime <= 0) {
                        mResendTv.setEnabled(false);
                        mListener.onResendCode(mPhoneNumber, new PhoneCodeListener() {
                            @Override
                            public void onSendSuccess() {
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("result", "1");
                                Statics.logLoginShowOrClick("allin_sdk_mobile_number_send_code_result", map);
                                // Restarts the countdown at 60; a delay of 0 makes the first tick
                                // immediate, so the text moves to 59 at once. getSendCodeTimer
                                // supplies a new Timer if the old one was cancelled. Resend stays
                                // disabled until the countdown reaches zero again.
                                mLastTime = SMS_CODE_SEND_INTERVAL;
                                getSendCodeTimer().schedule(getTimerTask(), 0, 1 * 1000);
                            }

                            @Override
                            public void onSendFailure(int err, String errorMsg) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("result", "" + err);
                                map.put("errorMsg", errorMsg);
                                Statics.logLoginShowOrClick("allin_sdk_mobile_number_send_code_result", map);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mResendTv.setEnabled(true);
                                    }
                                });
                                if (TextUtils.isEmpty(errorMsg)) {
                                    ToastManager.showToast(getActivity(), ResourceManager.getString(getActivity(), "kwai_opensdk_kwai_sms_send_error"));
                                } else {
                                    ToastManager.showToast(getActivity(), errorMsg);
                                }
                            }
                        });
                    }
                }
            }
        });
        // Focuses the EditText and requests the keyboard after 200 ms, so typing goes straight
        // into the field.
        mEditText.requestFocus();
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                SoftKeyBoardUtils.showSoftKeyBoard(getActivity(), mEditText);
            }
        }, 200);
        Statics.logLoginShowOrClick("allin_sdk_enter_OTP_page_show", new HashMap<String, String>());

    }


    private void hideSoftKeyBoard() {
        SoftKeyBoardUtils.hideSoftKeyBoard(getActivity(), mEditText);
    }


    @Override
    public void processParams(Bundle bundle) {
        if (bundle != null) {
            this.mPhoneNumber = bundle.getString(EXTRA_PHONE_NUM);
            //显示发送剩余时间
            this.mLastTime = bundle.getInt(EXTRA_LAST_TIME, SMS_CODE_SEND_INTERVAL);
        }
    }

    private Timer getSendCodeTimer() {
        if (mSendCodeTimer != null) {
            return mSendCodeTimer;
        }
        mSendCodeTimer = new Timer();
        return mSendCodeTimer;
    }

    /**
     * Each call returns a fresh task, since a TimerTask can be scheduled only once. Each tick
     * decrements the counter on the timer thread and redraws on the UI thread.
     */
    private TimerTask getTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                mLastTime--;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateLastSendTime();
                    }
                });
            }
        };
    }


    /**
     * A positive value shows the formatted remaining seconds with resend disabled. Zero or below
     * shows the resend-now text, enables resend and stops the countdown.
     */
    private void updateLastSendTime() {
        if (mLastTime > 0) {
            mResendTv.setEnabled(false);
            mResendTv.setClickable(false);
            mResendTv.setText(String.format(ResourceManager.getString(getActivity(), "kwai_opensdk_please_resend_sms_code"), mLastTime));
        } else {
            mResendTv.setText(ResourceManager.getString(getActivity(), "kwai_opensdk_please_resend_sms_code_now"));
            mResendTv.setEnabled(true);
            mResendTv.setClickable(true);
            if (mSendCodeTimer != null) {
                mSendCodeTimer.cancel();
                mSendCodeTimer = null;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //nothing to do
    }

    @Override
    public void afterTextChanged(Editable s) {
        // More characters than boxes means updateTextView will truncate through setText, which
        // re-enters this method with exactly six characters. That inner call does the end check,
        // so the outer call skips it to avoid submitting twice. Example: pasting 1234567 submits
        // 123456 once.
        boolean trimmed = s.length() > mTextViews.size();
        updateTextView();
        if (!trimmed) {
            checkIsInputEnd();
        }
        if (!mHasStaticsInputCode) {
            Statics.logLoginShowOrClick("allin_sdk_enter_OTP_click", new HashMap<String, String>());
            mHasStaticsInputCode = true;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean isEnd = false;
        // Only the IME next action submits the code. Returning true consumes that action; any
        // other action is left to default handling.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            isEnd = true;
        }
        if (isEnd) {
            checkIsInputEnd();
        }
        return isEnd;
    }

    /**
     * Mirrors the EditText into the boxes. Empty text clears all boxes; text longer than six keeps
     * the first six characters and writes them back. Otherwise it fills boxes up to the text
     * length and blanks the rest, which covers deletion. Example: "12" sets boxes 1 and 2 and
     * clears boxes 3 to 6.
     */
    private void updateTextView() {
        String content = mEditText.getText().toString();
        if (TextUtils.isEmpty(content)) {
            for (TextView v : mTextViews) {
                v.setText("");
            }
        } else {
            if (content.length() > mTextViews.size()) {
                content = content.substring(0, mTextViews.size());
                for (int i = 0; i < mTextViews.size(); i++) {
                    mTextViews.get(i).setText("" + content.charAt(i));
                }
                mEditText.setText(content);
            } else {
                for (int i = 0; i < content.length(); i++) {
                    mTextViews.get(i).setText("" + content.charAt(i));
                }
                //返回删除
                for (int i = content.length(); i < mTextViews.size(); i++) {
                    mTextViews.get(i).setText("");
                }
            }
        }
    }


    /**
     * Submits only when the length equals the box count exactly. The keyboard is hidden before
     * onInputEnd, and the failure callback reopens it.
     */
    private void checkIsInputEnd() {
        String content = mEditText.getText().toString();
        boolean isEnd = false;
        if (content.length() == mTextViews.size()) {
            isEnd = true;
        }
        if (isEnd) {
            if (mListener != null) {
                hideSoftKeyBoard();
                mListener.onInputEnd(mPhoneNumber, content, mPhoneCodeInvalidListener);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        super.finish();
        mEditText.setOnKeyListener(null);
        mEditText.removeTextChangedListener(this);
        mEditText.setOnEditorActionListener(null);
        mTextViews.clear();
        if (mSendCodeTimer != null) {
            mSendCodeTimer.cancel();
            mSendCodeTimer = null;
        }
    }

    /**
     * Implemented by the caller. The page closes on a correct code, or resets its input on a wrong
     * one, only when the PhoneCodeInvalidListener passed to onInputEnd is called.
     */
    public interface UserInputSmsCodeListener {

        /**
         * 验证码输入结束，请在这里做验证动作
         *
         * @param phoneNumber                  带验证的手机号码
         * @param code                         手机短信验证码
         * @param phoneCodeInvalidListener 验证码是否正确的回调
         */
        void onInputEnd(String phoneNumber, String code, PhoneCodeInvalidListener phoneCodeInvalidListener);

        /**
         * 用户取消授权
         */
        void onUserCancel();

        /**
         * 验证成功
         */
        void onVerifySuccess();

        /**
         * 重新发送验证码
         *
         * @param phoneNumber       手机号
         * @param phoneCodeListener 发送回调
         */
        void onResendCode(String phoneNumber, PhoneCodeListener phoneCodeListener);
    }
}
