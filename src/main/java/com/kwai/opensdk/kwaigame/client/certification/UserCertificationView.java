/*
 * Shows a real-name certification form that takes a name and an ID number and submits them for
 * checking. The constructor reads intent extras, inflates the layout and wires the views in
 * initView. If the config allows it, it then fetches gift entries in the background, and
 * renderGifts adds them to the layout. Submitting checks the input locally, verifies it on a
 * background thread and handles the reply on the UI thread, which either notifies the registered
 * callbacks of success and finishes, or shows a tip or toast. Closing or going back finishes and
 * reports a cancel (-101) to every registered callback.
 */
package com.kwai.opensdk.kwaigame.client.certification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.view.LoadingView;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.client.certificaiton.CertificationCallback;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.allin.internal.utils.SoftKeyBoardUtils;
import com.kwai.opensdk.kwaigame.internal.common.util.BitmapUtil;
import com.kwai.opensdk.kwaigame.internal.common.view.TipDialog;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 实名认证页面
 */
public class UserCertificationView extends CertificationFrameView {

    private static final String TAG = "UserCertificationView";

    /**
     * Result codes of verifyInput, which the submit button's switch turns into toasts; INPUT_VALID
     * is the only one that starts the server check.
     */
    private static final int INPUT_VALID = 0;
    private static final int ERROR_INPUT_ID = 1;
    private static final int ERROR_INPUT_ID_OR_NAME = 3;
    private static final int ERROR_INPUT_NAME = 4;

    /**
     * Intent extra keys read by processIntent; the game id, app id and token are passed to every
     * CertificationManager request this view makes.
     */
    public static final String EXTRA_GAME_ID = "extra_game_id";
    public static final String EXTRA_GAME_TOKEN = "extra_game_token";
    public static final String EXTRA_GAME_APP_ID = "extra_appid";
    public static final String EXTRA_IS_FROM_ANTI_ADDICTION = "extra_is_from_anti_addiction";

    private static final String SP_NAME = "all_config_channel";

    private TextView titleTV;
    private TextView messageTv;
    private EditText inputEdt;
    private EditText idInputEdt;
    private TextView phoneQuickLoginBtn;
    /**
     * Tip text shown in anti-addiction mode; a missing extra gives null, which setAntiViewData
     * treats as empty and leaves the default message in place.
     */
    private String mTipInfo = "";
    /**
     * Remaining game time from the intent, default 0. Its sign picks the anti-addiction title, and
     * when it is 0 or less closing the view forces a logout.
     */
    private int mGameTimeLeft;
    private ImageView closeBtn;
    /**
     * Set by onNewIntent so that a re-run of initView does not pop up the soft keyboard again.
     */
    private boolean isFromNewIntent;
    private View mView;
    private String gameId;
    private String gameToken;
    private String appId;
    private LinearLayout mGiftsContainer;
    /**
     * The loading overlay, or null when none is shown; it is only read and written inside
     * runOnUiThread tasks, so both background requests share a single overlay.
     */
    private LoadingView mLoadingView;
    private View mGiftDivider;
    private View mGiftHintView;
    private boolean mIsLandScape;
    private LinearLayout mGiftsNameContainer;
    private boolean mIsFromAntiAddiction;
    /**
     * Set to true only after a successful verification and before finish(), so the final
     * statistics event reports "1" instead of "2".
     */
    private boolean hasCertification;

    public UserCertificationView(Activity activity, Intent intent) {
        super(activity, intent);
        // Computed before initView and renderGifts run, because both read it to decide on keyboard
        // and expand-button behaviour.
        mIsLandScape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Intent extras must be read before initView, since setAntiViewData and the show
        // statistics depend on mIsFromAntiAddiction, mTipInfo and mGameTimeLeft.
        processIntent(intent);
        mView = LayoutInflater.from(activity).inflate(ResourceManager.findLayoutByName(activity, "view_user_certification"), null);
        initView();
        // Runs last, because renderGifts fills the gift containers that initView looks up.
        requestGameGifts(CertificationGlobalData.getContext(), gameId, gameToken);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Set before initView so the delayed keyboard task sees it and stays quiet.
        isFromNewIntent = true;
        processIntent(intent);
        initView();
    }

