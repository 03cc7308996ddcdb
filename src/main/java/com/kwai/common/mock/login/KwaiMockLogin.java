/*
 * Runs the SDK's own phone login as a form laid over the current activity, with MockLoginPresenter
 * doing the requests and calling back through IKwaiMockLogin. login builds the form inside the
 * current FrameViewContainer, and the form's buttons pass the phone and code to the presenter.
 * showMultiUserSelect fills the account list when the phone has several, and showWelcome closes
 * the form. mLoginView is the shared state: it is cleared through closeLoginView before a new form
 * is set, so at most one form is held. loginOut and refreshToken work through MockLoginModel and
 * report to AllInServer or the user dispatcher's listener.
 */
package com.kwai.common.mock.login;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.AllInServer;
import com.kwai.common.Code;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.mock.login.bean.GameLoginBean;
import com.kwai.common.mock.login.bean.LogoutBean;
import com.kwai.common.mock.login.bean.MobileTokenBean;
import com.kwai.common.mock.login.model.MockLoginModel;
import com.kwai.common.mock.login.presenter.MockLoginPresenter;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.AllInUserListener;

import java.util.List;

/**
 * The SDK's own phone login, used when no channel login is packed in: a phone and SMS code form
 * over the game, then the account choice when the phone has several, then the web authorization
 * (MockLoginPresenter drives the steps). The result reaches the user dispatcher's listener.
 */
public class KwaiMockLogin implements IKwaiMockLogin {

    private static final KwaiMockLogin INSTANCE = new KwaiMockLogin();

    /**
     * Created with this instance, so the presenter's screen calls come back to this singleton's
     * methods.
     */
    private final MockLoginPresenter mPresenter = new MockLoginPresenter(this);
    private MockLoginView mLoginView;

    private KwaiMockLogin() {
    }

    public static KwaiMockLogin getInstance() {
        return INSTANCE;
    }

