/*
 * Adds SMS-code login on top of the shared phone-login flow. sendSmsCode requests a code either
 * through the black-tag model's subscription or through a blocking request on an AsyncTask, and
 * only the second path records a send time per phone number. gotoLogin opens an input frame seeded
 * with the remaining countdown for that number. When input ends, mIsVerifyCode lets one
 * verification run at a time. The black-tag path stores the returned tokens and closes the top
 * frame with RESULT_OK, while the other path passes the raw reply to showAuthWebView.
 */
package com.kwai.opensdk.phonelogin;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.opensdk.kwaigame.client.login.model.BlackTagLoginModel;
import com.kwai.opensdk.kwaigame.client.login.requests.bean.BlackTagSMSCodeLogin;
import com.kwai.opensdk.kwaigame.client.login.requests.bean.BlackTagSMSCodeResult;
import com.kwai.opensdk.manager.GameTokenManager;
import com.kwai.opensdk.phonelogin.phonecode.PhoneCodeInvalidListener;
import com.kwai.opensdk.phonelogin.phonecode.PhoneCodeListener;
import com.kwai.opensdk.view.PhoneSmsInputView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneCodeLoginManager extends BasePhoneLoginManager {
    private static final String TAG = "PhoneCodeLoginManager";

    /**
     * Used by the non-black-tag send path. Verification passes the same value as a literal.
     */
    public static final String DEFAULT_COUNTRY_CODE = "+86";

    /**
     * Keyed by the phone string exactly as passed in. It is written only in the main-thread
     * success runnable and read by gotoLogin for the countdown and by hasSendSmsCode.
     */
    private Map<String, Long> mLastSendSuccessCodeTimes = new HashMap<>();

    /**
     * Set when a verification starts and cleared when it ends, so repeated onInputEnd calls during
     * a request return early.
     */
    private boolean mIsVerifyCode;
    /**
     * Checked by the sendSmsCode callbacks so that no send listener runs after release. Nothing
     * sets it back to false, so a released instance stays silent.
     */
    private boolean mHasRelease;

    @Override
    public void init(Activity activity) {
        super.init(activity);
    }

    @Override
    public void release() {
        super.release();
        mHasRelease = true;
    }

    public void sendSmsCode(final String phoneNum, final PhoneCodeListener listener) {
        if (CommonConfig.getInstance().isBlackTag()) {

            BlackTagLoginModel.getInstance().requestBlackTagSMSCode(phoneNum)
                    .subscribe(new KwaiHttp.KwaiHttpSubscriber<BlackTagSMSCodeResult>() {
                        @Override
                        public void onResponse(BlackTagSMSCodeResult tokensResult) {
                            // Listener callbacks are skipped entirely once the instance is
                            // released or when listener is null.
                            if (!mHasRelease && listener != null) {
                                // This path never records a send time, so hasSendSmsCode stays
                                // false for these numbers and the countdown starts at 60.
                                if (tokensResult.isSuccess()) {
                                    listener.onSendSuccess();
                                } else {
                                    listener.onSendFailure(tokensResult.getResult(), tokensResult.getError_msg());
                                }
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            if (!mHasRelease && listener != null) {
                                listener.onSendFailure(-1, Log.getStackTraceString(e));
                            }
                        }
                    });

        } else {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // The release flag is checked only after this request returns, so a release
                    // made during the call still suppresses the callback.
                    String response = GameTokenManager.requestMobileCode(mActivity, DEFAULT_COUNTRY_CODE, phoneNum);

                    if (!mHasRelease && listener != null) {
                        if (TextUtils.isEmpty(response)) {
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onSendFailure(-10002, "");
                                }
                            });

                        } else {
                            try {
                                final JSONObject jsonObject = new JSONObject(response);
                                runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (jsonObject.optInt("result") == 1) {
                                            // Stored only on result 1. The countdown in gotoLogin
                                            // and hasSendSmsCode read this value.
                                            mLastSendSuccessCodeTimes.put(phoneNum, System.currentTimeMillis());
                                            listener.onSendSuccess();
                                        } else {
                                            listener.onSendFailure(jsonObject.optInt("result"), jsonObject.optString("error_msg"));
                                        }
                                    }
                                });
                            } catch (final Exception e) {
                                com.kwai.opensdk.allin.internal.log.Log.e(TAG, e.getMessage());
                                runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onSendFailure(0, e.getMessage() + "");
                                    }
                                });
                            }
                        }

                    }
                }
            });
        }
    }

    public void gotoLogin(final int requestCode, final String phoneNum, final String scope, final PhoneLoginListener listener) {
        super.gotoLogin(requestCode, listener);
        this.mRequestCode = requestCode;

        if (listener != null) {
            listener.onShowThirdView();
        }

        Bundle bundle = new Bundle();
        Long lastSendTime = mLastSendSuccessCodeTimes.get(phoneNum);
        if (lastSendTime == null) {
            bundle.putInt("extra_last_time", 60);
        } else {
            // Gives the seconds left in a 60-second window. A send 15500 ms ago gives 60 - 15 = 45
            // because integer division drops the fraction. A send made more than a minute ago
            // gives a negative value.
            int lastTime = 60 - (int) ((System.currentTimeMillis() - lastSendTime) / 1000);
            bundle.putInt("extra_last_time", lastTime);
        }
        bundle.putString("extra_phone_num", phoneNum);

        PhoneSmsInputView phoneSmsInputView = new PhoneSmsInputView(mActivity, bundle, new PhoneSmsInputView.UserInputSmsCodeListener() {
            @Override
            public void onUserCancel() {
                if (listener != null) {
                    listener.onHideThirdView();
                }
            }

            // Here listener is the input view's PhoneCodeInvalidListener, which shadows the login
            // listener passed to gotoLogin.
            @Override
            public void onInputEnd(final String phoneNum, final String input, final PhoneCodeInvalidListener listener) {
                // Only the first call goes ahead until the request's callback clears the flag.
                if (!mIsVerifyCode) {
                    mIsVerifyCode = true;
                } else {
                    return;
                }
                showLoadingView();

                if (CommonConfig.getInstance().isBlackTag()) {
                    BlackTagLoginModel.getInstance().requestSMSCodeLogin(phoneNum, input)
                            .subscribe(new KwaiHttp.KwaiHttpSubscriber<BlackTagSMSCodeLogin>() {
                                @Override
                                public void onResponse(BlackTagSMSCodeLogin smsCodeLogin) {
                                    dismissLoadingView();
                                    if (listener != null) {
                                        if (smsCodeLogin.isSuccess()) {
                                            String data = smsCodeLogin.getJson();
                                            if (!TextUtils.isEmpty(data)) {
                                                try {
                                                    JSONObject jsonObject = new JSONObject(data);
                                                    // Token keys are built from the passport SID. For
                                                    // example, SID x gives the keys x_st and x.at.
                                                    String serviceToken = jsonObject.optString(ConfigTask.getPassportSID() + "_st");
                                                    BlackTagLoginModel.getInstance().setServiceToken(serviceToken);

                                                    String oauth = jsonObject.optString(ConfigTask.getPassportSID() + ".at");
                                                    BlackTagLoginModel.getInstance().setOauthToken(oauth);

                                                    // The top frame gets request 1000, then RESULT_OK
                                                    // with the service token, then is closed. On this
                                                    // path the input listener's onSuccess is never
                                                    // called.
                                                    FrameView frameView = FrameViewContainer.getCurrent().getTopFrame();
                                                    if (frameView != null) {
                                                        Intent datas = new Intent();
                                                        datas.putExtra("SERVICE_TOKEN", serviceToken);
                                                        frameView.setRequest(1000);
                                                        frameView.setResult(Activity.RESULT_OK, datas);
                                                        frameView.finish();
                                                    }

                                                } catch (JSONException e) {
                                                    Flog.e(TAG, Log.getStackTraceString(e));
                                                }
                                            }
                                        } else {
                                            listener.onFailure();
                                        }
                                    }
                                    // Cleared after every response, success or not, so the user
                                    // can try again.
                                    mIsVerifyCode = false;
                                }

                                @Override
                                public void onFailure(Exception e) {
                                    dismissLoadingView();
                                    if (listener != null) {
                                        listener.onFailure();
                                    }
                                    mIsVerifyCode = false;
                                }
                            });
                } else {
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            // A blocking worker-thread call. dismissLoadingView can follow it
                            // directly here because it only posts.
                            String result = GameTokenManager.getTokenByMobileCode(mActivity, "+86", phoneNum, input);
                            dismissLoadingView();
                            if (TextUtils.isEmpty(result)) {
                                if (listener != null) {
                                    listener.onFailure();
                                }
                            } else {
                                try {
                                    JSONObject response = new JSONObject(result);
                                    // Both result 1 and 100110031 count as success for the input
                                    // view. showAuthWebView then uses the raw reply to choose
                                    // between the H5 page and the account picker.
                                    switch (response.optInt("result")) {
                                        case 1:
                                        case 100110031:
                                            showAuthWebView(requestCode, scope, result);
                                            if (listener != null) {
                                                listener.onSuccess();
                                            }
                                            break;
                                        default:
                                            if (listener != null) {
                                                listener.onFailure();
                                            }
                                    }
                                } catch (Exception e) {
                                    com.kwai.opensdk.allin.internal.log.Log.e(TAG, e.getMessage() + "");
                                    if (listener != null) {
                                        listener.onFailure();
                                    }
                                }
                            }
                            // Reset on every outcome of this path, including empty and unparsable
                            // replies.
                            mIsVerifyCode = false;
                        }
                    });
                }
            }

            @Override
            public void onResendCode(String phoneNum, PhoneCodeListener listener) {
                // Resending goes through sendSmsCode, so on the non-black-tag path a successful
                // resend refreshes the stored send time.
                sendSmsCode(phoneNum, listener);
            }

            @Override
            public void onVerifySuccess() {

            }
        });

        FrameViewContainer container = FrameViewContainer.getCurrent();
        if (container == null) {
            container = FrameViewContainer.newInstance(mActivity);
        }
        container.addFrame(phoneSmsInputView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public boolean hasSendSmsCode(String phone) {
        // True only within 60000 ms of the last recorded success: 59 s after a send gives true and
        // 61 s gives false. Numbers never sent, or sent through the black-tag path, give false.
        return mLastSendSuccessCodeTimes.get(phone) == null ? false : ((System.currentTimeMillis() - mLastSendSuccessCodeTimes.get(phone)) <= 60000);
    }


}
