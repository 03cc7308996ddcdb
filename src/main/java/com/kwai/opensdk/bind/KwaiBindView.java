/*
 * Shows a frame that binds the current game account to an account of the app that isInstallKwaiApp
 * checks for, either through that app or by phone number (carrier one-tap or SMS code). The static
 * bind methods build a parameter Bundle, create the view, add it to the current or a new
 * FrameViewContainer and then call processParams, which may start a GameBindKwaiRequest at once.
 * updateLoginArea switches between three panels (app, one-tap, typed number). Phone logins come
 * back through onActivityResult with request code 1000, where a background task asks
 * GameTokenManager to bind and passes the result to onBindResponse, the IBindHandler callback that
 * GameBindKwaiRequest also reports to. onBindResponse notifies the OnBindListener, the client
 * IBindListeners and the host activity, and finish reports cancel or failure from the tri-state
 * mIsBindSuccess and releases the phone managers.
 */
package com.kwai.opensdk.bind;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.google.gson.Gson;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.internal.model.PWFreeType;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.internal.web.KwaiWebViewActivity;
import com.kwai.common.login.GameToken;
import com.kwai.common.utils.PreferenceUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.BuzConfig;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.IKwaiAPI;
import com.kwai.opensdk.allin.client.certificaiton.CertificationCallback;
import com.kwai.opensdk.allin.internal.bind.GameBindKwaiResponse;
import com.kwai.opensdk.allin.internal.bind.IBindHandler;
import com.kwai.opensdk.allin.internal.bind.IBindListener;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.allin.internal.utils.SoftKeyBoardUtils;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.bind.appbind.GameBindKwaiRequest;
import com.kwai.opensdk.kwaigame.client.certification.CertificationGlobalData;
import com.kwai.opensdk.kwaigame.client.certification.CertificationManager;
import com.kwai.opensdk.kwaigame.client.certification.OnBindListener;
import com.kwai.opensdk.kwaigame.client.login.UserSelectLoginMode;
import com.kwai.opensdk.kwaigame.client.login.kwailogin.h5login.H5LoginResponse;
import com.kwai.common.internal.view.LoadingView;
import com.kwai.opensdk.kwaigame.internal.common.view.TipDialog;
import com.kwai.opensdk.manager.GameTokenManager;
import com.kwai.opensdk.phonelogin.PhoneCodeLoginManager;
import com.kwai.opensdk.phonelogin.PhoneLoginListener;
import com.kwai.opensdk.phonelogin.PhonePWFreeLoginManager;
import com.kwai.opensdk.phonelogin.phonecode.PhoneCodeListener;
import com.kwai.opensdk.phonelogin.pwfree.base.GetPhoneListener;

import java.util.List;

/**
 * Registers itself as the global bind handler and as the text watcher of the phone input, so both
 * registrations must be undone in finish.
 */
public class KwaiBindView extends FrameView implements IBindHandler, TextWatcher {

    private static final String TAG = "KwaiBindView";

    /**
     * Inflated once in the constructor with no parent; getView returns it and every show, hide and
     * alpha change acts on it.
     */
    private final View mView;

    private LinearLayout mBottomArea;
    private LinearLayout mKwaiLoginArea;
    private LinearLayout mPhoneQuickLoginArea;
    private LinearLayout mLoginTypeArea;
    private LinearLayout mPhoneNumArea;

    private EditText mPhoneNumInputEdt;
    private TextView mPhoneNumNextTv;

    private ImageView mCloseBtn;
    private TextView mPhoneQuickLoginTv;
    private ViewGroup mCtccInfoLayout;
    private TextView mPhoneNumTv;

    private ImageView mKwaiIv;
    private ImageView mPhoneIv;

    private LinearLayout mKwaiBottomArea;
    private TextView mKwaiBottomTv;

    private LinearLayout mPhoneNumBottomArea;
    private TextView mPhoneNumBottomTv;

    private ImageView mLogoIV;
    private TextView mUserProtoTipTv;
    private TextView mKwaiLoginTv;
    private IKwaiAPI mKwaiApi;

    /**
     * True until the typed-number panel is first shown; guards the one-time phone-number lookup
     * and the restore of the last typed number.
     */
    private boolean mFirstSelectPhoneNum = true;
    /**
     * Stays null until the one-tap lookup reports an operator type; a non-null value makes the
     * default panel the one-tap panel and picks the operator text and policy page.
     */
    private PWFreeType mPWFreeType = null;
    private OnBindListener mOnBindListener;

    public static final String EXTRA_CODE_LOGIN_V2_TYPE = "EXTRA_CODE_LOGIN_V2_TYPE";
    public static final String EXTRA_PARAMS_SCOPE = "EXTRA_PARAMS_SCOPE";

