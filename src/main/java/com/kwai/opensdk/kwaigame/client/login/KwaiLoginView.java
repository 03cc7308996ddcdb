/*
 * Shows a login panel offering several routes: the APP-type login started through executeRequest,
 * visitor login, phone number with an SMS code, operator quick phone login, and the QQ and WEIXIN
 * types. When the caller asks for one of the types listed in noNeedUI, the panel is made invisible
 * and that login starts straight from processParams. Results come back through onLoginResponse,
 * either from the requests or from onActivityResult once a phone flow returns with request code
 * 1000. Successful tokens are handed on by callLoginResultIfGameTokenNotExpire. finish unregisters
 * the handler, uploads the offered-types statistic once, and, when no login succeeded, reports a
 * user cancel to the client listeners. The flags that finish reads (mIsLoginSuccess, mIsErrorQuit,
 * mHasSwitchAccount) are set partly on worker threads and partly on the UI thread.
 */
package com.kwai.opensdk.kwaigame.client.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.config.ConfigTask;
import com.google.gson.Gson;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.internal.model.PWFreeType;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.internal.web.KwaiWebViewActivity;
import com.kwai.common.login.GameLoginResponse;
import com.kwai.common.login.GameToken;
import com.kwai.common.login.ILoginListener;
import com.kwai.common.login.KwaiTouristsUserInfo;
import com.kwai.common.login.tourist.KwaiTouristRequestModel;
import com.kwai.common.utils.PreferenceUtil;
import com.kwai.common.utils.SystemUtil;
import com.kwai.opensdk.BuzConfig;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.MultiGame;
import com.kwai.opensdk.allin.IKwaiAPI;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.allin.internal.utils.SoftKeyBoardUtils;
import com.kwai.opensdk.allin.login.ILoginHandler;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.data.KwaiTouristsHistoryBean;
import com.kwai.opensdk.kwaigame.client.login.kwailogin.GameKwaiLoginRequest;
import com.kwai.opensdk.kwaigame.client.login.kwailogin.GameTouritLoginRequest;
import com.kwai.opensdk.kwaigame.client.login.kwailogin.h5login.H5LoginResponse;
import com.kwai.opensdk.kwaigame.internal.common.util.DensityUtil;
import com.kwai.common.internal.view.LoadingView;
import com.kwai.opensdk.kwaigame.internal.common.view.TipDialog;
import com.kwai.opensdk.manager.GameTokenManager;
import com.kwai.opensdk.phonelogin.PhoneCodeLoginManager;
import com.kwai.opensdk.phonelogin.PhoneLoginListener;
import com.kwai.opensdk.phonelogin.PhonePWFreeLoginManager;
import com.kwai.opensdk.phonelogin.phonecode.PhoneCodeListener;
import com.kwai.opensdk.phonelogin.pwfree.base.GetPhoneListener;
import com.kwai.opensdk.platform.ILoginResponse;
import com.kwai.opensdk.platform.PlatformManager;
import com.kwai.opensdk.platform.ThirdLoginRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Login FrameView that also acts as the SDK's login handler, so request results arrive in
 * onLoginResponse, and as the TextWatcher of the phone input, so afterTextChanged gates the next
 * button.
 */
public class KwaiLoginView extends FrameView implements ILoginHandler, TextWatcher {
    /**
     * Bundle key for the request code; processParams reads it with a default of 0, which matches
     * neither request code below.
     */
    public static final String EXTRA_CODE = "EXTRA_CODE";
    public static final String EXTRA_CODE_LOGIN_V2_TYPE = "EXTRA_CODE_LOGIN_V2_TYPE";
    /**
     * Bundle key for whether visitor login is offered; when absent,
     * KwaiAPIFactory.isTouristAllow() supplies the value.
     */
    public static final String IS_TOURIST_ALLOW = "IS_TOURIST_ALLOW";
    private static final String TAG = "KwaiLoginView";
    private static final int BOTTOM_LOGIN_TYPE_NORAML_MARGIN = 87;
    private static final int BOTTOM_LOGIN_TYPE_MINI_MARGIN = 64;
    /**
     * Switch-account mode: the close button, the back key and finish use mHasSwitchAccount to
     * choose between RESULT_OK and RESULT_CANCELED, and successful responses carry their data back
     * in a result intent.
     */
    public final static int REQUEST_CODE_SWITCH_ACCOUNT = 3001;
    /**
     * New-authority mode: processParams turns visitor login off, and a successful response marks
     * its token as logged in by refresh token before it is forwarded.
     */
    public final static int REQUEST_CODE_REQUEST_NEW_AUTHORITY = 3002;

    /**
     * Root of the inflated layout; every findViewById and every visibility or alpha change of the
     * whole panel goes through it.
     */
    private final View mView;
    private IKwaiAPI mKwaiApi;
    private ImageView mCloseBtn;
    private ViewGroup mCtccInfoLayout;
    private TextView mPhoneQuickLoginTv;
    private LinearLayout mMiniPhoneQuickLoginArea;
    private LinearLayout mPhoneNumArea;
    private EditText mPhoneNumInputEdt;
    private TextView mPhoneNumNextTv;
    private LinearLayout mKwaiLoginArea;
    private TextView mKwaiLoginTv;
    private TextView mUserProtoTipTv;
    private LinearLayout mBottomArea;
    private ImageView mTouristIv;
    private ImageView mQQIv;
    private ImageView mWXIv;
    private ImageView mPhoneIv;
    private ImageView mKwaiIv;
    private LinearLayout mTouristArea;
    private LinearLayout mPhoneNumBottomArea;
    private TextView mPhoneNumBottomTv;
    private LinearLayout mKwaiBottomArea;
    private TextView mKwaiBottomTv;
    private TextView mTouristTv;
    private TextView mPhoneNumTv;
    /**
     * Set when a login error has already been sent to the listeners through callError, so finish
     * does not also report a user cancel.
     */
    private boolean mIsErrorQuit = false;
    /**
     * Set on any successful login path; finish skips the cancel report and the manager release
     * when it is true.
     */
    private boolean mIsLoginSuccess = false;

    /**
     * Guard shared by every view that calls isRepeatClick, so a click on any one of them blocks
     * the others for the same 500 ms.
     */
    private boolean clicking = false;

    /**
     * Whether the visitor entry is shown and counted in the statistic; forced to false for
     * new-authority and H5 modes.
     */
    private boolean mTouristAllow;
    /**
     * Ordinal of a KwaiLoginType taken from the bundle, or -1 when the caller requested none,
     * which is the only value under which updateLoginModel offers the full set of entries.
     */
    private int mLoginType = -1;

    /**
     * Set once a switch-account flow has logged the old account off or completed a new login;
     * decides between RESULT_OK and RESULT_CANCELED on close.
     */
    private boolean mHasSwitchAccount;
    /**
     * Makes onPhoneNumberLoginMode fetch the device number and restore the last typed number only
     * on its first call.
     */
    private boolean mFirstSelectPhoneNum = true;
    private ImageView mLogoIV;
    /**
     * Operator found by the number fetch; it selects the quick-login tip text and policy link, and
     * it is only assigned in the getPhoneNum success callback.
     */
    private PWFreeType mPWFreeType = null;