    /**
     * Shows the phone login form over the activity; a form already open is brought back.
     */
    public void login(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any open form is removed and dropped first, so the player gets a new empty form
                // rather than the old one with its typed text.
                closeLoginView();
                mLoginView = new MockLoginView(activity, new Bundle());
                // An existing container is reused; a new container is made on this activity only
                // when none exists.
                FrameViewContainer container = FrameViewContainer.getCurrent();
                if (container == null) {
                    container = FrameViewContainer.newInstance(activity);
                }
                container.addFrame(mLoginView);
            }
        });
    }

    /**
     * The open login form, or null.
     */
    public MockLoginView getLoginView() {
        return mLoginView;
    }

    /**
     * Ends the login on the server, then locally, and tells the listener; a server failure is
     * told as an error and the login is kept.
     */
    public void loginOut() {
        KwaiHttp.KwaiHttpDescriber<LogoutBean> request = MockLoginModel.getInstance().requestLoginOut();
        if (request == null) {
            // Nothing held in memory: only the local copy needs clearing.
            MockLoginModel.getInstance().loginOut();
            AllInServer.getInstance().onLoginOut();
            return;
        }
        request.subscribe(new KwaiHttp.KwaiHttpSubscriber<LogoutBean>() {
            @Override
            public void onFailure(Exception e) {
                // On a failed request the local login is not cleared, and the game hears
                // onLoginOutFail with -1.
                AllInServer.getInstance().onLoginOutFail(-1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(LogoutBean logoutBean) {
                // Local state is cleared only after the server confirms, and only then does the
                // game hear onLoginOut.
                if (logoutBean != null && logoutBean.isSuccess()) {
                    MockLoginModel.getInstance().loginOut();
                    AllInServer.getInstance().onLoginOut();
                } else {
                    // The code is -1 when no answer came, otherwise the server's result field.
                    AllInServer.getInstance().onLoginOutFail(logoutBean == null ? -1 : logoutBean.getResult(),
                            logoutBean == null ? "logout failed" : String.valueOf(logoutBean.getError_msg()));
                }
            }
        });
    }

    /**
     * Gets a new game token with the refresh token; the listener hears the account with the new
     * token, or the failure.
     */
    public void refreshToken() {
        MockLoginModel.getInstance().refreshToken(new MockLoginModel.LoginCallback() {
            @Override
            public void loginFailed(String errorMsg) {
                AllInUserListener listener = KwaiUserDispatcher.getInstance().getListener();
                if (listener != null) {
                    // Refresh failures reach the listener with -1 and the model's message.
                    listener.onError(-1, errorMsg);
                }
            }

            @Override
            public void loginSuccess(GameLoginBean gameLoginBean) {
                // With no listener set, a successful refresh is not dispatched.
                if (KwaiUserDispatcher.getInstance().getListener() != null) {
                    mPresenter.dispatchLoginResult(gameLoginBean);
                }
            }
        });
    }

    @Override
    public void showMultiUserSelect(final List<MobileTokenBean.UserInfo> userInfos, final String phone,
                                    final String multiUserToken) {
        // Read once into a local so that a close between the null check and the post cannot null
        // it under the runnable. If there is no form, the list is dropped.
        final MockLoginView view = mLoginView;
        if (view != null) {
            view.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.showUsers(userInfos, phone, multiUserToken);
                }
            });
        }
    }

    /**
     * The login is done: the form closes and the player is greeted.
     */
    @Override
    public void showWelcome(final String userName) {
        // Uses the last known activity rather than the form's own. With no activity there is no
        // greeting, and the form stays open.
        final Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeLoginView();
                // A null name gives a greeting with an empty name.
                ToastManager.showToast(activity, "欢迎回来，" + (userName == null ? "" : userName));
            }
        });
    }

    private void closeLoginView() {
        if (mLoginView != null) {
            FrameViewContainer container = FrameViewContainer.getCurrent();
            if (container != null) {
                container.remove(mLoginView);
            }
            mLoginView = null;
        }
    }

    /**
     * Shared by the close mark and the back key. It removes the form and reports
     * Code.LOGIN_FAIL_CANCEL to the user listener if one is set.
     */
    private void cancel() {
        closeLoginView();
        AllInUserListener listener = KwaiUserDispatcher.getInstance().getListener();
        if (listener != null) {
            listener.onError(Code.LOGIN_FAIL_CANCEL, "user cancel");
        }
    }

    /**
     * The phone login form. Its views carry tags (phone_et, code_et, request_code_btn, login_btn,
     * close_btn, users_layout) so they can be found.
     */
    public class MockLoginView extends FrameView {
        private final FrameLayout mRoot;
        private final EditText mPhoneEt;
        private final EditText mCodeEt;
        private final LinearLayout mUsersLayout;

        MockLoginView(final Activity activity, Bundle bundle) {
            super(activity, bundle);
            // 20dp of padding around the panel, also used at half height for the close mark's top
            // and bottom.
            int padding = dp(activity, 20);
            mRoot = new FrameLayout(activity);
            LinearLayout panel = new LinearLayout(activity);
            panel.setOrientation(LinearLayout.VERTICAL);
            panel.setBackgroundColor(Color.WHITE);
            panel.setPadding(padding, padding, padding, padding);

            TextView title = new TextView(activity);
            title.setText("手机号登录");
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            title.setTextColor(Color.BLACK);
            title.setGravity(Gravity.CENTER);
            panel.addView(title);

            mPhoneEt = new EditText(activity);
            mPhoneEt.setTag("phone_et");
            mPhoneEt.setHint("请输入手机号");
            mPhoneEt.setInputType(InputType.TYPE_CLASS_PHONE);
            panel.addView(mPhoneEt);

            Button requestCode = new Button(activity);
            requestCode.setTag("request_code_btn");
            requestCode.setText("获取验证码");
            requestCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The phone is trimmed before the empty check, so a field holding only spaces
                    // counts as empty.
                    String phone = mPhoneEt.getText().toString().trim();
                    if (TextUtils.isEmpty(phone)) {
                        ToastManager.showToast(activity, "请输入手机号");
                        return;
                    }
                    mPresenter.requestMobileCode(phone);
                }
            });
            panel.addView(requestCode);

            mCodeEt = new EditText(activity);
            mCodeEt.setTag("code_et");
            mCodeEt.setHint("请输入验证码");
            mCodeEt.setInputType(InputType.TYPE_CLASS_NUMBER);
            panel.addView(mCodeEt);

            Button login = new Button(activity);
            login.setTag("login_btn");
            login.setText("登录");
            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String phone = mPhoneEt.getText().toString().trim();
                    String code = mCodeEt.getText().toString().trim();
                    // Both fields are required, and the presenter gets the trimmed values.
                    if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
                        ToastManager.showToast(activity, "请输入手机号和验证码");
                        return;
                    }
                    mPresenter.smsCodeLogin(phone, code);
                }
            });
            panel.addView(login);

            mUsersLayout = new LinearLayout(activity);
            mUsersLayout.setTag("users_layout");
            mUsersLayout.setOrientation(LinearLayout.VERTICAL);
            mUsersLayout.setVisibility(View.GONE);
            panel.addView(mUsersLayout);

            // The panel is 300dp wide and centred. The close mark is added after it at the root's
            // top end, so it is drawn above the panel.
            mRoot.addView(panel, new FrameLayout.LayoutParams(dp(activity, 300),
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            TextView close = new TextView(activity);
            close.setTag("close_btn");
            close.setText("\u00D7");
            close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            close.setPadding(padding, padding / 2, padding, padding / 2);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel();
                }
            });
            mRoot.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }

        /**
         * Lists the accounts of the phone; picking one finishes the login with it.
         */
        void showUsers(List<MobileTokenBean.UserInfo> users, final String phone, final String multiUserToken) {
            // Cleared first so that a second list replaces the first instead of adding to it. A
            // null list leaves it empty and keeps its current visibility.
            mUsersLayout.removeAllViews();
            if (users == null) {
                return;
            }
            for (final MobileTokenBean.UserInfo user : users) {
                TextView item = new TextView(getActivity());
                item.setTag("user_" + user.getUserId());
                // An account with no name shows its user id, which is also the suffix of the row's
                // tag.
                item.setText(TextUtils.isEmpty(user.getName()) ? user.getUserId() : user.getName());
                item.setPadding(0, dp(getActivity(), 8), 0, dp(getActivity(), 8));
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap sends back the phone and token given with this list, together
                        // with the picked user id.
                        mPresenter.multiUserSelect(phone, user.getUserId(), multiUserToken);
                    }
                });
                mUsersLayout.addView(item);
            }
            mUsersLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public View getView() {
            return mRoot;
        }

        @Override
        public void onBackPressed() {
            cancel();
        }
    }

    /**
     * applyDimension gives a float that the cast truncates: 8dp at density 1.33 is 10.64, so 10
     * pixels.
     */
    private static int dp(Activity activity, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }
}