    public static final int REQUEST_CODE_BIND = 2001;
    /**
     * Ordinal of the KwaiLoginType passed to bind, or -1 when none was given; any value above -1
     * makes the frame finish after the first bind response.
     */
    private int mLoginType = -1;
    private LoadingView mLoadingView;
    /**
     * When true, isInstallKwaiApp returns false whatever the device has, so only the phone panels
     * are offered.
     */
    private boolean mockKwaiAppNoInstall = false;
    private PhonePWFreeLoginManager mPhonePWFreeLoginManager = new PhonePWFreeLoginManager();
    private PhoneCodeLoginManager mPhoneCodeLoginManager = new PhoneCodeLoginManager();
    /**
     * Scope sent with GameBindKwaiRequest; falls back to the config's temp scope when the caller
     * gave none.
     */
    private String mScope;
    /**
     * Tri-state result: null means no bind result has arrived, true a success, false a failure;
     * finish treats null as a user cancel.
     */
    private Boolean mIsBindSuccess;

    /**
     * Must run on the UI thread, as it inflates the layout and builds views; the two phone
     * managers get the activity here and are released in finish.
     */
    public KwaiBindView(Activity activity, Bundle params) {
        super(activity, params);
        mView = LayoutInflater.from(activity).inflate(ResourceManager.findLayoutByName(getActivity(), "view_kwai_bind"),
                null);
        // From here on bind responses are routed to onBindResponse until finish clears the
        // handler.
        KwaiAPIFactory.setBindHandler(this);
        mPhonePWFreeLoginManager.init(activity);
        mPhoneCodeLoginManager.init(activity);
        // Runs before processParams, so at this point mLoginType still holds -1 and
        // mockKwaiAppNoInstall is still false when the first panel is chosen.
        initView();
    }

    public static void bind(final Activity activity, final KwaiLoginType loginType) {
        bind(activity, loginType, false, null);
    }


    public static void bind(final Activity activity, final KwaiLoginType loginType, final boolean hideBackground, OnBindListener listener) {
        bind(activity, loginType, hideBackground, "", listener);
    }

