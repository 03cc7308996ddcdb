/*
 * Runs the shared part of a phone-number login: it holds the host activity, a request code and a
 * listener, and posts all UI work to a main-looper handler. Subclasses call init first, then
 * gotoLogin to store the listener and request code, then pass raw server replies to
 * showAuthWebView. A reply with result 1 opens an H5 authorization frame whose cookie is built
 * from that reply. Result 100110031 opens an account picker, which fetches a token for the chosen
 * user on a background thread and then opens the same H5 frame. Any other result is only logged,
 * and release drops pending posts and every held reference.
 */
package com.kwai.opensdk.phonelogin;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.login.KwaiH5LoginView;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.common.Constant;
import com.kwai.common.internal.view.LoadingView;
import com.kwai.opensdk.manager.GameTokenManager;
import com.kwai.opensdk.view.MultiUserSelectView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BasePhoneLoginManager {
    private static final String TAG = "BasePhoneLoginManager";

    protected Activity mActivity;
    protected int mRequestCode;
    /**
     * Bound to the main looper so that work posted from AsyncTask threads still runs on the UI
     * thread. release sets it to null, and after that runOnMainThread drops every runnable without
     * running it.
     */
    private Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Always posts rather than running inline, so even a call made on the main thread runs later,
     * after the current message.
     */
    protected void runOnMainThread(Runnable runnable) {
        if (mMainThreadHandler != null) {
            mMainThreadHandler.post(runnable);
        }
    }
    /**
     * Written and cleared only inside main-thread runnables, so show and dismiss calls take effect
     * in the order the handler queue runs them.
     */
    private LoadingView mLoadingView;
    /**
     * Set by gotoLogin. It gets onShowThirdView when a frame opens and onHideThirdView when the
     * flow ends or control returns to the activity.
     */
    private PhoneLoginListener mLoginListener;
    public void init(Activity activity) {
        mActivity = activity;
    }

    public void release() {
        if (mMainThreadHandler != null) {
            mMainThreadHandler.removeCallbacksAndMessages(null);
        }
        // Copied to a local because the field is nulled below, before the posted removal runs. The
        // handler is still set when the removal is posted here, so this last removal is queued
        // before the handler reference is dropped.
        final LoadingView loadingView = mLoadingView;
        if (loadingView != null) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    loadingView.removeSelf();
                }
            });
        }
        mActivity = null;
        mMainThreadHandler = null;
        mLoadingView = null;
        mLoginListener = null;
    }

    /**
     * Only records state. The subclass overload calls this first and then opens its own view.
     */
    public void gotoLogin(int requestCode, PhoneLoginListener listener) {
        mLoginListener = listener;
        mRequestCode = requestCode;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes other than the one stored by gotoLogin are ignored. A match closes the spinner and
        // tells the listener the extra view is gone.
        if (requestCode == mRequestCode) {
            dismissLoadingView();
            if (mLoginListener != null) {
                mLoginListener.onHideThirdView();
            }
        }
    }

    protected void showLoadingView() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // mActivity is read when this runnable runs, not when it is posted. A spinner
                // already held in the field is replaced without being removed, so callers pair
                // each show with one dismiss.
                mLoadingView = LoadingView.show(mActivity, false);
            }
        });
    }

    protected void dismissLoadingView() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingView != null) {
                    mLoadingView.removeSelf();
                    mLoadingView = null;
                }
            }
        });
    }

    protected void showErrorTip(final int errorCode, final String errorMsg) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Only logs at error level. No UI is shown for the error.
                Log.e(TAG, " showErrorTip " + errorCode + "  " + errorMsg);
            }
        });
    }

    /**
     * data is the raw JSON text of a token reply. It is parsed inside the posted runnable, so a
     * parse failure is caught there and reported with code 0.
     */
    protected void showAuthWebView(final int requestCode, final String scope, final String data) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject response = new JSONObject(data);
                    if (response.optInt("result") == 1) {
                        // No dismiss is needed before this call because showH5AuthView closes the
                        // spinner itself.
                        showH5AuthView(requestCode, scope, response);
                    } else if (response.optInt("result") == 100110031) {
                        // several accounts share this phone number
                        dismissLoadingView();
                        showMultiUserSelectView(requestCode, scope, response);
                    } else {
                        dismissLoadingView();
                        // Any other result ends the flow, and the reply's own result and error_msg
                        // go to the error log.
                        showErrorTip(response.optInt("result"), response.optString("error_msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissLoadingView();
                    showErrorTip(0, e.getMessage() + "");
                }
            }
        });
    }

    /**
     * countryCode, multiUserToken and phone are read with optString, so a missing key becomes an
     * empty string. getJSONArray throws when userInfos is absent, which falls into the catch below
     * and logs code 0 without adding any view.
     */
    protected void showMultiUserSelectView(final int requestCode, final String scope, final JSONObject response) {
        if (mLoginListener != null) {
            mLoginListener.onShowThirdView();
        }
        List<MultiUserSelectView.MultiUserInfo> userInfos = new ArrayList<>();
        try {
            final String countryCode = response.optString("countryCode");
            final String multiUserToken = response.optString("multiUserToken");
            final String phone = response.optString("phone");
            JSONArray list = response.getJSONArray("userInfos");
            for (int i = 0; i < list.length(); i++) {
                JSONObject userInfo = list.getJSONObject(i);
                if (userInfo != null) {
                    MultiUserSelectView.MultiUserInfo multiUserInfo = new MultiUserSelectView.MultiUserInfo(userInfo.optString("name"), userInfo.optString("headUrl"), userInfo.optString("userId"));
                    userInfos.add(multiUserInfo);
                }
            }

            // The selection callback captures countryCode, phone and multiUserToken from this
            // reply, and the second token request is made only once a user is picked.
            MultiUserSelectView multiUserSelectView = new MultiUserSelectView(mActivity, new MultiUserSelectView.UserSelectListener() {
                @Override
                public void onSelected(final MultiUserSelectView.MultiUserInfo userInfo) {
                    // A non-null choice fetches a token for that user's id off the main thread. A
                    // null choice is treated as a cancel and only hides the third view.
                    if (userInfo != null) {
                        showLoadingView();
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                // A blocking network call, which is why it runs inside AsyncTask.
                                // An empty reply is reported with code -10002.
                                String response = GameTokenManager.getTokenByTargetId(mActivity, countryCode, phone, multiUserToken, userInfo.userId);
                                // Can be called from this worker thread because it only posts to
                                // the main handler.
                                dismissLoadingView();
                                if (TextUtils.isEmpty(response)) {
                                    showErrorTip(-10002, "");

                                    runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mLoginListener != null) {
                                                mLoginListener.onHideThirdView();
                                            }
                                        }
                                    });

                                } else {
                                    try {
                                        // Parsed on the worker thread so that a bad reply is
                                        // caught below. Only the view creation is posted to the
                                        // main thread.
                                        final JSONObject r = new JSONObject(response);
                                        runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showH5AuthView(requestCode, scope, r);
                                            }
                                        });

                                    } catch (Exception e) {
                                        Log.e(TAG, e.getMessage() + "");
                                        showErrorTip(0, e.getMessage() + "");

                                        runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mLoginListener != null) {
                                                    mLoginListener.onHideThirdView();
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    } else {

                        if (mLoginListener != null) {
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mLoginListener != null) {
                                        mLoginListener.onHideThirdView();
                                    }
                                }
                            });
                        }
                    }
                }

            }, userInfos);

            // Reuses the current frame container when one exists, and otherwise creates one for
            // the activity.
            FrameViewContainer container = FrameViewContainer.getCurrent();
            if (container == null) {
                container = FrameViewContainer.newInstance(mActivity);
            }
            container.addFrame(multiUserSelectView);

        } catch (Exception e) {
            Log.e(TAG, e.getMessage() + "");
            showErrorTip(0, e.getMessage() + "");
        }
    }

    /**
     * Both callers reach this method from a main-thread runnable, since it builds and adds a view
     * directly.
     */
    protected void showH5AuthView(int requestCode, String scope, JSONObject result) {
        if (mLoginListener != null) {
            mLoginListener.onShowThirdView();
        }
        dismissLoadingView();
        Bundle bundle = new Bundle();

        // The authorization URL does not depend on the reply. Only the cookie built from the reply
        // carries its token and user id.
        String url = Constant.getWebLoginUrl(CommonConfigManager.getAppId(), "code", "1234", scope, KwaiAPIFactory.getContext());
        bundle.putString("extra_url", url);
        bundle.putInt("extra_request_code", requestCode);
        bundle.putString("extra_cookie", getCookie(result));
        bundle.putBoolean("extra_is_authorization_h5_page", true);
        FrameView kwaiH5LoginView = new KwaiH5LoginView(mActivity, bundle);
        kwaiH5LoginView.setRequest(requestCode);
        FrameViewContainer container = FrameViewContainer.getCurrent();
        if (container == null) {
            container = FrameViewContainer.newInstance(mActivity);
        }
        container.addFrame(kwaiH5LoginView);
    }

    /**
     * Builds a semicolon-separated cookie, and missing keys give empty values. For example, st abc
     * and userId 42 yield kuaishou.oauth_st=abc;userId=42;did= followed by the device id.
     */
    private String getCookie(JSONObject response) {
        StringBuilder sb = new StringBuilder();
        String st = response.optString("kuaishou.oauth_st");
        String userId = response.optString("userId");
        sb.append("kuaishou.oauth_st" + "=" + st).append(";");
        sb.append("userId=" + userId).append(";");
        sb.append("did=" + CommonConfigManager.getDeviceId(mActivity));
        return sb.toString();
    }
}