    /**
     * When true, isInstallKwaiApp reports false, which removes the APP entry and makes the phone
     * routes the starting mode.
     */
    private boolean mockKwaiAppNoInstall = false;

    private PhonePWFreeLoginManager mPhonePWFreeManager = new PhonePWFreeLoginManager();
    private PhoneCodeLoginManager mPhoneCodeLoginManager = new PhoneCodeLoginManager();
    private LoadingView mLoadingView;
    /**
     * String codes of the login types offered, gathered for the one-time popup-show statistic and
     * cleared once it is sent.
     */
    private List<String> mSupportLoginType = new ArrayList<>();
    /**
     * Ensures uploadShowStatics sends its event at most once per view.
     */
    private boolean mHasUploadStatics = false;

    /**
     * The layout must be inflated before processParams, because processParams looks up tourist_iv
     * in mView and may start a login at once. initView then either returns early (no-UI modes) or
     * wires every widget.
     */
    public KwaiLoginView(Activity activity, Bundle params) {
        super(activity, params);
        mView = LayoutInflater.from(activity).inflate(ResourceManager.findLayoutByName(getActivity(), "view_kwai_login"), null);
        processParams(params);
        mPhonePWFreeManager.init(activity);
        mPhoneCodeLoginManager.init(activity);
        KwaiAPIFactory.setLoginHandler(this);
        initView();
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void processParams(Bundle params) {
        // A new API instance is made each time; isInstallKwaiApp later uses it to check support.
        mKwaiApi = KwaiAPIFactory.createKwaiAPI();
        mRequestCode = params.getInt(EXTRA_CODE, 0);
        mTouristAllow = params.getBoolean(IS_TOURIST_ALLOW, KwaiAPIFactory.isTouristAllow());
        // New-authority requests never offer visitor login, whatever the bundle says.
        if (mRequestCode == REQUEST_CODE_REQUEST_NEW_AUTHORITY) {
            mTouristAllow = false;
        }
        mLoginType = params.getInt(EXTRA_CODE_LOGIN_V2_TYPE, -1);

        mTouristIv = mView.findViewById(ResourceManager.findIdByName(getActivity(), "tourist_iv"));
        // Keeps the visitor icon invisible in no-UI modes, since initView returns before it
        // reaches that icon again.
        mTouristIv.setAlpha(noNeedUI() ? 0.0f : 1.0f);
        if (noNeedUI()) {
            // Each no-UI type hides the whole panel and starts its login at once; the panel stays
            // attached only to receive the result.
            if (mLoginType == KwaiLoginType.APP.ordinal()) {
                getView().setAlpha(0f);
                GameKwaiLoginRequest request = new GameKwaiLoginRequest(CommonConfig.getInstance().getLoginScope(), CommonConfig.STATE, CommonConfig.TYPE, KwaiLoginType.APP);
                executeRequest(request);
            } else if (mLoginType == KwaiLoginType.VISITOR.ordinal()) {
                getView().setAlpha(0f);
                // Only the VISITOR path shows the loading view here; STAND_ALONE starts the same
                // kind of request without it.
                showDialog(ResourceManager.getString(getActivity(), "kwai_opensdk_logining"));
                executeTouriteLoginReqeuest(new GameTouritLoginRequest(KwaiLoginType.VISITOR));
            } else if (mLoginType == KwaiLoginType.STAND_ALONE.ordinal()) {
                getView().setAlpha(0f);
                executeTouriteLoginReqeuest(new GameTouritLoginRequest(KwaiLoginType.STAND_ALONE));
            } else if (mLoginType == KwaiLoginType.QQ.ordinal()) {
                getView().setAlpha(0f);
                executeThirdLoginReqeuest(KwaiLoginType.QQ);
            } else if (mLoginType == KwaiLoginType.WEIXIN.ordinal()) {
                getView().setAlpha(0f);
                executeThirdLoginReqeuest(KwaiLoginType.WEIXIN);
            }
        } else {
            // H5 keeps the panel but hides the APP route and visitor login. The starting mode then
            // becomes phone login, and that request's result returns through onActivityResult with
            // code 1000.
            if (mLoginType == KwaiLoginType.H5.ordinal()) {
                mTouristAllow = false;
                mockKwaiAppNoInstall = true;
            }
        }
    }

    /**
     * True exactly for the five types that processParams starts without showing any widgets;
     * initView returns early for the same set.
     */
    public boolean noNeedUI() {
        return mLoginType == KwaiLoginType.APP.ordinal() ||
                mLoginType == KwaiLoginType.WEIXIN.ordinal() ||
                mLoginType == KwaiLoginType.QQ.ordinal() ||
                mLoginType == KwaiLoginType.STAND_ALONE.ordinal() ||
                mLoginType == KwaiLoginType.VISITOR.ordinal();
    }

    public boolean isAppLoginType() {
        return mLoginType == KwaiLoginType.APP.ordinal();
    }

    /**
     * Runs only for UI modes. In no-UI modes every widget field except mTouristIv stays null, so
     * the methods that touch widgets must not be reached there.
     */
    private void initView() {
        if (noNeedUI()) {
            return;
        }
        mCloseBtn = mView.findViewById(ResourceManager.findIdByName(getActivity(), "close_btn"));

        mMiniPhoneQuickLoginArea = mView.findViewById(ResourceManager.findIdByName(getActivity(), "phone_quick_login_area"));

        mCtccInfoLayout = mView.findViewById(ResourceManager.findIdByName(getActivity(), "ll_ctcc_info"));
        mPhoneNumTv = mView.findViewById(ResourceManager.findIdByName(getActivity(), "phone_num"));
        mPhoneQuickLoginTv = mView.findViewById(ResourceManager.findIdByName(getActivity(), "phone_quick_login_btn"));

        mPhoneNumArea = mView.findViewById(ResourceManager.findIdByName(getActivity(), "phone_area"));
        mPhoneNumInputEdt = mView.findViewById(ResourceManager.findIdByName(getActivity(), "phone_num_input_edt"));
        mPhoneNumNextTv = mView.findViewById(ResourceManager.findIdByName(getActivity(), "phone_num_next_btn"));

        mKwaiLoginArea = mView.findViewById(ResourceManager.findIdByName(getActivity(), "kwai_login_area"));
        mKwaiLoginTv = mView.findViewById(ResourceManager.findIdByName(getActivity(), "kwai_login_btn"));
        mUserProtoTipTv = mView.findViewById(ResourceManager.findIdByName(getActivity(), "kwai_user_proto_tip"));

        mBottomArea = mView.findViewById(ResourceManager.findIdByName(getActivity(), "bottom_area"));
        mLoginTypeArea = mView.findViewById(ResourceManager.findIdByName(getActivity(), "login_type_area"));
        mTouristIv = mView.findViewById(ResourceManager.findIdByName(getActivity(), "tourist_iv"));
        mPhoneIv = mView.findViewById(ResourceManager.findIdByName(getActivity(), "phone_iv"));
        mKwaiIv = mView.findViewById(ResourceManager.findIdByName(getActivity(), "kwai_iv"));
        mQQIv = mView.findViewById(ResourceManager.findIdByName(getActivity(), "qq_iv"));
        mWXIv = mView.findViewById(ResourceManager.findIdByName(getActivity(), "wx_iv"));
        mTouristArea = mView.findViewById(ResourceManager.findIdByName(getActivity(), "tourist_area"));
        mTouristTv = mView.findViewById(ResourceManager.findIdByName(getActivity(), "tourist_tv"));
        mPhoneNumBottomArea = mView.findViewById(ResourceManager.findIdByName(getActivity(), "phone_num_bottom_area"));
        mPhoneNumBottomTv = mView.findViewById(ResourceManager.findIdByName(getActivity(), "phone_num_bottom_tv"));
        mKwaiBottomArea = mView.findViewById(ResourceManager.findIdByName(getActivity(), "kwai_bottom_area"));
        mKwaiBottomTv = mView.findViewById(ResourceManager.findIdByName(getActivity(), "kwai_bottom_tv"));

        mLogoIV = mView.findViewById(ResourceManager.findIdByName(getActivity(), "logo_iv"));


        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the two special request codes set a result. Any other code closes without
                // one, and finish then reports a user cancel.
                if (mRequestCode == REQUEST_CODE_SWITCH_ACCOUNT) {
                    if (mHasSwitchAccount) {
                        setResult(RESULT_OK, null);
                    } else {
                        setResult(RESULT_CANCELED);
                    }
                } else if (mRequestCode == REQUEST_CODE_REQUEST_NEW_AUTHORITY) {
                    setResult(RESULT_CANCELED);
                }
                Statics.logLoginShowOrClick("allin_sdk_login_popup_cancel_click", new HashMap<String, String>());
                finish();
            }
        });

        // Shared by the visitor icon and its text; the tags "1" and "2" become the "position"
        // value of the click statistic.
        View.OnClickListener mTouristLoginListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<String, String>();
                if (v.getTag() != null) {
                    map.put("position", v.getTag().toString());
                }
                Statics.logLoginShowOrClick("allin_sdk_guest_login_click", map);

                showDialog(ResourceManager.getString(getActivity(), "kwai_opensdk_logining"));
                // A null type leaves the choice of visitor kind to GameTouritLoginRequest.
                executeTouriteLoginReqeuest(new GameTouritLoginRequest(null));

            }
        };
        mTouristIv.setTag("1");
        mTouristTv.setTag("2");
        mTouristIv.setOnClickListener(mTouristLoginListener);
        mTouristTv.setOnClickListener(mTouristLoginListener);

        // Shared by three views whose tags "1", "2" and "3" are logged as the position.
        // isRepeatClick drops a second tap within 500 ms, so no second request is started.
        View.OnClickListener mKwaiLoginListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRepeatClick(v)) {
                    return;
                }
                HashMap<String, String> map = new HashMap<String, String>();
                if (v.getTag() != null) {
                    map.put("position", "" + v.getTag());
                }
                Statics.logLoginShowOrClick("allin_sdk_kwai_quick_login_click", map);
                GameKwaiLoginRequest request = new GameKwaiLoginRequest(CommonConfig.getInstance().getLoginScope(), CommonConfig.STATE, CommonConfig.TYPE, KwaiLoginType.APP);
                executeRequest(request);
            }
        };
        View.OnClickListener thirdClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the KwaiLoginType set below; it is set only on icons whose type is
                // supported, and only those get this listener.
                KwaiLoginType type = (KwaiLoginType) v.getTag();
                HashMap<String, String> map = new HashMap<String, String>();
                String action = "";
                if (type == KwaiLoginType.QQ) {
                    action = "allin_sdk_QQ_login_click";
                } else if (type == KwaiLoginType.WEIXIN) {
                    action = "allin_sdk_wechat_login_click";
                }
                Statics.logLoginShowOrClick(action, map);

                executeThirdLoginReqeuest(type);
            }
        };
        // An unsupported third-party icon gets neither a listener nor a tag, so thirdClick never
        // sees it.
        if (isSupportThird(KwaiLoginType.QQ)) {
            mQQIv.setOnClickListener(thirdClick);
            mQQIv.setTag(KwaiLoginType.QQ);
            mQQIv.setVisibility(View.VISIBLE);
            com.kwai.opensdk.allin.internal.log.Log.d("third", "qq support");
        } else {
            com.kwai.opensdk.allin.internal.log.Log.d("third", "qq is not support");
            mQQIv.setVisibility(View.GONE);
        }
        if (isSupportThird(KwaiLoginType.WEIXIN)) {
            mWXIv.setOnClickListener(thirdClick);
            mWXIv.setTag(KwaiLoginType.WEIXIN);
            mWXIv.setVisibility(View.VISIBLE);
            com.kwai.opensdk.allin.internal.log.Log.d("third", "wx support");
        } else {
            com.kwai.opensdk.allin.internal.log.Log.d("third", "wx is not support");
            mWXIv.setVisibility(View.GONE);
        }

        mKwaiLoginTv.setTag("1");
        mKwaiIv.setTag("2");
        mKwaiBottomTv.setTag("3");
        mKwaiLoginTv.setOnClickListener(mKwaiLoginListener);
        mKwaiIv.setOnClickListener(mKwaiLoginListener);
        mKwaiBottomTv.setOnClickListener(mKwaiLoginListener);
        // afterTextChanged then enables the next button only while the input holds text.
        mPhoneNumInputEdt.addTextChangedListener(this);


        // The next step goes straight to code login if an SMS was already sent to this number;
        // otherwise it sends one first. Both routes use request code 1000, which onActivityResult
        // matches to finish the login.
        mPhoneNumNextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyBoard();
                final String phoneNum = mPhoneNumInputEdt.getText().toString();

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("sendHistory", mPhoneCodeLoginManager.hasSendSmsCode(phoneNum) ? "1" : "0");
                Statics.logLoginShowOrClick("allin_sdk_mobile_number_login_next_step_click", map);

                // Saved before sending, so a later first visit to phone-number mode refills the
                // input with this number.
                PreferenceUtil.saveLastInputPhoneNum(getActivity(), "kwai", phoneNum);
                final String scope = BuzConfig.getLoginScope();
                if (mPhoneCodeLoginManager.hasSendSmsCode(phoneNum)) {
                    mPhoneCodeLoginManager.gotoLogin(1000, phoneNum, scope, new PhoneLoginListener() {
                        // While the phone login screen is up, this panel is hidden rather than
                        // finished, so it can still receive the activity result.
                        @Override
                        public void onShowThirdView() {
                            getView().setVisibility(View.GONE);
                        }

                        @Override
                        public void onHideThirdView() {
                            getView().setVisibility(View.VISIBLE);
                        }

                    });
                } else {
                    mPhoneCodeLoginManager.sendSmsCode(phoneNum, new PhoneCodeListener() {
                        @Override
                        public void onSendSuccess() {

                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("result", "1");
                            Statics.logLoginShowOrClick("allin_sdk_mobile_number_send_code_result", map);
                            mPhoneCodeLoginManager.gotoLogin(1000, phoneNum, scope, new PhoneLoginListener() {
                                @Override
                                public void onShowThirdView() {
                                    getView().setVisibility(View.GONE);
                                }

                                @Override
                                public void onHideThirdView() {
                                    getView().setVisibility(View.VISIBLE);
                                }

                            });

                        }

                        @Override
                        public void onSendFailure(int code, String errorMsg) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("result", "" + code);
                            map.put("errorMsg", errorMsg);
                            Statics.logLoginShowOrClick("allin_sdk_mobile_number_send_code_result", map);

                            // An empty server message falls back to the generic send-error string.
                            if (TextUtils.isEmpty(errorMsg)) {
                                ToastManager.showToast(getActivity(), ResourceManager.getString(getActivity(), "kwai_opensdk_kwai_sms_send_error"));
                            } else {
                                ToastManager.showToast(getActivity(), errorMsg);
                            }

                        }
                    });
                }

            }
        });

        // The icon and the bottom text log positions "1" and "2" and both switch to phone-number
        // mode.
        mPhoneIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("position", "1");
                Statics.logLoginShowOrClick("allin_sdk_mobile_number_login_click", map);
                updateLoginArea(UserSelectLoginMode.PHONE_NUM_LOGIN);
            }
        });

        mPhoneNumBottomTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("position", "2");
                Statics.logLoginShowOrClick("allin_sdk_mobile_number_login_click", map);
                updateLoginArea(UserSelectLoginMode.PHONE_NUM_LOGIN);
            }
        });

        mPhoneQuickLoginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<String, String>();
                // The operator is known only after a successful number fetch, so the statistic may
                // lack it.
                if (mPWFreeType != null) {
                    map.put("operator", String.valueOf(mPWFreeType.getValue()));
                }
                Statics.logLoginShowOrClick("allin_sdk_mobile_number_quick_login_click", map);

                String scope = BuzConfig.getLoginScope();
                // Uses request code 1000 like the SMS route, so onActivityResult handles both
                // phone flows with the same branch.
                mPhonePWFreeManager.gotoLogin(1000, scope, new PhoneLoginListener() {
                    @Override
                    public void onShowThirdView() {
                        getView().setVisibility(View.GONE);
                    }

                    @Override
                    public void onHideThirdView() {
                        getView().setVisibility(View.VISIBLE);
                    }

                });
            }
        });
        // A null mode picks the starting mode and also fills mSupportLoginType for the popup
        // statistic.
        updateLoginArea(null);

        Statics.logLoginShowOrClick("allin_sdk_login_view_show_v2", new HashMap<String, String>());

    }

    private void gotoShowPolicy() {
        openWebView(ResourceManager.getString(getActivity(), "kwai_opensdk_user_proto"), "https://gamepolicy.example/game/gmpolicy");

    }

    /**
     * Does nothing when no operator has been detected or the type is none of the three handled
     * ones; the title resource is a format string that takes the operator name.
     */
    private void gotoShowOperatorPolicy() {
        String title = ResourceManager.getString(getActivity(), "kwai_phone_protocol_title");
        if (mPWFreeType != null) {
            switch (mPWFreeType) {
                case CMCC:
                    openWebView(String.format(title, ResourceManager.getString(getActivity(), "kwai_opensdk_cmcc")), "https://wap.cmpassport.com/resources/html/contract.html");
                    break;
                case CUCC:
                    openWebView(String.format(title, ResourceManager.getString(getActivity(), "kwai_opensdk_cucc")), "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true");
                    break;
                case CTCC:
                    openWebView(String.format(title, ResourceManager.getString(getActivity(), "kwai_opensdk_ctcc")), "https://e.189.cn/sdk/agreement/detail.do?hidetop=true");
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * KwaiWebViewActivity reads the title, URL and show-title flag from these extras.
     */
    private void openWebView(String title, String url) {

        Intent intent = new Intent(getActivity(), KwaiWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("extra_title", title);
        bundle.putString("extra_url", url);
        bundle.putBoolean("extra_need_show_title", true);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    /**
     * The tip resource must contain a 《 and a 》. The span covers the last pair inclusive: with 《
     * at index 10 and 》 at 15, both spans cover 10 to 16. An index of -1 would make setSpan throw.
     */
    private void onKwaiAppLoginMode() {
        String value = ResourceManager.getString(getActivity(), "kwai_opensdk_phone_num_tip");
        SpannableString spannableString = new SpannableString(value);
        int start = value.lastIndexOf("《");
        int end = value.lastIndexOf("》");
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                gotoShowPolicy();
            }

            // Left empty so the default link styling is not applied; the color comes only from the
            // ForegroundColorSpan, and the text is not underlined.
            @Override
            public void updateDrawState(TextPaint ds) {

            }
        }, start, end + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5000")
        ), start, end + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);


        mUserProtoTipTv.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        mUserProtoTipTv.setMovementMethod(LinkMovementMethod.getInstance());


        // updateLoginModel first resets every area, so the APP area must be made visible after it.
        updateLoginModel(UserSelectLoginMode.KWAI_LOGIN);
        mKwaiLoginArea.setVisibility(View.VISIBLE);

        hideKeyBoard();
    }

    /**
     * Returns the number of visible icons in the login-type row and hides the row when that number
     * is zero, so an empty row takes no space.
     */
    private int updateBottomLoginType(int margin) {
        int count = mLoginTypeArea.getChildCount();
        int totalM = mLoginTypeArea.getMeasuredWidth();
        if (totalM == 0) {
            totalM = DensityUtil.dip2px(getActivity(), 327f);
        }
        List<View> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            View child = mLoginTypeArea.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                int m = child.getMeasuredWidth();
                if (m == 0) {
                    m = DensityUtil.dip2px(getActivity(), 40f);
                }
                totalM -= m;
                list.add(child);
            }
        }
        mLoginTypeArea.setVisibility(list.size() == 0 ? View.GONE : View.VISIBLE);
        return list.size();
    }

    /**
     * The operator name is formatted into the tip. Only CTCC also shows the extra info layout,
     * which is reset to GONE first so it does not stay visible after another operator.
     */
    private void onPhoneQuickLoginMode() {

        mCtccInfoLayout.setVisibility(View.GONE);
        String value = ResourceManager.getString(getActivity(), "kwai_opensdk_phone_quick_login_tip");
        if (mPWFreeType != null) {
            switch (mPWFreeType) {
                case CMCC:
                    value = String.format(value, ResourceManager.getString(getActivity(), "kwai_opensdk_cmcc"));
                    break;
                case CUCC:
                    value = String.format(value, ResourceManager.getString(getActivity(), "kwai_opensdk_cucc"));
                    break;
                case CTCC:
                    value = String.format(value, ResourceManager.getString(getActivity(), "kwai_opensdk_ctcc"));
                    mCtccInfoLayout.setVisibility(View.VISIBLE);

                    break;
                default:
                    break;
            }
        }

        SpannableString spannableString = new SpannableString(value);
        // The first 《…》 pair links to the app policy and the last pair to the operator policy.
        // With only one pair in the text, both spans cover the same range.
        int start = value.indexOf("《");
        int end = value.indexOf("》");
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                gotoShowPolicy();
            }

            @Override
            public void updateDrawState(TextPaint ds) {

            }
        }, start, end + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5000")
        ), start, end + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        int start2 = value.lastIndexOf("《");
        int end2 = value.lastIndexOf("》");
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                gotoShowOperatorPolicy();
            }

            @Override
            public void updateDrawState(TextPaint ds) {

            }
        }, start2, end2 + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5000")
        ), start2, end2 + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);


        mUserProtoTipTv.setText(spannableString);
        mUserProtoTipTv.setMovementMethod(LinkMovementMethod.getInstance());

        // Passes null, so no entry is hidden as the current one; the phone icon stays visible in
        // this mode.
        updateLoginModel(null);
        mMiniPhoneQuickLoginArea.setVisibility(View.VISIBLE);

        hideKeyBoard();
    }

    private boolean isSupportThird(KwaiLoginType type) {
        return PlatformManager.getInstance().isSupport(type, KwaiAPIFactory.getContext());
    }

    /**
     * On the first call, and only when a SIM operator is detected, the device number is fetched in
     * the background. On success the panel switches to quick-login mode.
     */
    private void onPhoneNumberLoginMode() {
        PWFreeType pwFreeType = SystemUtil.getChineseOperator(getActivity());


        if (mFirstSelectPhoneNum && pwFreeType != null) {
            mPhonePWFreeManager.getPhoneNum(new GetPhoneListener() {
                @Override
                public void onSuccess(final PWFreeType type, final String phone) {
                    // The result may arrive off the UI thread, so the widget updates are posted.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPWFreeType = type;
                            updateLoginArea(UserSelectLoginMode.QUICK_LOGIN);
                            mPhoneNumTv.setText(phone);

                            // Adds the quick-login code late and then tries the upload. It reaches
                            // the statistic only if the one-time event has not been sent yet, as
                            // in the starting flow, where nothing uploads before this result.
                            mSupportLoginType.add("7");
                            uploadShowStatics();

                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("result", "" + 1);
                            if (type != null) {
                                map.put("operator", type.getValue() + "");
                            }
                            Statics.logLoginShowOrClick("allin_sdk_mobile_quick_login_get_number_result", map);
                        }
                    });

                }

                @Override
                public void onError(PWFreeType type, int from, int code, String msg) {
                    Log.e(TAG, " getPhoneNum error type:" + type + " code:" + code + " msg:" + msg);
                    // The show statistic is sent on failure too, so it is not held until finish.
                    uploadShowStatics();

                    //from 0获取手机号错误，1获取运营商错误
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("result", "" + code);
                    map.put("errorMsg", msg);
                    if (type != null) {
                        map.put("operator", type.getValue() + "");
                    }
                    if (from == 0) {
                        Statics.logLoginShowOrClick("allin_sdk_mobile_quick_login_get_number_result", map);
                    } else if (from == 1) {
                        Statics.logLoginShowOrClick("allin_sdk_mobile_quick_login_operator_result", map);
                    }

                }

            });
            // Restoring the saved number triggers afterTextChanged, which enables the next button.
            String text = PreferenceUtil.getLastInputPhoneNum(getActivity(), "kwai");
            if (!TextUtils.isEmpty(text)) {
                mPhoneNumInputEdt.setText(text);
                mPhoneNumInputEdt.setSelection(text.length());
            }

        }
        // Cleared on every call, so later visits neither fetch the number nor overwrite what the
        // user typed.
        mFirstSelectPhoneNum = false;

        String value = ResourceManager.getString(getActivity(), "kwai_opensdk_phone_num_tip");
        SpannableString spannableString = new SpannableString(value);
        int start = value.lastIndexOf("《");
        int end = value.lastIndexOf("》");
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                gotoShowPolicy();
            }

            @Override
            public void updateDrawState(TextPaint ds
            ) {

            }
        }, start, end + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5000")
        ), start, end + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);


        mUserProtoTipTv.setText(spannableString);
        mUserProtoTipTv.setMovementMethod(LinkMovementMethod.getInstance());
        // Applies the same enable rule as afterTextChanged, since this mode can be entered with
        // text already in the field.
        if (mPhoneNumInputEdt.getText().length() > 0) {
            mPhoneNumNextTv.setClickable(true);
            mPhoneNumNextTv.setEnabled(true);

        } else {
            mPhoneNumNextTv.setClickable(false);
            mPhoneNumNextTv.setEnabled(false);
        }

        updateLoginModel(UserSelectLoginMode.PHONE_NUM_LOGIN);
        mPhoneNumArea.setVisibility(View.VISIBLE);
        Statics.logLoginShowOrClick("allin_sdk_login_phone_number_input_show", new HashMap<String, String>());
        // Delayed by 200 ms; a hideKeyBoard call in between cancels it.
        showKeyBoard();
    }

    private LinearLayout mLoginTypeArea;

    /**
     * Resets every entry to a baseline, then shows the routes available when mLoginType is -1,
     * counting them in modelCanUse. Example: APP and visitor available, no QQ or WEIXIN, gives 2,
     * so the bottom text entries hide and the icon row stays. APP alone gives 1 with canHideSelf
     * true, so the row hides and the text entries remain.
     */
    private void updateLoginModel(UserSelectLoginMode model) {
        mQQIv.setVisibility(View.GONE);
        mWXIv.setVisibility(View.GONE);
        mKwaiIv.setVisibility(View.GONE);
        mTouristIv.setVisibility(View.GONE);
        mPhoneIv.setVisibility(View.VISIBLE);

        mPhoneNumArea.setVisibility(View.GONE);
        mKwaiLoginArea.setVisibility(View.GONE);
        mMiniPhoneQuickLoginArea.setVisibility(View.GONE);
        mBottomArea.setVisibility(View.VISIBLE);
        mLoginTypeArea.setVisibility(View.VISIBLE);
        mPhoneNumBottomArea.setVisibility(View.VISIBLE);

        int modelCanUse = 0;
        // Set false when a QQ or WEIXIN icon is shown, because those routes have no bottom text
        // entry and the row must stay.
        boolean canHideSelf = true;
        mLogoIV.setVisibility(CommonConfig.getInstance().isBlackTag() ? View.GONE : View.VISIBLE);

        if (mLoginType == -1) {
            if (isInstallKwaiApp()) {
                modelCanUse++;
                mKwaiIv.setVisibility(CommonConfig.getInstance().isShowKwaiQuickLogin() ? View.VISIBLE : View.GONE);
                mKwaiBottomArea.setVisibility(View.VISIBLE);
                mLoginTypeArea.setVisibility(View.VISIBLE);
            }
            if (isSupportThird(KwaiLoginType.QQ)) {
                modelCanUse++;
                canHideSelf = false;
                mQQIv.setVisibility(View.VISIBLE);
                mLoginTypeArea.setVisibility(View.VISIBLE);
            }
            if (isSupportThird(KwaiLoginType.WEIXIN)) {
                modelCanUse++;
                canHideSelf = false;
                mWXIv.setVisibility(View.VISIBLE);
                mLoginTypeArea.setVisibility(View.VISIBLE);
            }
            if (mTouristAllow) {
                modelCanUse++;
                mTouristIv.setVisibility(View.VISIBLE);
                mTouristArea.setVisibility(View.VISIBLE);
                mLoginTypeArea.setVisibility(View.VISIBLE);
            }
        } else {
            mPhoneIv.setVisibility(View.GONE);
        }
        if (modelCanUse > 1) {
            mPhoneNumBottomArea.setVisibility(View.GONE);
            mKwaiBottomArea.setVisibility(View.GONE);
            mTouristArea.setVisibility(View.GONE);
        } else if (canHideSelf) {
            mLoginTypeArea.setVisibility(View.GONE);
        }


        // Hides the entry for the mode currently on screen, so it is not offered twice;
        // QUICK_LOGIN hides the phone entries just like PHONE_NUM_LOGIN.
        if (model == UserSelectLoginMode.KWAI_LOGIN) {
            mKwaiIv.setVisibility(View.GONE);
            mKwaiBottomArea.setVisibility(View.GONE);
        } else if (model == UserSelectLoginMode.PHONE_NUM_LOGIN) {
            mPhoneIv.setVisibility(View.GONE);
            mPhoneNumBottomArea.setVisibility(View.GONE);
        } else if (model == UserSelectLoginMode.QUICK_LOGIN) {
            mPhoneIv.setVisibility(View.GONE);
            mPhoneNumBottomArea.setVisibility(View.GONE);
        }


        // May hide the icon row if the hiding above left no visible icon; it must run before the
        // check below.
        updateBottomLoginType(BOTTOM_LOGIN_TYPE_MINI_MARGIN);
        // The bottom area stays visible only if at least one of its four parts is visible.
        if (mPhoneNumBottomArea.getVisibility() == View.VISIBLE || mKwaiBottomArea.getVisibility() == View.VISIBLE
                || mLoginTypeArea.getVisibility() == View.VISIBLE || mTouristArea.getVisibility() == View.VISIBLE) {
            mBottomArea.setVisibility(View.VISIBLE);
        } else {
            mBottomArea.setVisibility(View.GONE);
        }
    }

    /**
     * A single Runnable instance, so hideKeyBoard can remove a pending show by reference.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            SoftKeyBoardUtils.showSoftKeyBoard(getActivity(), mPhoneNumInputEdt);
        }
    };

    private void showKeyBoard() {
        getView().postDelayed(mRunnable, 200);
    }

    /**
     * Cancels a pending delayed show first; otherwise the keyboard could pop up after it was
     * hidden.
     */
    private void hideKeyBoard() {
        getView().removeCallbacks(mRunnable);
        SoftKeyBoardUtils.hideSoftKeyBoard(getActivity(), mPhoneNumInputEdt);
    }


    /**
     * A null mode means the first layout. mPWFreeType is assigned only in the number-fetch
     * callback, so it is still null here and the choice is between APP mode (app usable and not
     * black-tagged) and phone-number mode.
     */
    private void updateLoginArea(UserSelectLoginMode mode) {


        if (mode == null) {

            // collect the codes of the login types offered, for statistics
            if (isInstallKwaiApp()) {
                mSupportLoginType.add("1");
            }
            if (mTouristAllow) {
                mSupportLoginType.add("2");
            }
            mSupportLoginType.add("3");
            if (mPWFreeType != null) {
                mSupportLoginType.add("7");
            }
            if (isSupportThird(KwaiLoginType.QQ)) {
                mSupportLoginType.add("6");
            }

            if (isSupportThird(KwaiLoginType.WEIXIN)) {
                mSupportLoginType.add("5");
            }


            if (isInstallKwaiApp() && !CommonConfig.getInstance().isBlackTag()) {
                onKwaiAppLoginMode();
            } else {
                if (mPWFreeType != null) {
                    onPhoneQuickLoginMode();
                } else {
                    onPhoneNumberLoginMode();
                }
            }
        } else if (mode == UserSelectLoginMode.KWAI_LOGIN && !CommonConfig.getInstance().isBlackTag()) {
            onKwaiAppLoginMode();
        } else if (mode == UserSelectLoginMode.PHONE_NUM_LOGIN) {
            onPhoneNumberLoginMode();
        } else if (mode == UserSelectLoginMode.QUICK_LOGIN) {
            onPhoneQuickLoginMode();
        }

    }

    /**
     * Returns true while a click from any guarded view happened in the last 500 ms. Otherwise it
     * arms the guard and posts its reset on the clicked view.
     */
    private boolean isRepeatClick(View v) {
        if (clicking == true) {
            Log.d("testlogin", "repeat click");
            return true;
        }
        clicking = true;
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("testlogin", "reset click");
                clicking = false;
            }
        }, 500);
        return false;
    }

    /**
     * False whenever H5 mode set mockKwaiAppNoInstall; otherwise both the app check and the API
     * support check must pass.
     */
    private boolean isInstallKwaiApp() {
        return !mockKwaiAppNoInstall && KwaiAPIFactory.validateApp() && mKwaiApi.isKwaiAppSupportAPI();
    }

    /**
     * Runs off the UI thread because the token refresh is a blocking call. For ordinary request
     * codes a stored token is refreshed first, and on success it is reported and the panel closes
     * without running the request.
     */
    private void executeRequest(final GameKwaiLoginRequest request) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Switch-account and new-authority requests skip token reuse, so a fresh login is
                // always made.
                if (mRequestCode != REQUEST_CODE_SWITCH_ACCOUNT && mRequestCode != REQUEST_CODE_REQUEST_NEW_AUTHORITY) {
                    GameToken gameToken = KwaiAPIFactory.getGameToken();
                    if (gameToken != null) {
                        //refresh token
                        GameToken newToken = GameTokenManager.refreshToken(KwaiAPIFactory.getContext(), KwaiAPIFactory.getAppId(), gameToken.getGameId(), PreferenceUtil.getRefreshToken(KwaiAPIFactory.getContext(), gameToken.getGameId(), "kwai"), gameToken.isTourist(), gameToken.isStandAlone());
                        if (newToken != null) {
                            // The refreshed values are copied into the stored token object, so the
                            // forwarded token keeps its game id and type flags.
                            gameToken.setTokenSign(newToken.getTokenSign());
                            gameToken.setGameToken(newToken.getGameToken());
                            gameToken.setLoginByRefreshToken(newToken.isLoginByRefreshToken());
                            gameToken.setNewUser(newToken.isNewUser());

                            mIsLoginSuccess = true;
                            callLoginResultIfGameTokenNotExpire(getActivity(), gameToken, mRequestCode == REQUEST_CODE_SWITCH_ACCOUNT);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                            return;
                        }
                    }
                }
                // Reached when there is no stored token, the refresh returns null, or a special
                // request code applies.
                request.execute(getActivity());
            }
        });
    }

    /**
     * Posts to the UI thread, so it can be called from worker threads such as the one in
     * onActivityResult. Error code 1 is success. A non-null error finishes after calling
     * callError, and mIsErrorQuit stops finish from also reporting a cancel.
     */
    @Override
    public void onLoginResponse(final GameLoginResponse response) {
        if (mIsAttach) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (response != null) {
                        if (response.getErrorCode() == 1) {
                            GameToken gameToken = response.getGameToken();
                            // A visitor token that must not auto-login opens the visitor account
                            // view instead of completing. The return skips hideDialog, which
                            // showTouristsView calls itself.
                            if (KwaiTouristsLoginView.isTouristNotAutoLogin(gameToken) && gameToken.getTouristsUserInfo() != null) {
                                checkTouristState(gameToken.getTouristsUserInfo());
                                return;
                            }
                            mIsLoginSuccess = true;
                            if (mRequestCode == REQUEST_CODE_REQUEST_NEW_AUTHORITY) {
                                // New-authority results are flagged as logged in by refresh token
                                // before they are forwarded.
                                response.getGameToken().setLoginByRefreshToken(true);
                            }
                            callLoginResultIfGameTokenNotExpire(getActivity(), response.getGameToken(), mRequestCode == REQUEST_CODE_SWITCH_ACCOUNT);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only switch-account mode returns the response to the caller
                                    // as a result intent.
                                    if (mRequestCode == REQUEST_CODE_SWITCH_ACCOUNT) {
                                        Intent intent = new Intent();
                                        response.toIntent(intent);
                                        setResult(RESULT_OK, intent);
                                    }
                                    finish();
                                }
                            });
                            return;
                        } else {
                            // A server message is passed on as it is; otherwise
                            // GameTokenManager.getErrorMsg derives one from the code.
                            String errorMsg;
                            if (!TextUtils.isEmpty(response.getErrorMsg())) {
                                callError(response.getErrorCode(), response.getErrorMsg());
                                mIsErrorQuit = true;
                                finish();
                            } else {
                                errorMsg = GameTokenManager.getErrorMsg(response.getErrorCode(), response.getErrorMsg());

                                if (!TextUtils.isEmpty(errorMsg)) {
                                }
                                mIsErrorQuit = true;
                                callError(response.getErrorCode(), errorMsg);
                                finish();
                            }

                        }

                    } else {
                        // A null response keeps the panel open with only the loading view removed.
                        // The tip dialog appears only in debug builds and never for STAND_ALONE.
                        if (mLoginType != KwaiLoginType.STAND_ALONE.ordinal()) {
                            showMsg(ResourceManager.getString(getActivity(), "kwai_opensdk_login_fail"),
                                    ResourceManager.getString(getActivity(), "kwai_opensdk_check_network"));

                        }
                    }

                    hideDialog();
                }
            });
        } else {
            // After detaching, a late result is only logged, so it cannot touch a finished panel.
            Log.e("testLogin:", "重复收到登录结果：" + (response != null && response.isSuccess()));
        }
    }

    /**
     * The panel is hidden but not finished, so it remains the login handler. The visitor view is
     * added to the current frame container, or to a new one when none exists.
     */
    private void showTouristsView(KwaiTouristsUserInfo kwaiTouristsUserInfo) {
        hideDialog();
        getView().setVisibility(View.GONE);

        Bundle bundle = new Bundle();
        bundle.putString("user_name", kwaiTouristsUserInfo.getUser());
        bundle.putString("user_psd", kwaiTouristsUserInfo.getPassword());
        bundle.putBoolean("no_need_ui", noNeedUI());
        FrameView frame = new KwaiTouristsLoginView(getActivity(), bundle);
        FrameViewContainer container = FrameViewContainer.getCurrent();
        if (container == null) {
            container = FrameViewContainer.newInstance(getActivity());
        }
        container.addFrame(frame);
        Statics.logLoginShowOrClick("allin_sdk_tourist_account_dialog_show", null);

    }

    /**
     * If a local last-visitor record has a name, the server is asked whether that account is
     * bound. A failed or unbound answer shows the local credentials; a bound one shows the
     * server's. With no local record, the server's user is shown directly.
     */
    private void checkTouristState(final KwaiTouristsUserInfo serverTourists) {
        final KwaiTouristsHistoryBean latestLoginTourist = KwaiTouristsLoginView.getLatestLoginTourist();
        if (latestLoginTourist != null && !TextUtils.isEmpty(latestLoginTourist.getName())) {
            KwaiTouristRequestModel.getInstance().requestTouristState(KwaiAPIFactory.getAppId(), latestLoginTourist.getName(), new KwaiTouristRequestModel.TouristStateListener() {
                @Override
                public void onResponse(boolean isSuccess, boolean isBind) {
                    if (!isSuccess || !isBind) {
                        KwaiTouristsUserInfo userInfo = new KwaiTouristsUserInfo();
                        userInfo.setUser(latestLoginTourist.getName());
                        userInfo.setPassword(latestLoginTourist.getPsd());
                        showTouristsView(userInfo);
                    } else {
                        showTouristsView(serverTourists);
                    }
                }
            });
        } else {
            showTouristsView(serverTourists);
        }
    }


    /**
     * In switch-account mode, unless visitor account creation is on, the current account is logged
     * off first and the switch is marked done. With creation on, the stored token is ignored so no
     * refresh is attempted.
     */
    private void executeTouriteLoginReqeuest(final GameTouritLoginRequest request) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                GameToken gameToken = KwaiAPIFactory.getGameToken();

                if (mRequestCode == REQUEST_CODE_SWITCH_ACCOUNT && !ConfigTask.isCreateAccountForVisitor()) {
                    mHasSwitchAccount = true;
                    mKwaiApi.logoff();

                }

                //游客是否切换，切换不需要获取token
                if (ConfigTask.isCreateAccountForVisitor()) {
                    gameToken = null;
                }

                // Same refresh shortcut as executeRequest, but here it also applies in
                // switch-account mode after the logoff above.
                if (gameToken != null) {
                    //refresh token
                    GameToken newToken = GameTokenManager.refreshToken(KwaiAPIFactory.getContext(), KwaiAPIFactory.getAppId(), gameToken.getGameId(), PreferenceUtil.getRefreshToken(KwaiAPIFactory.getContext(), gameToken.getGameId(), "kwai"), gameToken.isTourist(), gameToken.isStandAlone());
                    if (newToken != null) {
                        mIsLoginSuccess = true;
                        gameToken.setTokenSign(newToken.getTokenSign());
                        gameToken.setGameToken(newToken.getGameToken());
                        gameToken.setLoginByRefreshToken(newToken.isLoginByRefreshToken());
                        gameToken.setNewUser(newToken.isNewUser());

                        callLoginResultIfGameTokenNotExpire(getActivity(), gameToken, mRequestCode == REQUEST_CODE_SWITCH_ACCOUNT);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });

                        return;
                    }
                }

                // Unlike executeRequest, the request gets this view rather than the activity.
                request.execute(KwaiLoginView.this);
            }
        });
    }


    /**
     * The outcome only sets mIsLoginSuccess and closes; no token is forwarded here. A failure or a
     * cancel leaves the flag false, so finish reports a user cancel.
     */
    private void executeThirdLoginReqeuest(KwaiLoginType loginType) {
        ThirdLoginRequest request = new ThirdLoginRequest(loginType);
        request.setActivity(getActivity());
        PlatformManager.getInstance().execute(request, new ILoginResponse() {
            @Override
            public void onSuccess(Bundle bundle) {
                mIsLoginSuccess = true;
                finish();
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                mIsLoginSuccess = false;
                finish();
            }

            @Override
            public void onCancel() {
                mIsLoginSuccess = false;
                finish();
            }
        });

    }

    /**
     * Does nothing if the activity is null or finishing; no token field is examined. It builds a
     * success response with error code 1 and sends it by intent to the KwaiHandlerActivity class
     * in the host package. The same response also goes as JSON to the VIEW_LOGIN router when one
     * is registered.
     */
    public void callLoginResultIfGameTokenNotExpire(final Activity activity, final GameToken gameToken, final boolean isSwitchAccount) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameLoginResponse response = new GameLoginResponse();
                response.setErrorCode(1);
                response.setGameToken(gameToken);
                response.setSwitchAccount(isSwitchAccount);
                response.setCommand("kwai.localtoken.login");
                Intent intent = new Intent();
                intent.setClassName(activity.getPackageName(), activity.getPackageName() + ".kwai.KwaiHandlerActivity");
                response.toIntent(intent);
                activity.startActivity(intent);
                // Every successful path reaches this point, so the loading view is removed here
                // rather than in onLoginResponse.
                hideDialog();

                KwaiRouter.RouterOperator routerOperator = KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_LOGIN);
                if (routerOperator != null) {
                    routerOperator.callback(new Gson().toJson(response));
                }

            }
        });
    }

    /**
     * Error tips are shown only when the SDK runs in debug mode; otherwise a network failure is
     * silent.
     */
    private void showMsg(String title, String msg) {
        if (KwaiAPIFactory.iSDebug()) {
            TipDialog.showSimpleTip(getActivity(), title, msg, ResourceManager.getString(getActivity(), "kwai_opensdk_sure"), null);
        }
    }

    /**
     * The message argument is not shown; the LoadingView reference is kept so hideDialog can
     * remove it.
     */
    private void showDialog(String message) {
        mLoadingView = LoadingView.show(getActivity(), false);
    }


    private void hideDialog() {
        if (mLoadingView != null) {
            mLoadingView.removeSelf();
        }
    }

    /**
     * Both phone managers see every result first. Code 1000 with data then finishes the login in
     * the background; code 1000 with no data and a cancel closes only in H5 mode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        mPhoneCodeLoginManager.onActivityResult(requestCode, resultCode, data);
        mPhonePWFreeManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && data != null) {
            showDialog(ResourceManager.getString(getActivity(), "kwai_opensdk_logining"));
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    String oauthCode = "";
                    String channel = "passport";
                    // Without the black tag, the OAuth code is read from the result, and an empty
                    // code becomes an error response. With the black tag, the passport channel is
                    // used with an empty code.
                    if (!CommonConfig.getInstance().isBlackTag()) {
                        H5LoginResponse h5LoginResponse = new H5LoginResponse(data);
                        channel = "ks";
                        oauthCode = h5LoginResponse.getCode();
                        if (TextUtils.isEmpty(oauthCode)) {
                            GameLoginResponse gameLoginResponse = new GameLoginResponse();
                            gameLoginResponse.setErrorMsg(h5LoginResponse.getErrorMsg());
                            onLoginResponse(gameLoginResponse);
                            return;
                        }
                    }
                    MultiGame.getInstance().cacheOAuthCode(oauthCode);


                    GameLoginResponse gameLoginResponse = GameTokenManager.loginByKwai(getActivity(), channel, KwaiAPIFactory.getAppId(), oauthCode);

                    // A successful switch-account login counts as a switch. If the new token's
                    // game id differs from the stored one, the old session is logged off.
                    if (gameLoginResponse.isSuccess() && mRequestCode == REQUEST_CODE_SWITCH_ACCOUNT) {
                        mHasSwitchAccount = true;
                        //如果游戏id不同
                        if (KwaiAPIFactory.getGameToken() != null && !KwaiAPIFactory.getGameToken().getGameId().equals(gameLoginResponse.getGameToken().getGameId())) {
                            new GameLogoffRequest().execute(null);
                        }

                    }
                    // onLoginResponse posts its work to the UI thread, so calling it from this
                    // worker thread is fine.
                    onLoginResponse(gameLoginResponse);
                }
            });
        } else if (requestCode == 1000 && resultCode == RESULT_CANCELED && mLoginType == KwaiLoginType.H5.ordinal()) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Only the result is set here, matching the close button for switch-account mode; this method
     * does not call finish.
     */
    @Override
    public void onBackPressed() {
        if (mRequestCode == REQUEST_CODE_SWITCH_ACCOUNT) {
            if (mHasSwitchAccount) {
                setResult(RESULT_OK, null);
            } else {
                setResult(RESULT_CANCELED);
            }
        }
    }

    /**
     * Example: with request code 0, the user closes without logging in and with no error, so the
     * first branch sends error 1002 to every listener. In switch-account mode a completed switch,
     * and in any mode an earlier callError, suppress that report. The managers and the text
     * listener are released only when no login succeeded.
     */
    @Override
    public void finish() {
        super.finish();
        // Unregisters the handler so later responses no longer reach this finished view.
        KwaiAPIFactory.setLoginHandler(null);
        uploadShowStatics();
        if (!mIsLoginSuccess) {
            if (mRequestCode != REQUEST_CODE_SWITCH_ACCOUNT && !mIsErrorQuit) {
                callLoginByUser();
            } else if (mRequestCode == REQUEST_CODE_SWITCH_ACCOUNT && !mHasSwitchAccount && !mIsErrorQuit) {
                callLoginByUser();
            } else if (mRequestCode == REQUEST_CODE_REQUEST_NEW_AUTHORITY && !mIsErrorQuit) {
                callLoginByUser();
            }
            mPhonePWFreeManager.release();
            mPhoneCodeLoginManager.release();
            if (mPhoneNumInputEdt != null) {
                mPhoneNumInputEdt.removeTextChangedListener(this);
            }
            hideKeyBoard();
        }

    }

    /**
     * Each listener is called on the main thread with code 1002, whichever thread finish runs on.
     */
    private void callLoginByUser() {
        List<ILoginListener> listenerList = KwaiAPIFactory.getClientLoginListenerList();
        if (listenerList != null && listenerList.size() > 0) {
            Handler handler = new Handler(Looper.getMainLooper());
            for (final ILoginListener listener : listenerList) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFail(1002, "login cancel by user");
                    }
                });
            }
        }
    }

    /**
     * Posts each listener's onFail to the main thread with the given code and message.
     */
    private void callError(final int errorCode, final String errorMsg) {
        List<ILoginListener> listenerList = KwaiAPIFactory.getClientLoginListenerList();
        if (listenerList != null && listenerList.size() > 0) {
            Handler handler = new Handler(Looper.getMainLooper());
            for (final ILoginListener listener : listenerList) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFail(errorCode, errorMsg);
                    }
                });
            }
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Keeps the next button disabled while the field is empty, so an empty number is never sent.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (mPhoneNumInputEdt.getText().length() > 0) {
            mPhoneNumNextTv.setClickable(true);
            mPhoneNumNextTv.setEnabled(true);
        } else {
            mPhoneNumNextTv.setClickable(false);
            mPhoneNumNextTv.setEnabled(false);
        }
    }

    /**
     * Sends the offered types once, joined by commas: the list ["1","3","5"] becomes "1,3,5". The
     * size check guarantees a trailing comma exists for deleteCharAt to remove. The list is then
     * cleared and the sent flag blocks later calls.
     */
    private void uploadShowStatics() {
        if (mSupportLoginType != null && mSupportLoginType.size() > 0 && !mHasUploadStatics) {
            HashMap<String, String> map = new HashMap<>();
            StringBuilder stringBuilder = new StringBuilder();
            for (String item : mSupportLoginType) {
                stringBuilder.append(item);
                stringBuilder.append(",");
            }
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            map.put("loginType", stringBuilder.toString());
            Statics.logLoginShowOrClick("allin_sdk_login_popup_show", map);
            mSupportLoginType.clear();
            mHasUploadStatics = true;
        }
    }


}