    public static void bind(final Activity activity, final KwaiLoginType loginType, final boolean hideBackground, String scope, OnBindListener listener) {

        Bundle params = new Bundle();
        // The ordinal is stored as a Serializable Integer; processParams reads it back with
        // getInt, and a null loginType stores null, which getInt turns into the default -1.
        params.putSerializable(EXTRA_CODE_LOGIN_V2_TYPE, loginType != null ? Integer.valueOf(loginType.ordinal()) : null);

        // An empty or null scope leaves the key out, so processParams sees null and uses the
        // config temp scope; for example bind(a, t, false, "", l) binds with getTempScope().
        if (!TextUtils.isEmpty(scope)) {
            params.putSerializable(EXTRA_PARAMS_SCOPE, scope);
        }

        // The frame is built with null params; the real parameters reach it only through the
        // processParams call below.
        final KwaiBindView frame = new KwaiBindView(activity, null);
        frame.mOnBindListener = listener;
        // Reuses the container that is already showing, and only creates a new one, with the given
        // background setting, when none exists.
        FrameViewContainer container = FrameViewContainer.getCurrent();
        if (container == null) {
            container = FrameViewContainer.newInstance(activity, hideBackground);
        }
        // The frame is added before processParams runs, so a bind request started there already
        // has a displayed view to report to.
        container.addFrame(frame);
        frame.processParams(params);
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void processParams(Bundle params) {
        mKwaiApi = KwaiAPIFactory.createKwaiAPI();
        // Ordinal of the requested login type, -1 when the key is absent or holds null.
        mLoginType = params.getInt(EXTRA_CODE_LOGIN_V2_TYPE, -1);
        mScope = params.getString(EXTRA_PARAMS_SCOPE);
        if (mScope == null) {
            mScope = CommonConfig.getInstance().getTempScope();
        }
        // With no login type the chosen panel stays interactive; with the APP type the bind starts
        // at once behind a transparent view; any other type hides the app option by faking a
        // missing app.
        if (mLoginType > -1) {
            if (mLoginType == KwaiLoginType.APP.ordinal()) {
                // Alpha 0 keeps the frame attached but invisible while the app bind runs, so
                // onBindResponse can still reach it.
                getView().setAlpha(0);
                new GameBindKwaiRequest(mScope).execute(this);
            } else {
                mockKwaiAppNoInstall = true;
            }
        }
    }

    /**
     * Finds every view by resource name, sets the texts and click handlers and shows the default
     * panel via updateLoginArea(null); the whole setup sits inside a check on mLoginType.
     */
    private void initView() {
        if (mLoginType != KwaiLoginType.APP.ordinal()) {
            mCloseBtn = mView.findViewById(ResourceManager.findIdByName(getActivity(), "close_btn"));

            mPhoneQuickLoginArea = mView.findViewById(ResourceManager.findIdByName(getActivity(), "phone_quick_login_area"));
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
            mPhoneIv = mView.findViewById(ResourceManager.findIdByName(getActivity(), "phone_iv")); //切换为手机登录
            mKwaiIv = mView.findViewById(ResourceManager.findIdByName(getActivity(), "kwai_iv"));//切换为快手账号登录

            mPhoneNumBottomArea = mView.findViewById(ResourceManager.findIdByName(getActivity(), "phone_num_bottom_area"));
            mPhoneNumBottomTv = mView.findViewById(ResourceManager.findIdByName(getActivity(), "phone_num_bottom_tv"));

            mKwaiBottomArea = mView.findViewById(ResourceManager.findIdByName(getActivity(), "kwai_bottom_area"));
            mKwaiBottomTv = mView.findViewById(ResourceManager.findIdByName(getActivity(), "kwai_bottom_tv"));

            mLogoIV = mView.findViewById(ResourceManager.findIdByName(getActivity(), "logo_iv"));
            // Hidden whenever the black tag is set in CommonConfig, which also hides every
            // app-bind option elsewhere in this class.
            if (mLogoIV != null) {
                mLogoIV.setVisibility(CommonConfig.getInstance().isBlackTag() ? View.GONE : View.VISIBLE);
            }

            mKwaiApi = KwaiAPIFactory.createKwaiAPI();

            String kwai_opensdk_bind_by_kwai = ResourceManager.getString(getActivity(), "kwai_opensdk_bind_by_kwai");
            String kwai_opensdk_bind_by_phone = ResourceManager.getString(getActivity(), "kwai_opensdk_bind_by_phone");
            if (mKwaiLoginTv != null) {
                mKwaiLoginTv.setText(kwai_opensdk_bind_by_kwai);
            }
            if (mKwaiBottomTv != null) {
                mKwaiBottomTv.setText(kwai_opensdk_bind_by_kwai);
            }
            if (mPhoneNumBottomTv != null) {
                mPhoneNumBottomTv.setText(kwai_opensdk_bind_by_phone);
            }

            // A null mode lets updateLoginArea pick the panel from app availability and
            // mPWFreeType.
            updateLoginArea(null);

            mCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });

            // Shared by the three app-bind buttons; each view keeps the time of its own last
            // accepted click in its tag, so clicks under one second apart are dropped.
            View.OnClickListener mBindListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object object = v.getTag();
                    if (object != null) {
                        try {
                            // A tag that is not a Long throws ClassCastException here, which is
                            // swallowed so the click goes through.
                            long lastTs = (long) object;
                            long ts = System.currentTimeMillis();
                            // Example: last accepted click at 10,000 ms and a new one at 10,600 ms
                            // gives 600, below 1000, so no second request is sent.
                            if (ts - lastTs < 1000) {
                                return;
                            }
                        } catch (Exception e) {
                        }
                    }
                    new GameBindKwaiRequest(mScope).execute(KwaiBindView.this);
                    // The timestamp is stored only after a request was sent, so dropped clicks do
                    // not extend the one-second window.
                    v.setTag(System.currentTimeMillis());
                }
            };
            mKwaiIv.setOnClickListener(mBindListener);
            mKwaiLoginTv.setOnClickListener(mBindListener);
            mKwaiBottomTv.setOnClickListener(mBindListener);
            // afterTextChanged keeps the Next button enabled only while this field is non-empty.
            mPhoneNumInputEdt.addTextChangedListener(this);

            mPhoneNumNextTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyBoard();
                    final String phoneNum = mPhoneNumInputEdt.getText().toString();
                    // Saved under the key "kwai"; onPhoneNumberLoginMode reads it back to prefill
                    // the field the next time the panel is first opened.
                    PreferenceUtil.saveLastInputPhoneNum(getActivity(), "kwai", phoneNum);
                    final String scope = BuzConfig.getLoginScope();
                    // If a code was already sent to this number the login screen opens directly;
                    // otherwise a code is sent first and the screen opens only when sending
                    // succeeds.
                    if (mPhoneCodeLoginManager.hasSendSmsCode(phoneNum)) {
                        // Request code 1000 is the one onActivityResult handles; this frame is
                        // hidden while the login screen is shown and made visible again when it
                        // closes.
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
                    } else {
                        mPhoneCodeLoginManager.sendSmsCode(phoneNum, new PhoneCodeListener() {
                            @Override
                            public void onSendSuccess() {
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
                                // Falls back to a generic send-error text when the failure carries
                                // no message.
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

            mPhoneIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateLoginArea(UserSelectLoginMode.PHONE_NUM_LOGIN);
                }
            });

            mPhoneNumBottomTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateLoginArea(UserSelectLoginMode.PHONE_NUM_LOGIN);
                }
            });

            mPhoneQuickLoginTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String scope = BuzConfig.getLoginScope();
                    // Same request code 1000 and the same hide/show handling as the SMS flow, but
                    // the number comes from the carrier instead of the input field.
                    mPhonePWFreeLoginManager.gotoLogin(1000, scope, new PhoneLoginListener() {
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
        }
    }

    /**
     * Opens the general user policy page in KwaiWebViewActivity under the localized policy title.
     */
    private void gotoShowPolicy() {
        openWebView(ResourceManager.getString(getActivity(), "kwai_opensdk_user_proto"), "https://gamesdk.example/game/gmpolicy");
    }

    /**
     * The title resource holds a format slot filled with the operator name; with mPWFreeType null
     * or an unknown type nothing opens.
     */
    private void gotoShowOperatorPolicy() {
        String title = ResourceManager.getString(getActivity(), "kwai_phone_protocol_title");
        if (mPWFreeType != null) {
            switch (mPWFreeType) {
                case CMCC: {
                    title = String.format(title, ResourceManager.getString(getActivity(), "kwai_opensdk_cmcc"));
                    String url = "https://wap.cmpassport.com/resources/html/contract.html";
                    openWebView(title, url);
                    break;
                }

                case CUCC: {
                    title = String.format(title, ResourceManager.getString(getActivity(), "kwai_opensdk_cucc"));
                    String url = "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true";
                    openWebView(title, url);
                    break;
                }

                case CTCC: {
                    title = String.format(title, ResourceManager.getString(getActivity(), "kwai_opensdk_ctcc"));
                    String url = "https://e.189.cn/sdk/agreement/detail.do?hidetop=true";
                    openWebView(title, url);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Starts KwaiWebViewActivity with the title, the URL and a flag to show the title bar, all
     * passed as extras.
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
     * Shows only the app-bind panel, puts a clickable policy link in the tip text and offers a
     * switch to the typed-number panel at the bottom.
     */
    private void onKwaiAppLoginMode() {
        mKwaiLoginArea.setVisibility(View.VISIBLE);
        mPhoneQuickLoginArea.setVisibility(View.GONE);
        mPhoneNumArea.setVisibility(View.GONE);

        String tip = ResourceManager.getString(getActivity(), "kwai_opensdk_phone_num_tip");
        SpannableString ss = new SpannableString(tip);
        // The link spans from the last opening bracket to the last closing one; the span end is
        // exclusive, so +1 includes the closing bracket, e.g. brackets at 5 and 10 give the range
        // 5 to 11.
        int lastLeftPos = tip.lastIndexOf("《");
        int lastRightPos = tip.lastIndexOf("》");
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                gotoShowPolicy();
            }

            // Overriding updateDrawState with an empty body keeps the default link colour and
            // underline off the span.
            @Override
            public void updateDrawState(TextPaint ds) {
                // no link underline or colour; the colour comes from the ForegroundColorSpan
            }
        }, lastLeftPos, lastRightPos + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5000")), lastLeftPos, lastRightPos + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE
        );
        mUserProtoTipTv.setText(ss);
        mUserProtoTipTv.setMovementMethod(LinkMovementMethod.getInstance());

        mBottomArea.setVisibility(View.VISIBLE);
        mLoginTypeArea.setVisibility(View.GONE);
        mKwaiBottomArea.setVisibility(View.GONE);
        mPhoneNumBottomArea.setVisibility(View.VISIBLE);

        hideKeyBoard();
    }

    /**
     * Shows the carrier one-tap panel; the tip names the operator from mPWFreeType, and only the
     * CTCC case shows the extra info layout.
     */
    private void onPhoneQuickLoginMode() {
        mPhoneQuickLoginArea.setVisibility(View.VISIBLE);
        mKwaiLoginArea.setVisibility(View.GONE);
        mPhoneNumArea.setVisibility(View.GONE);
        mCtccInfoLayout.setVisibility(View.GONE);

        String tip = ResourceManager.getString(getActivity(), "kwai_opensdk_phone_quick_login_tip");
        // The tip resource carries a format slot for the operator name; if mPWFreeType is null the
        // raw resource text is used as is.
        if (mPWFreeType != null) {
            switch (mPWFreeType) {
                case CMCC:
                    tip = String.format(tip, ResourceManager.getString(getActivity(), "kwai_opensdk_cmcc"));
                    break;
                case CUCC:
                    tip = String.format(tip, ResourceManager.getString(getActivity(), "kwai_opensdk_cucc"));
                    break;
                case CTCC:
                    tip = String.format(tip, ResourceManager.getString(getActivity(), "kwai_opensdk_ctcc"));
                    mCtccInfoLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }

        SpannableString ss = new SpannableString(tip);
        // The first bracketed title opens the general policy and the last one opens the operator
        // policy; if the tip holds a single pair both ranges are the same.
        int leftPos = tip.indexOf("《");
        int rightPos = tip.indexOf("》");
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                gotoShowPolicy();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // no link underline or colour; the colour comes from the ForegroundColorSpan
            }
        }, leftPos, rightPos + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5000")), leftPos, rightPos + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE
        );

        int lastLeftPos = tip.lastIndexOf("《");
        int lastRightPos = tip.lastIndexOf("》");
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                gotoShowOperatorPolicy();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // no link underline or colour; the colour comes from the ForegroundColorSpan
            }
        }, lastLeftPos, lastRightPos + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5000")), lastLeftPos, lastRightPos + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE
        );
        mUserProtoTipTv.setText(ss);
        mUserProtoTipTv.setMovementMethod(LinkMovementMethod.getInstance());

        mBottomArea.setVisibility(View.VISIBLE);
        // With the app available both switch icons are shown in the login-type row; without it
        // only the typed-number switch remains at the bottom.
        if (isInstallKwaiApp()) {
            mLoginTypeArea.setVisibility(View.VISIBLE);
            mKwaiIv.setVisibility(View.VISIBLE);
            mPhoneIv.setVisibility(View.VISIBLE);
            mPhoneNumBottomArea.setVisibility(View.GONE);
            mKwaiBottomArea.setVisibility(View.GONE);
        } else {
            mBottomArea.setVisibility(View.VISIBLE);
            mLoginTypeArea.setVisibility(View.GONE);
            mPhoneNumBottomArea.setVisibility(View.VISIBLE);
            mKwaiBottomArea.setVisibility(View.GONE);
        }

        // Applied after the branch above, so the black tag hides the app icon even when the app is
        // installed.
        mKwaiIv.setVisibility(CommonConfig.getInstance().isBlackTag() ? View.GONE : View.VISIBLE);
        hideKeyBoard();
    }

    /**
     * Shows the typed-number panel; on its first display it also starts the one-tap number lookup
     * and refills the last saved number.
     */
    private void onPhoneNumberLoginMode() {
        if (mFirstSelectPhoneNum) {
            // On success the lookup moves the frame to the one-tap panel, so a user who opened the
            // typed-number panel may be switched to one-tap once the carrier answers.
            mPhonePWFreeLoginManager.getPhoneNum(new GetPhoneListener() {
                @Override
                public void onSuccess(final PWFreeType type, final String phoneNum) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Set on the UI thread before updateLoginArea so onPhoneQuickLoginMode
                            // can read the operator type for its text.
                            mPWFreeType = type;
                            updateLoginArea(UserSelectLoginMode.QUICK_LOGIN);
                            mPhoneNumTv.setText(phoneNum);
                        }
                    });
                }

                @Override
                public void onError(PWFreeType type, int goTo, int errorCode, String errorMsg) {
                    Log.e(TAG, " getPhoneNum error type:" + type + " code:" + errorCode + " msg:" + errorMsg);
                }
            });

            // Restores the number saved by the Next button and puts the cursor at its end.
            String inputString = PreferenceUtil.getLastInputPhoneNum(getActivity(), "kwai");
            if (!TextUtils.isEmpty(inputString)) {
                mPhoneNumInputEdt.setText(inputString);
                mPhoneNumInputEdt.setSelection(inputString.length());
            }
        }
        // Cleared on every call, so the lookup and prefill happen at most once per view.
        mFirstSelectPhoneNum = false;
        mPhoneNumArea.setVisibility(View.VISIBLE);
        mKwaiLoginArea.setVisibility(View.GONE);
        mPhoneQuickLoginArea.setVisibility(View.GONE);
        String tip = ResourceManager.getString(getActivity(), "kwai_opensdk_phone_num_tip");
        SpannableString ss = new SpannableString(tip);
        int lastLeftPos = tip.lastIndexOf("《");
        int lastRightPos = tip.lastIndexOf("》");
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                gotoShowPolicy();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // no link underline or colour; the colour comes from the ForegroundColorSpan
            }
        }, lastLeftPos, lastRightPos + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5000")), lastLeftPos, lastRightPos + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE
        );
        mUserProtoTipTv.setText(ss);
        mUserProtoTipTv.setMovementMethod(LinkMovementMethod.getInstance());

        mBottomArea.setVisibility(View.VISIBLE);
        // Mirrors afterTextChanged, because a prefilled or unchanged field may not fire the
        // watcher before the panel is shown.
        int phoneNumTextLen = mPhoneNumInputEdt.getText().length();
        if (phoneNumTextLen > 0) {
            mPhoneNumNextTv.setClickable(true);
            mPhoneNumNextTv.setEnabled(true);
        } else {
            mPhoneNumNextTv.setClickable(false);
            mPhoneNumNextTv.setEnabled(false);
        }
        // Offers the switch back to app binding only when the app is usable and the black tag is
        // off; otherwise the whole bottom area is hidden.
        if (isInstallKwaiApp() && !CommonConfig.getInstance().isBlackTag()) {
            mLoginTypeArea.setVisibility(View.GONE);
            mPhoneNumBottomArea.setVisibility(View.GONE);
            mKwaiBottomArea.setVisibility(View.VISIBLE);
        } else {
            mBottomArea.setVisibility(View.GONE);
        }
        showKeyBoard();
    }

    private void showKeyBoard() {
        // The 200 ms delay lets the panel become visible before the keyboard is requested for the
        // input field.
        getView().postDelayed(mRunnable, 200L);
    }

    private void hideKeyBoard() {
        // Drops a pending delayed show first, so a panel switch within 200 ms does not reopen the
        // keyboard afterwards.
        getView().removeCallbacks(mRunnable);
        SoftKeyBoardUtils.hideSoftKeyBoard(getActivity(), mPhoneNumInputEdt);
    }

    /**
     * A null mode picks the default panel in the order app, one-tap, typed number; an explicit
     * mode opens that panel, except KWAI_LOGIN under the black tag, which changes nothing.
     */
    private void updateLoginArea(UserSelectLoginMode mode) {
        if (mode == null) {
            if (isInstallKwaiApp() && !CommonConfig.getInstance().isBlackTag()) {
                onKwaiAppLoginMode();
            } else {
                if (mPWFreeType != null) {
                    onPhoneQuickLoginMode();
                } else {
                    onPhoneNumberLoginMode();
                }
            }
        } else {
            if (mode == UserSelectLoginMode.KWAI_LOGIN && !CommonConfig.getInstance().isBlackTag()) {
                onKwaiAppLoginMode();
            } else if (mode == UserSelectLoginMode.PHONE_NUM_LOGIN) {
                onPhoneNumberLoginMode();
            } else if (mode == UserSelectLoginMode.QUICK_LOGIN) {
                onPhoneQuickLoginMode();
            }
        }
    }

    private boolean isInstallKwaiApp() {
        // True only when nothing forces the phone modes, the app is installed and it supports the
        // API.
        return !mockKwaiAppNoInstall && mKwaiApi.isKwaiAppInstalled() && mKwaiApi.isKwaiAppSupportAPI();
    }

    /**
     * Posted by showKeyBoard and removed by hideKeyBoard; kept as one field so removeCallbacks can
     * find it.
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            SoftKeyBoardUtils.showSoftKeyBoard(getActivity(), mPhoneNumInputEdt);
        }
    };

    /**
     * Completes a successful bind: updates the game token, forwards the response to the host,
     * shows a toast, sets the frame result, calls the router with the response as JSON and
     * finishes the frame.
     */
    private void callBindSuccessToClient(final GameBindKwaiResponse response) {
        GameToken gameToken = KwaiAPIFactory.getGameToken();
        // Calls bindSuccess on the current game token and passes it back through onGetGameToken;
        // skipped when no token exists.
        if (gameToken != null) {
            gameToken.bindSuccess();
            KwaiAPIFactory.onGetGameToken(gameToken);
        }
        // Must be true before finish below runs, or finish would report a user cancel and an
        // OnBindListener failure.
        mIsBindSuccess = true;
        // Dereferences the response, so it must be non-null here; onBindResponse only calls this
        // after its null check.
        callBindResultIfGameTokenNotExpire(getActivity(), response);
        ToastManager.showToast(getActivity(), ResourceManager.getString(getActivity(), "kwai_opensdk_bind_success"));
        // Request code 2001 and RESULT_OK are the outcome the container sees for this frame.
        setRequest(REQUEST_CODE_BIND);
        setResult(RESULT_OK);

        // The VIEW_BIND route receives the whole response serialized with Gson.
        KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_BIND).callback(new Gson().toJson(response));
        finish();
    }

    @Override
    public void onBindResponse(final GameBindKwaiResponse response) {
        // Responses that arrive after the frame is detached are dropped; otherwise all handling
        // moves to the UI thread because callers may report from a background task.
        if (mIsAttach) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (response != null) {
                        // Error code 1 is the only value treated as success; any other code goes
                        // to the failure branch.
                        if (response.getErrorCode() == 1) {
                            mIsBindSuccess = true;
                            if (mOnBindListener != null) {
                                mOnBindListener.onBindSuccess();
                            }
                            // Finishes the frame, so the certification check below starts after
                            // the frame has already closed.
                            callBindSuccessToClient(response);
                            // Starts the identity check only when the response asks for it;
                            // success only syncs the anti-addiction status.
                            if (response.needCertification()) {
                                showUserCertificationView(new CertificationCallback() {
                                    @Override
                                    public void onCertificationSuccess() {
                                        CertificationGlobalData.syncAntiAddictStatus();
                                    }

                                    @Override
                                    public void onCertificationFailure(int code, String msg) {
                                        ThreadUtil.executeUI(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Only a forced check has effects on failure: a
                                                // toast, closing the web view activity if that hosts
                                                // the frame, and a forced logout through the gaming
                                                // status callback when one is set.
                                                if (response.isForceCertification()) {
                                                    ToastManager.showToast(KwaiAPIFactory.getContext(),
                                                            ResourceManager.getString(KwaiAPIFactory.getContext(), "kwai_opensdk_bind_account_not_certification"));
                                                    if (getActivity() instanceof KwaiWebViewActivity) {
                                                        getActivity().finish();
                                                    }
                                                    if (CertificationGlobalData.getGamingStatusCallBack() != null) {
                                                        CertificationGlobalData.getGamingStatusCallBack().onForceLogout();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        } else {
                            // The same error text goes to the dialog and to every client bind
                            // listener, built by GameTokenManager from the code and message.
                            showMsg(ResourceManager.getString(getActivity(), "kwai_opensdk_bind_faild"),
                                    GameTokenManager.getErrorMsg(response.getErrorCode(), response.getErrorMsg()));
                            callError(response.getErrorCode(), GameTokenManager.getErrorMsg(response.getErrorCode(), response.getErrorMsg()));
                            mIsBindSuccess = false;
                        }
                    } else {
                        // A null response is reported as code 1013 with the network hint text.
                        callError(1013, ResourceManager.getString(getActivity(), "kwai_opensdk_check_network"));
                        showMsg(ResourceManager.getString(getActivity(), "kwai_opensdk_bind_faild"),
                                ResourceManager.getString(getActivity(), "kwai_opensdk_check_network"));
                        mIsBindSuccess = false;
                    }
                    // Removes the loading view that onActivityResult shows while the bind runs;
                    // harmless when none was shown.
                    hideDialog();

                    // A frame opened with an explicit login type closes after any response,
                    // success or failure; otherwise it stays open after a failure so the user can
                    // retry.
                    if (mLoginType > -1) {
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Forwards the bind result to the host app's KwaiHandlerActivity.
     *
     * @param context
     * @param resp
     */
    public void callBindResultIfGameTokenNotExpire(final Activity context, final GameBindKwaiResponse resp) {
        // Nothing is sent when the context is gone or finishing; resp must be non-null because it
        // is used unchecked below.
        if (context == null || context.isFinishing()) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The command is set on the response before it is written into the intent.
                resp.setCommand("kwai.bind.success");
                Intent intent = new Intent();
                // Explicit intent to the class KwaiHandlerActivity inside the host package's kwai
                // subpackage; starting it fails if the host app does not declare that activity.
                intent.setClassName(context.getPackageName(), context.getPackageName() + ".kwai.KwaiHandlerActivity");
                resp.toIntent(intent);
                context.startActivity(intent);
            }
        });
    }

    private void showMsg(String title, String msg) {
        // The frame is hidden while the tip dialog is up and shown again when the confirm button
        // is tapped.
        getView().setVisibility(View.GONE);
        TipDialog.showSimpleTip(getActivity(),
                title,
                msg,
                ResourceManager.getString(getActivity(), "kwai_opensdk_sure"),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getView().setVisibility(View.VISIBLE);
                    }
                });
    }

    private void showDialog(String msg) {
        // The msg argument is not used; the loading view is shown with false as its second
        // argument and kept so hideDialog can remove it.
        mLoadingView = LoadingView.show(getActivity(), false);
    }

    private void hideDialog() {
        if (mLoadingView != null) {
            mLoadingView.removeSelf();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both phone managers see every result first, so they can handle their own request codes
        // before this frame checks for 1000.
        super.onActivityResult(requestCode, resultCode, data);
        mPhoneCodeLoginManager.onActivityResult(requestCode, resultCode, data);
        mPhonePWFreeLoginManager.onActivityResult(requestCode, resultCode, data);
        // A result with data from a phone login (code 1000) starts the bind; a result without data
        // is treated as a cancel below only when the result code is RESULT_CANCELED.
        if (requestCode == 1000 && data != null) {
            showDialog(ResourceManager.getString(getActivity(), "kwai_opensdk_binding"));
            // Runs off the UI thread because bindKwaiAccount is called synchronously;
            // onBindResponse moves the result back to the UI thread.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    String code = "";
                    String channel;
                    // Under the black tag the bind uses channel "passport" with an empty code;
                    // otherwise channel "ks" with the code read from the returned intent.
                    if (CommonConfig.getInstance().isBlackTag()) {
                        channel = "passport";
                    } else {
                        channel = "ks";
                        H5LoginResponse pwFreeLoginAppH5LoginResponse = new H5LoginResponse(data);
                        code = pwFreeLoginAppH5LoginResponse.getCode();
                        // A missing code ends the flow with a response that only carries the login
                        // error message, which onBindResponse treats as a failure unless its code
                        // is 1.
                        if (TextUtils.isEmpty(code)) {
                            GameBindKwaiResponse resp = new GameBindKwaiResponse();
                            resp.setErrorMsg(pwFreeLoginAppH5LoginResponse.getErrorMsg());
                            onBindResponse(resp);
                            return;
                        }
                    }
                    GameBindKwaiResponse resp;
                    // Binding needs a non-empty game token; without one the response carries error
                    // code -1003 and no network call is made.
                    if (KwaiAPIFactory.getGameToken() != null && !TextUtils.isEmpty(KwaiAPIFactory.getGameToken().getGameToken())) {
                        resp = GameTokenManager.bindKwaiAccount(getActivity(), KwaiAPIFactory.getAppId(), code,
                                KwaiAPIFactory.getGameToken().getGameId(), KwaiAPIFactory.getGameToken().getGameToken(),
                                channel);
                    } else {
                        resp = new GameBindKwaiResponse();
                        resp.setErrorCode(-1003);
                    }
                    // Every path that reaches this point reports exactly one response to
                    // onBindResponse.
                    onBindResponse(resp);
                }
            });
        } else if (requestCode == 1000 && resultCode == RESULT_CANCELED) {
            // A cancelled phone login closes the frame with RESULT_CANCELED, but not when the
            // frame was opened for the APP type.
            if (mLoginType != KwaiLoginType.APP.ordinal()) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // back key is ignored while this view is shown
    }

    @Override
    public void detachedActivity() {
        super.detachedActivity();
    }

    @Override
    public void finish() {
        // The parent finish runs first; the cleanup below then reports the outcome and drops the
        // registrations made in the constructor and initView.
        super.finish();
        Log.d("bind", "finish bind view:" + mIsBindSuccess);
        // Still null means no bind response ever arrived, so every client bind listener gets code
        // 1014 as a user cancel.
        if (mIsBindSuccess == null) {
            callCancelByUser();
        }
        // Clears the handler set in the constructor so later bind responses no longer reach this
        // frame.
        KwaiAPIFactory.setBindHandler(null);
        mPhonePWFreeLoginManager.release();
        mPhoneCodeLoginManager.release();
        // The field is null when initView did not bind the views, hence the check.
        if (mPhoneNumInputEdt != null) {
            mPhoneNumInputEdt.removeTextChangedListener(this);
        }
        if (mOnBindListener != null) {
            // Both a failure and a close without any result count as failure for the
            // OnBindListener; a success was already reported in onBindResponse.
            if (mIsBindSuccess == null || !mIsBindSuccess) {
                mOnBindListener.onBindFailure();
            }
        }
    }

    private void callCancelByUser() {
        // Posts one onFail call per listener to the main looper; a null or empty list sends
        // nothing.
        List<IBindListener> list = KwaiAPIFactory.getClientBindListenerList();
        if (list != null && list.size() > 0) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            for (final IBindListener item : list) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        item.onFail(1014, "bind cancel by user");
                    }
                });
            }
        }
    }

    private void callError(final int errorCode, final String errorMsg) {
        // Same delivery as callCancelByUser, but with the caller's code and message.
        List<IBindListener> list = KwaiAPIFactory.getClientBindListenerList();
        if (list != null && list.size() > 0) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            for (final IBindListener item : list) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        item.onFail(errorCode, errorMsg);
                    }
                });
            }
        }
    }

    private void showUserCertificationView(final CertificationCallback callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, " 所在的activity " + getActivity());
                // Without a game token no check is started, so the callback is never called in
                // that case; the last argument is passed as false.
                if (KwaiAPIFactory.getGameToken() != null) {
                    CertificationManager.checkUserCertification(getActivity(), callback,
                            KwaiAPIFactory.getAppId(),
                            KwaiAPIFactory.getGameToken().getGameId(),
                            KwaiAPIFactory.getGameToken().getGameToken(), false);
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the length from the field rather than from s; the Next button is enabled only for
        // a non-empty number, e.g. deleting the last digit disables it again.
        int phoneNumTextLen = mPhoneNumInputEdt.getText().length();
        if (phoneNumTextLen > 0) {
            mPhoneNumNextTv.setClickable(true);
            mPhoneNumNextTv.setEnabled(true);
        } else {
            mPhoneNumNextTv.setClickable(false);
            mPhoneNumNextTv.setEnabled(false);
        }
    }
}