    /**
     * Looks up every view in mView and attaches listeners, so each call, including the one from
     * onNewIntent, adds a fresh set of watchers and click handlers.
     */
    public void initView() {
        titleTV = (TextView) ResourceManager.findViewByName(getActivity(), mView, "title_tv");
        closeBtn = (ImageView) ResourceManager.findViewByName(getActivity(), mView, "close_btn");
        messageTv = (TextView) ResourceManager.findViewByName(getActivity(), mView, "message_tv");
        inputEdt = (EditText) ResourceManager.findViewByName(getActivity(), mView, "name_input_edt");
        inputEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // phoneQuickLoginBtn is assigned later in initView, but this watcher only runs on
                // later text edits, so by then the field is set.
                phoneQuickLoginBtn.setEnabled(!TextUtils.isEmpty(inputEdt.getText().toString()) &&
                        !TextUtils.isEmpty(idInputEdt.getText().toString()));
            }
        });

        idInputEdt = (EditText) ResourceManager.findViewByName(getActivity(), mView, "id_input_edt");
        idInputEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                phoneQuickLoginBtn.setEnabled(!TextUtils.isEmpty(inputEdt.getText().toString()) &&
                        !TextUtils.isEmpty(idInputEdt.getText().toString()));
            }
        });
        // Finds the same message_tv view as messageTv and colours its current text in orange from
        // a fixed offset up to one character before the end.
        TextView hintTv = (TextView) ResourceManager.findViewByName(getActivity(), mView, "message_tv");
        String hintText = hintTv.getText().toString();
        SpannableString ss = new SpannableString(hintText);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF5000"));
        ss.setSpan(colorSpan, 37, hintText.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        hintTv.setText(ss);

        phoneQuickLoginBtn = (TextView) ResourceManager.findViewByName(getActivity(), mView, "phone_quick_login_btn");
        // The button is enabled only while both fields hold non-empty input.
        phoneQuickLoginBtn.setEnabled(!TextUtils.isEmpty(inputEdt.getText().toString()) &&
                !TextUtils.isEmpty(idInputEdt.getText().toString()));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() runs before the cancel callbacks, so the closing statistics event
                // reports "2" here.
                finish();
                cancelUserCertification();
                // Only forces a logout in anti-addiction mode when no game time is left.
                exitAntiViewOperate();
                Statics.logLoginShowOrClick("allin_sdk_realname_cancel", new HashMap<String, String>());
            }
        });

        phoneQuickLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only INPUT_VALID sends a request. Each other code shows a toast and keeps the
                // form open.
                switch (verifyInput()) {
                    case INPUT_VALID:
                        HashMap<String, String> params = new HashMap<>();
                        // Reports reward as 0 while the gift container is GONE and as 1 otherwise;
                        // renderGifts makes it VISIBLE when gifts arrive.
                        params.put("reward", mGiftsContainer.getVisibility() == View.GONE ? "0" : "1");
                        Statics.logLoginShowOrClick("allin_sdk_realname_submit_click", params);
                        showLoadingView();
                        AsyncTask.execute(new Runnable() {

                            @Override
                            public void run() {
                                // A blocking network call, so it runs on the AsyncTask executor.
                                // It sends the trimmed name and ID, while verifyInput checked the
                                // untrimmed text.
                                String result = CertificationManager.verifyCertificate(getActivity(), appId, gameId,
                                        gameToken, inputEdt.getText().toString().trim(), idInputEdt.getText().toString().trim());
                                // Both calls post to the UI thread, so the overlay is removed
                                // before the result is handled.
                                dismissLoadingView();
                                onCertificationResult(result);
                            }
                        });
                        break;
                    case ERROR_INPUT_ID:
                        ToastManager.showToast(getActivity(), ResourceManager.getString(getActivity(), "kwai_error_input_id"));
                        break;
                    case ERROR_INPUT_NAME:
                        ToastManager.showToastInterval(getActivity(), ResourceManager.getString(getActivity(), "kwai_error_input_name"));
                        break;
                    case ERROR_INPUT_ID_OR_NAME:
                        ToastManager.showToast(getActivity(), ResourceManager.getString(getActivity(), "kwai_tip_certification_input_is_empty"));
                        break;
                    default:
                        break;
                }
            }
        });

        String message = ResourceManager.getString(getActivity(), "kwai_tip_certification_msg");
        SpannableString spannableString = new SpannableString(message);
        // The orange span runs from the first place this phrase appears in the message to the end
        // of the message.
        int start = message.indexOf("信息提交后不可修改");

        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5000")), start, message.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        messageTv.setText(spannableString);

        setAntiViewData();
        inputEdt.requestFocus();
        // The keyboard is asked for 200 ms after focus is requested, and only on first creation in
        // portrait; landscape and onNewIntent skip it.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mIsLandScape && !isFromNewIntent) {
                    SoftKeyBoardUtils.showSoftKeyBoard(getActivity(), inputEdt);
                }
            }
        }, 200);

        HashMap<String, String> params = new HashMap<>();
        params.put("enable_cert_activity", CommonConfigManager.isEnableCertActivity() ? "1" : "0");

        // Tags the show event with refer=recharge when the user is logged in as a tourist and the
        // config creates accounts for visitors.
        if (KwaiAPIFactory.isTouristLogin() && ConfigTask.isCreateAccountForVisitor()) {
            params.put("refer", "recharge");
        }
        // In anti-addiction mode processIntent has already logged this show event with its own
        // parameters, so it is logged only once per entry either way.
        if (!mIsFromAntiAddiction) {
            Statics.logLoginShowOrClick("allin_sdk_realname_show", params);
        }

        mGiftDivider = ResourceManager.findViewByName(getActivity(), mView, "view_user_certification_divider");
        mGiftsContainer = (LinearLayout) ResourceManager.findViewByName(getActivity(), mView, "view_user_certification_gift_container");
        mGiftsNameContainer = (LinearLayout) ResourceManager.findViewByName(getActivity(), mView, "view_user_certification_gift_name_container");
        // 横屏时提示文字的展开按钮
        if (mIsLandScape) {
            final ImageView messageExpandBtn = (ImageView) ResourceManager.findViewByName(getActivity(), mView, "view_user_certification_land_expand_btn");
            if (messageExpandBtn != null) {
                messageExpandBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getMaxLines needs API 16 (JELLY_BEAN), so on older versions the button
                        // does nothing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            // A first tap, with the text at one line, lifts the line limit and
                            // hides the button; with the button gone, the text stays expanded.
                            boolean isExpanded = messageTv.getMaxLines() != 1;
                            messageTv.setMaxLines(!isExpanded ? Integer.MAX_VALUE : 1);
                            messageExpandBtn.setVisibility(!isExpanded ? View.GONE : View.VISIBLE);
                        }
                    }
                });
            }
        }
        mGiftHintView = ResourceManager.findViewByName(getActivity(), mView, "view_user_certification_gift_hint");

    }

    @Override
    public void processIntent(Intent intent) {
        super.processIntent(intent);
        gameId = intent.getStringExtra(EXTRA_GAME_ID);
        appId = intent.getStringExtra(EXTRA_GAME_APP_ID);
        gameToken = intent.getStringExtra(EXTRA_GAME_TOKEN);
        mTipInfo = intent.getStringExtra("extra_tip_info");
        mGameTimeLeft = intent.getIntExtra("extra_game_time_left", 0);
        mIsFromAntiAddiction = intent.getBooleanExtra(EXTRA_IS_FROM_ANTI_ADDICTION, false);
        // The anti-addiction show event is logged here with the remaining time and
        // refer=timelimit, which is why initView skips its own show event in this mode.
        if (mIsFromAntiAddiction) {
            // 防沉迷页面的实名认证show打点放到这里做了
            HashMap<String, String> params = new HashMap<>();
            params.put("time", "" + mGameTimeLeft);
            // 防沉迷中点击实名进入实名认证
            params.put("refer", "timelimit");
            Statics.logLoginShowOrClick("allin_sdk_realname_show", params);
        }
    }

    /**
     * 设置防沉迷界面数据
     */
    private void setAntiViewData() {
        // Outside anti-addiction mode the title and message keep their layout text and the spans
        // set in initView.
        if (!mIsFromAntiAddiction) {
            Flog.d(TAG, "mIsFromAntiAddiction:" + mIsFromAntiAddiction);
            return;
        }
        Flog.d(TAG, "setAntiViewData......");

        // Builds the message as the tip text in grey followed by the real-name hint in orange,
        // replacing the message set earlier in initView.
        if (!TextUtils.isEmpty(mTipInfo)) {
            SpannableStringBuilder msgSpanBuilder = new SpannableStringBuilder(mTipInfo);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#666666"));
            msgSpanBuilder.setSpan(foregroundColorSpan, 0, mTipInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            String hintStr = ResourceManager.getString(getActivity(), "kwai_tourists_real_name_hint");
            SpannableString hintSpan = new SpannableString(hintStr);
            ForegroundColorSpan hintColorSpan = new ForegroundColorSpan(Color.parseColor("#FF5000"));
            hintSpan.setSpan(hintColorSpan, 0, hintStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            msgSpanBuilder.append(hintSpan);
            messageTv.setText(msgSpanBuilder);
        }
        // Picks the title from the sign of the remaining time. A value above 0 is formatted into
        // the title string, 0 (also the default when the extra is absent) gives the no-time-left
        // title, and a negative value gives the generic addiction title.
        if (mGameTimeLeft > 0) {
            titleTV.setText(String.format(ResourceManager.getString(getActivity(), "kwai_tourists_antiaddiction_title"), mGameTimeLeft));
        } else if (mGameTimeLeft == 0) {
            titleTV.setText(ResourceManager.getString(getActivity(), "kwai_tourists_no_rest_game_time"));
        }else {
            titleTV.setText(ResourceManager.getString(getActivity(), "kwai_tip_addiction_title"));
        }
    }

    /**
     * 防沉迷界面退出关闭游戏操作
     */
    private void exitAntiViewOperate() {
        // Applies only in anti-addiction mode with no time left. It is called from the close
        // button but not from onBackPressed.
        if (!mIsFromAntiAddiction) {
            Flog.d(TAG, "mIsFromAntiAddiction:" + mIsFromAntiAddiction);
            return;
        }
        if (mGameTimeLeft > 0) {
            Flog.d(TAG, "mGameTimeLeft:" + mGameTimeLeft);
            return;
        }
        // The status callback may be unset, in which case nothing further happens.
        if (AntiAddictionSystem.getInstance().getGamingStatusCallBack() != null) {
            AntiAddictionSystem.getInstance().getGamingStatusCallBack().onForceLogout();
        }
    }

    /**
     * Creates the overlay only when none exists, so a second caller reuses it, and whichever task
     * calls dismissLoadingView first removes it.
     */
    private void showLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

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
     * Hides the whole form while the tip dialog is up and shows it again when the dialog's button
     * is clicked.
     */
    private void showTip(final String title, final String errorMg, final String bottomTv) {
        getView().setVisibility(View.GONE);
        TipDialog.showSimpleTip(getActivity(), title,
                errorMg, bottomTv, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getView().setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * 验证实名认证结果
     *
     * @param result 服务器返回的认证结果
     */
    private void onCertificationResult(final String result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String title = ResourceManager.getString(getActivity(), "kwai_tip_normal_title");
                String bottomTv = ResourceManager.getString(getActivity(), "kwai_tip_normal_i_know");
                // An empty reply uses the -1000 sentinel, so the tip shows the bind-fail text and
                // statistics report result 101.
                if (TextUtils.isEmpty(result)) {
                    int errorCode = -1000;
                    showTip(title, getErrorMsgByCode(errorCode, ""), bottomTv);
                    HashMap<String,String> hashMap = new HashMap<>();
                    hashMap.put("result", "101");//返回数据为空
                    hashMap.put("errorMsg", getErrorMsgByCode(errorCode,""));
                    Statics.logLoginShowOrClick("allin_sdk_realname_submit_result", hashMap);
                } else {
                    try {
                        final JSONObject jsonObject = new JSONObject(result);
                        // optInt without a default gives 0 when "result" is missing or not a
                        // number, so only a reply whose "result" is 1 counts as success.
                        int code = jsonObject.optInt("result");
                        if (1 == code) {
                            HashMap hashMap = new HashMap();
                            hashMap.put("result", "" + code);
                            Statics.logLoginShowOrClick("allin_sdk_realname_submit_result", hashMap);
                            // Callbacks are notified and hasCertification is set before finish(),
                            // so finish logs "1". The status query then runs in the background
                            // with the global context, since the view is closing.
                            userCertificationSuccess();
                            hasCertification = true;
                            finish();
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    CertificationManager.queryUserCertification(CertificationGlobalData.
                                            getContext(), appId, gameId, gameToken);
                                }
                            });
                        } else {
                            String errorMsg = "";
                            int errorCode = -1000;
                            try {
                                // With a default of -1000, a missing or non-numeric "result"
                                // becomes the sentinel. For example, {} gives errorCode -1000 and
                                // statistics result 101, while {"result":0} gives errorCode 0 and
                                // result "0".
                                errorCode = jsonObject.optInt("result", -1000);
                                errorMsg = jsonObject.optString("error_msg");
                            } catch (Exception e) {
                                com.kwai.opensdk.allin.internal.log.Log.e(TAG, " json parse error");
                            }
                            HashMap<String,String> hashMap = new HashMap<>();
                            if (errorCode == -1000){
                                hashMap.put("result", "101");//解析异常（code异常）
                            }else {
                                hashMap.put("result", "" + errorCode);//失败
                            }
                            // The reply decides the tip only when the ID has 15 or 18 characters.
                            // Any other length overwrites the statistics result with 102 and shows
                            // the invalid-ID toast.
                            String inputID = idInputEdt.getText().toString();
                            // 身份证是15位或是18位时展示错误提示
                            if (inputID.length() == 15 || inputID.length() == 18) {
                                // 展示错误内容到界面上
                                showTip(title, getErrorMsgByCode(errorCode, ResourceManager.getString(getActivity(),
                                        "kwai_error_verify_failed")), bottomTv);
                            } else {
                                // 其他的情况展示身份证错误的TOAST
                                hashMap.put("result", "102");//身份证长度或格式不匹配
                                ToastManager.showToast(getActivity(), ResourceManager.getString(getActivity(), "kwai_error_input_id"));
                            }
                            hashMap.put("errorMsg", errorMsg);
                            Statics.logLoginShowOrClick("allin_sdk_realname_submit_result", hashMap);
                        }
                    } catch (Exception e) {
                        // Reached when the reply is not valid JSON. It reports result 101 and
                        // shows the bind-fail tip, like an empty reply.
                        int errorCode = -1000;
                        HashMap<String,String> hashMap = new HashMap<>();
                        hashMap.put("result", "101");//解析异常
                        hashMap.put("errorMsg", getErrorMsgByCode(errorCode,""));
                        Statics.logLoginShowOrClick("allin_sdk_realname_submit_result", hashMap);
                        showTip(title, getErrorMsgByCode(errorCode, ""), bottomTv);
                    }
                }
            }
        });
    }

    private void renderGifts(final List<CertificationGameGiftsResponse.CertActivityConfigBean> beans) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no gifts the gift views stay as laid out. In landscape the message is shown
                // in full and the expand button hidden, since the button only matters when a gift
                // row competes for space.
                if (beans == null || beans.isEmpty()) {
                    if (mIsLandScape) {
                        final ImageView messageExpandBtn = (ImageView) ResourceManager.findViewByName(getActivity(), mView, "view_user_certification_land_expand_btn");
                        if (messageExpandBtn != null) {
                            messageTv.setMaxLines(Integer.MAX_VALUE);
                            messageExpandBtn.setVisibility(View.GONE);
                        }
                    }
                    return;
                }
                Statics.logLoginShowOrClick("allin_sdk_realname_show_reward");
                // 在条件成立的情况下分割线显示出来
                mGiftDivider.setVisibility(View.VISIBLE);
                mGiftsNameContainer.setVisibility(View.VISIBLE);
                mGiftsContainer.setVisibility(View.VISIBLE);
                mGiftHintView.setVisibility(View.VISIBLE);
                phoneQuickLoginBtn.setText(ResourceManager.getString(getActivity(), "kwai_tip_certification_submit"));
                // Uses the system display metrics rather than the activity's resources to convert
                // sizes.
                DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
                // 以px为单位的字体大小
                float fontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 10, dm);
                // dp转px
                int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, dm);
                List<CertificationGameGiftsResponse.CertActivityConfigBean> displayGifts = beans;
                // At most four gifts are shown; with six entries only the first four are rendered.
                if (beans.size() > 4) {
                    displayGifts = displayGifts.subList(0, 4);
                }
                try {
                    for (CertificationGameGiftsResponse.CertActivityConfigBean bean : displayGifts) {
                        // 为每个礼物建立一个显示名称的TextView
                        TextView nameTv = new TextView(getActivity());
                        nameTv.setTextSize(fontSize);
                        nameTv.setTextColor(Color.parseColor("#666666"));
                        nameTv.setText(bean.getName());
                        nameTv.setGravity(Gravity.CENTER);
                        nameTv.setMaxWidth(iconSize);
                        nameTv.setMaxLines(1);
                        nameTv.setEllipsize(TextUtils.TruncateAt.END);
                        // Names and icons go into two separate rows, each item with weight 1, so
                        // the i-th name sits in the same column as the i-th icon.
                        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                        tvParams.gravity = Gravity.CENTER_HORIZONTAL;
                        tvParams.weight = 1;
                        // 添加TextView
                        mGiftsNameContainer.addView(nameTv, tvParams);
                        // 建立一个ImageView用来放置图片,先显示默认图片
                        ImageView iconIV = new ImageView(getActivity());
                        iconIV.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        // The default picture stays if the image request returns no bitmap.
                        iconIV.setImageResource(ResourceManager.findDrawableByName(getActivity(), "kwai_certificaiton_gift_default_pic"));
                        LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(iconSize, iconSize);
                        ivParams.weight = 1;
                        // 图片水平居中显示
                        ivParams.gravity = Gravity.CENTER_HORIZONTAL;
                        // 添加ImageView
                        mGiftsContainer.addView(iconIV, ivParams);
                        // 图片请求
                        requestGiftImage(bean.getIcon(), iconIV);
                    }
                } catch (Exception e) {
                    // An exception part-way through leaves the gifts added so far on screen; it is
                    // logged and not rethrown.
                    Log.e(TAG, android.util.Log.getStackTraceString(e));
                }

            }
        });
    }

    /**
     * A null list means no callbacks are registered and nothing is reported; otherwise each
     * callback gets code -101.
     */
    private void cancelUserCertification() {
        List<CertificationCallback> certificationCallbackList = CertificationGlobalData.getCertificationCallbackList();
        if (certificationCallbackList == null) {
            return;
        }
        for (CertificationCallback callback : certificationCallbackList) {
            callback.onCertificationFailure(-101, " cancel by user");
        }
    }

    /**
     * Notifies each registered callback; a null list is skipped.
     */
    private void userCertificationSuccess() {
        List<CertificationCallback> certificationCallbackList = CertificationGlobalData.getCertificationCallbackList();
        if (certificationCallbackList == null) {
            return;
        }
        for (CertificationCallback callback : certificationCallbackList) {
            callback.onCertificationSuccess();
        }
    }

    /**
     * -1000 is the sentinel for a missing or unreadable code and maps to the bind-fail resource
     * text. Any other code returns the given message unchanged.
     */
    private String getErrorMsgByCode(int errorCode, String errorMsg) {
        if (errorCode == -1000) {
            return ResourceManager.getString(getActivity(), "kwai_certification_bind_fail");
        }
        return errorMsg;
    }

    @Override
    public void finish() {
        // Hides the keyboard from whichever field holds focus before the view closes.
        if (inputEdt.isFocused()) {
            SoftKeyBoardUtils.hideSoftKeyBoard(getActivity(), inputEdt);
        }
        if (idInputEdt.isFocused()) {
            SoftKeyBoardUtils.hideSoftKeyBoard(getActivity(), idInputEdt);
        }
        super.finish();
        HashMap<String, String> hashMap = new HashMap<>();
        // Logs the final outcome once per finish: "1" after a successful verification, "2"
        // otherwise.
        hashMap.put("result", hasCertification ? "1" : "2");//成功 : 失败
        Statics.logLoginShowOrClick("allin_sdk_realname", hashMap);
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void onBackPressed() {
        // Unlike the close button, back press does not run exitAntiViewOperate, so it never forces
        // a logout.
        finish();
        cancelUserCertification();
    }

    /**
     * 从服务器获取实名送礼
     */
    private void requestGameGifts(final Context context, final String gameId, final String gameToken) {
        // When the config disables the certification activity, no request is made and no overlay
        // is shown.
        if (!CommonConfigManager.isEnableCertActivity()) return;
        showLoadingView();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // A blocking call on the AsyncTask executor; its reply is passed to renderGifts,
                // which posts back to the UI thread.
                CertificationGameGiftsResponse response = CertificationManager.requestCertificationGameGiftsSync(
                        context, appId, "1", gameId, gameToken);
                dismissLoadingView();
                renderGifts(response.getCertActivityConfig());
            }
        });
    }

    /**
     * 图片的请求
     */
    private void requestGiftImage(String bitmapUrl, final ImageView iv) {
        // The bitmap callback sets the image on the ImageView captured here; a null bitmap keeps
        // the default picture.
        BitmapUtil.requestBitmap(bitmapUrl, new BitmapUtil.BitmapListener() {
            @Override
            public void handleBitmap(Bitmap bitmap) {
                if (bitmap == null) return;
                iv.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * 验证输入是否符合
     * return 0 成功
     * return 3 身份证或姓名为空
     * return 4 姓名不全是汉字
     */
    private int verifyInput() {
        String inputName = inputEdt.getText().toString();
        String inputID = idInputEdt.getText().toString();
        // Empty means zero length, so a name of only spaces passes this check and then fails the
        // character test below.
        if (TextUtils.isEmpty(inputID) || TextUtils.isEmpty(inputName)) {
            return ERROR_INPUT_ID_OR_NAME;
        }
        char[] inputNameChars = inputName.toCharArray();
        // Every character must be a CJK ideograph, so "张三" passes while "张 三" or a trailing space
        // returns ERROR_INPUT_NAME.
        for (char inputNameChar : inputNameChars) {
            if (!isChinese(inputNameChar)) {
                return ERROR_INPUT_NAME;
            }
        }
        return INPUT_VALID;
    }

    /**
     * 检验是否为汉字
     */
    private boolean isChinese(char c) {
        // Tests a single UTF-16 char, so a character outside the basic plane arrives as surrogate
        // halves, which fall outside these three blocks and are rejected.
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A) {
            return true;
        }
        return false;
    }

}
