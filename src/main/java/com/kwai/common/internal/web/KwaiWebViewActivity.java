/*
 * Hosts a web page in its own screen, driven entirely by the starting Intent's extras, and reports
 * back to the caller through the activity result. onCreate picks a packaged layout or builds the
 * views in code, then processIntent fills the fields and initView wires up the title bar, clears
 * cookies and loads the URL by GET or POST. The request code chosen by the caller decides how
 * navigations are treated in the override callback: for login it captures the redirect, for
 * payment it reloads with a Referer header, and for the user centre it hooks account switching and
 * binding. Activity results and permission results are forwarded to the file picker and to both JS
 * bridge proxies.
 */
package com.kwai.common.internal.web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.config.CommonConfigManager;
import com.google.gson.Gson;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.login.GameLoginResponse;
import com.kwai.common.login.GameToken;
import com.kwai.common.utils.FilePicker;
import com.kwai.common.utils.KwaiUtil;
import com.kwai.common.utils.SystemUtil;
import com.kwai.opensdk.kwaigame.client.face.IWXHandler;
import com.kwai.opensdk.kwaigame.internal.common.CommonManager;
import com.kwai.opensdk.kwaigame.internal.manager.WxManager;

import java.util.HashMap;
import java.util.Map;

public class KwaiWebViewActivity extends Activity {
    private static final String TAG = "KwaiWebViewActivity";
    /**
     * Shared by every instance because it is static; each callback only forwards to the entry held
     * by CommonManager, and does nothing when no entry is set. It is registered before the
     * switch-account flow and unregistered in onDestroy.
     */
    private static IWXHandler mWxHandler = new IWXHandler() {
        @Override
        public void onActivityCreate(Activity activity) {
            if (CommonManager.getWxEntry() != null) {
                CommonManager.getWxEntry().onActivityCreate(activity);
            }
        }

        @Override
        public void onReq(Activity activity, Object baseReq) {
            if (CommonManager.getWxEntry() != null) {
                CommonManager.getWxEntry().onReq(activity, baseReq);
            }
        }

        @Override
        public void onResp(Activity activity, Object baseResp) {
            if (CommonManager.getWxEntry() != null) {
                CommonManager.getWxEntry().onResp(activity, baseResp);
            }
        }
    };
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_REQUEST_CODE = "extra_request_code";
    public static final String EXTRA_CODE = "EXTRA_CODE";
    public static final String EXTRA_CODE_LOGIN_V2_TYPE = "EXTRA_CODE_LOGIN_V2_TYPE";
    public static final String EXTRA_REFERER = "extra_referer";
    public static final String EXTRA_LOAD_URL_METHOD = "extra_load_url_method";
    public static final String EXTRA_POST_PARAM = "extra_post_param";
    public static final String IS_TOURIST_ALLOW = "IS_TOURIST_ALLOW";

    public static final String EXTRA_NEED_SHOW_TITLE = "extra_need_show_title";
    /**
     * These codes arrive in EXTRA_REQUEST_CODE and select how initView's URL override callback
     * behaves; REQUEST_CODE_SWITCH_ACCOUNT is sent to the login view as EXTRA_CODE, and
     * REQUEST_CODE_BIND is matched when a result comes back.
     */
    public static final int REQUEST_CODE_LOGIN = 1000;
    public static final int REQUEST_CODE_WX_PAY = 1001;
    public static final int REQUEST_CODE_ALI_PAY = 1002;
    public static final int REQUEST_CODE_USER_CENTER = 1003;
    public static final int REQUEST_CODE_BIND = 2001;
    public static final int REQUEST_CODE_SWITCH_ACCOUNT = 3001;
    public static final int REQUEST_CODE_REQUEST_NEW_AUTHORITY = 3002;
    /**
     * Read from EXTRA_LOAD_URL_METHOD: METHOD_POST_URL sends postExtraParam as the POST body, and
     * any other value loads the URL with a plain GET.
     */
    public static final int METHOD_LOAD_URL = 0;
    public static final int METHOD_POST_URL = 1;
    public static final String EXTRA_GAME_WEBVIEW_ID = "game_webview_id";

    private AllInDefaultWebView mAllInDefaultWebView;
    private String mReferer = "";
    private String title;
    private String url = "";
    private int requestCode;
    private boolean needShowTitle;
    private int method = METHOD_LOAD_URL;
    private String postExtraParam = "";
    /**
     * Stays null except for REQUEST_CODE_WX_PAY, where initView fills it with the Referer header
     * that is sent again on every intercepted navigation.
     */
    private Map<String, String> head = null;
    private TextView titleTv;
    private ImageView backIv;
    private TextView rightTv;
    private ImageView redDotIv;
    private ProgressBar progressBar;
    private RelativeLayout titleBar;
    /**
     * Set in onCreate when the named layout resource cannot be found (lookup returns 0); initView
     * then creates its views in code instead of looking them up by name.
     */
    private boolean mIsDynamicBuildLayout;
    protected WebViewJsBridgeProxyManager webViewJsBridgeProxyManager;
    private int gameWebViewId;

    /**
     * Lets page scripts control the right-hand title button: an empty text hides the button,
     * clears its click handler and also hides the red dot, while a non-empty text shows it with
     * the given listener.
     */
    private WebViewJsBridgeProxyManager.TitleBarListener titleBarListener = new WebViewJsBridgeProxyManager.TitleBarListener() {
        @Override
        public void setRightBtnText(String btnText, View.OnClickListener listener) {
            if (TextUtils.isEmpty(btnText)) {
                rightTv.setVisibility(View.GONE);
                rightTv.setOnClickListener(null);
                redDotIv.setVisibility(View.GONE);
                return;
            }
            rightTv.setVisibility(View.VISIBLE);
            rightTv.setText(btnText);
            rightTv.setOnClickListener(listener);
        }

        @Override
        public void setRightRedDotVisible(boolean isVisible) {
            if (isVisible) {
                redDotIv.setVisibility(View.VISIBLE);
            } else {
                redDotIv.setVisibility(View.GONE);
            }
        }
    };

    private LinearLayout mRootLinearLayout;
    private boolean mIsAllowSSL;

    /**
     * A true argument means a result has already been set (the login redirect sets RESULT_OK with
     * the URL), so it is left in place; a false argument sets RESULT_CANCELED before finishing.
     */
    private void closeAct(boolean isFinishByUrl) {
        if (!isFinishByUrl) {
            setResult(RESULT_CANCELED, null);
        }
        finish();
    }


    /**
     * Needs processIntent to have run and the content view to be set, because it reads title,
     * needShowTitle, requestCode, method and url, and in dynamic mode adds views to
     * mRootLinearLayout. onNewIntent calls it again for each new Intent.
     */
    private void initView() {
        // Resource views are found by name, so the packaged layout must contain these ids or the
        // casts and the progressBar call will fail.
        if (!mIsDynamicBuildLayout) {
            mAllInDefaultWebView = (AllInDefaultWebView) ResourceManager.findViewByName(this, "activity_kwai_wb");
            backIv = (ImageView) ResourceManager.findViewByName(this, "back_iv");
            titleTv = (TextView) ResourceManager.findViewByName(this, "title_tv");
            titleBar = (RelativeLayout) ResourceManager.findViewByName(this, "title_bar");
            progressBar = (ProgressBar) ResourceManager.findViewByName(this, "progressBar");
            rightTv = (TextView) ResourceManager.findViewByName(this, "right_tv");
            redDotIv = (ImageView) ResourceManager.findViewByName(this, "red_dot_iv");
            progressBar.setVisibility(View.VISIBLE);
        } else {
            // Builds a vertical stack in code: a 49dp white title bar with the back button and
            // centred title, a 3dp horizontal progress bar, then the web view filling the rest.
            titleBar = new RelativeLayout(this);
            LinearLayout.LayoutParams titleBarLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, KwaiUtil.dp2px(49.0f));
            titleBar.setBackgroundColor(Color.WHITE);
            titleBar.setLayoutParams(titleBarLayoutParams);

            backIv = new ImageButton(this);
            RelativeLayout.LayoutParams backLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            backLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            backLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            backIv.setLayoutParams(backLayoutParams);
            backIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeAct(false);
                }
            });
            titleBar.addView(backIv);


            titleTv = new TextView(this);
            titleTv.setTextColor(Color.BLACK);
            titleTv.setGravity(Gravity.CENTER);
            titleTv.setTextSize(KwaiUtil.dp2px(8.0f));
            RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            titleTv.setLayoutParams(titleLayoutParams);
            titleBar.addView(titleTv);
            mRootLinearLayout.addView(titleBar);

            progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setProgress(0);
            LinearLayout.LayoutParams progressBarLayoutParams = new LinearLayout.LayoutParams(SystemUtil.getScreenWidth(this), KwaiUtil.dp2px(3.0f));
            progressBar.setLayoutParams(progressBarLayoutParams);
            mRootLinearLayout.addView(progressBar);

            mAllInDefaultWebView = new AllInDefaultWebView(this);
            mAllInDefaultWebView.setLayoutParams(new LinearLayout.LayoutParams(SystemUtil.getScreenWidth(this), RelativeLayout.LayoutParams.MATCH_PARENT));
            mRootLinearLayout.addView(mAllInDefaultWebView);

            rightTv = new TextView(this);
            redDotIv = new ImageView(this);
        }
        // An empty or missing title keeps whatever text the view already has; the page title can
        // still fill it later through the title bar handler.
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }
        // needShowTitle defaults to true in processIntent, so the bar is hidden only when the
        // caller passes false explicitly.
        if (needShowTitle) {
            titleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.GONE);
        }

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAct(false);
            }
        });

        // Runs before the first load, so every page opened here starts with an empty cookie store;
        // the switch-account flow syncs cookies again through the JS bridge proxy before
        // reloading.
        removeAllCookie();

        // Only the payment flow sends this Referer; it is used when intercepted navigations are
        // reloaded below.
        if (requestCode == REQUEST_CODE_WX_PAY) {
            head = new HashMap<String, String>(1);
            head.put("Referer", "https://mpay.ssl.kuaishou.com");
        }
        // The boolean returned reports whether this callback handled the URL itself. Each branch
        // is keyed on requestCode, so for any other code, or a URL matching no redirect prefix, it
        // returns false and leaves the navigation alone.
        mAllInDefaultWebView.setOverrideUrlCallback(new AllInDefaultWebView.OverrideUrlCallback() {
            @Override
            public boolean loadUrl(final String url) {
                boolean isIntercept = false;
                // Compared by prefix, so a redirect carrying a query string, such as the redirect
                // URL followed by a code parameter, still matches; the full URL is returned to the
                // caller under the "result" extra.
                if (requestCode == REQUEST_CODE_LOGIN && url.startsWith(KwaiGameConstant.getLoginRedirectUrl(KwaiWebViewActivity.this))) {
                    isIntercept = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent data = new Intent();
                            data.putExtra("result", url);
                            setResult(RESULT_OK, data);
                            closeAct(true);
                        }
                    });
                } else if (requestCode == REQUEST_CODE_WX_PAY) {
                    // Every navigation is intercepted in payment mode. The configured client proxy
                    // gets the first chance, and only when there is none or it declines is the URL
                    // reloaded with the Referer header.
                    isIntercept = true;
                    IWebViewClientProxy webViewClientProxy = CommonConfigManager.getWebViewClientProxy();
                    if (webViewClientProxy == null || !webViewClientProxy.shouldOverrideUrlLoading(mAllInDefaultWebView.getWebView(), url)) {
                        mAllInDefaultWebView.loadUrl(url, head);
                    }
                } else if (requestCode == REQUEST_CODE_USER_CENTER) {
                    // The switch-account redirect opens the login view with
                    // REQUEST_CODE_SWITCH_ACCOUNT, and the JSON response is later used to reload
                    // the user centre with the new game token.
                    if (url.startsWith(KwaiGameConstant.getSwitchAccountRedirectUrl())) {
                        isIntercept = true;
                        WxManager.getManager().register(mWxHandler);
                        KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_LOGIN).with(KwaiWebViewActivity.EXTRA_CODE, REQUEST_CODE_SWITCH_ACCOUNT).request(new KwaiRouter.RouterResponse() {
                            @Override
                            public void handleResponse(String json) {
                                try {
                                    // Parsing and URL building run inside the try, so malformed
                                    // JSON or a failure while building the URL is only logged and
                                    // the page stays where it was; a response with no token also
                                    // leaves the page unchanged.
                                    GameLoginResponse gameLoginResponse = new Gson().fromJson(json, GameLoginResponse.class);
                                    if (gameLoginResponse != null) {
                                        GameToken gameToken = gameLoginResponse.getGameToken();
                                        if (gameToken != null) {
                                            String userCenterUrl = KwaiGameConstant.getGameRedirectUrl(CommonConfig.getInstance().getAppId(),
                                                    gameToken.getGameId(), gameToken.getGameToken(), KwaiGameConstant.getUserCenterUrl(CommonConfig.getInstance().getHasChange()));
                                            // The cookie sync happens before loadUrl so the
                                            // reloaded user-centre page sees the new session; when
                                            // no JS bridge proxy is configured, the page loads
                                            // without it.
                                            if (CommonConfigManager.getJSBridgeProxy() != null) {
                                                CommonConfigManager.getJSBridgeProxy().syncCookie(userCenterUrl);
                                            }
                                            mAllInDefaultWebView.loadUrl(userCenterUrl);
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, Log.getStackTraceString(e));
                                }
                            }
                        });
                    } else if (url.startsWith(KwaiGameConstant.getBindRedirectUrl())) {
                        // Opens the bind view; onActivityResult reloads the original url when a
                        // REQUEST_CODE_BIND result comes back with RESULT_OK.
                        isIntercept = true;
                        KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_BIND).request();
                    }
                }
                return isIntercept;
            }
        });

        // The page's title replaces the text only when the caller gave no title or hid the title
        // bar. For example, with title "Help" and needShowTitle true, the page's own titles are
        // ignored; an empty page title hides the text view.
        mAllInDefaultWebView.setTitleBarHandler(new AllInDefaultWebView.TitleBarHandler() {
            @Override
            public void handleSetTitleText(String titleStr) {
                if ((TextUtils.isEmpty(title) || needShowTitle == false) && titleTv != null) {
                    titleTv.setVisibility(TextUtils.isEmpty(titleStr) ? View.GONE : View.VISIBLE);
                    titleTv.setText(titleStr);
                }
            }
        });

        // A null postExtraParam is turned into an empty body so that getBytes does not fail.
        if (method == METHOD_POST_URL) {
            // The post parameters go as the request's body.
            mAllInDefaultWebView.getWebView().postUrl(url, (postExtraParam == null ? "" : postExtraParam).getBytes());
        } else {
            mAllInDefaultWebView.loadUrl(url);
        }
    }

    /**
     * Does nothing when the Intent has no extras, so onNewIntent with an empty Intent keeps the
     * previous url and reloads it. Missing keys fall back to defaults: request code 0, title bar
     * shown, GET method, empty referer.
     */
    private void processIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            gameWebViewId = bundle.getInt(EXTRA_GAME_WEBVIEW_ID, 0);
            url = bundle.getString(EXTRA_URL);
            title = bundle.getString(EXTRA_TITLE);
            requestCode = bundle.getInt(EXTRA_REQUEST_CODE, 0);
            needShowTitle = bundle.getBoolean(EXTRA_NEED_SHOW_TITLE, true);
            method = bundle.getInt(EXTRA_LOAD_URL_METHOD, METHOD_LOAD_URL);
            postExtraParam = bundle.getString(EXTRA_POST_PARAM);
            mReferer = bundle.getString(EXTRA_REFERER, "");
        }
    }

    /**
     * The sync manager instance is created before the cookie manager is used, and the removal
     * clears the whole app's WebView cookie store, not just this page's.
     */
    private void removeAllCookie() {
        CookieSyncManager.createInstance(this);
        CookieManager cm = CookieManager.getInstance();
        cm.removeAllCookie();
    }

    public String getCurrentTitleText() {
        // while a title is set and shown, the page's own title is not displayed
        return title;
    }

    /**
     * The file picker and both JS bridge proxies see every result. The configured proxy is
     * optional, but webViewJsBridgeProxyManager is always called, so it must exist, which onCreate
     * ensures before any load.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FilePicker.ins().onActivityResult(requestCode, resultCode, data);

        // A successful bind reloads the starting url so the page shows the updated account state.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_BIND) {
            mAllInDefaultWebView.loadUrl(url);
        }

        if (CommonConfigManager.getJSBridgeProxy() != null) {
            CommonConfigManager.getJSBridgeProxy().onActivityResult(mAllInDefaultWebView.getWebView(), this, requestCode, resultCode, data);
        }
        webViewJsBridgeProxyManager.onActivityResult(mAllInDefaultWebView.getWebView(), this, requestCode, resultCode, data);
    }

    /**
     * Does not call super, so the back key never finishes the activity by itself; the web view
     * handles it, and nothing happens when the view is null.
     */
    @Override
    public void onBackPressed() {
        if (mAllInDefaultWebView != null) {
            mAllInDefaultWebView.onBackPressed();
        }

    }

    /**
     * The content view must be set before initView, because initView either finds views in it by
     * name or adds new ones to mRootLinearLayout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsDynamicBuildLayout = (ResourceManager.findLayoutByName(this, "activity_kwai_web") == 0);
        if (mIsDynamicBuildLayout) {
            mRootLinearLayout = new LinearLayout(this);
            mRootLinearLayout.setOrientation(LinearLayout.VERTICAL);
            mRootLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            setContentView(mRootLinearLayout);
        } else {
            setContentView(ResourceManager.findLayoutByName(this, "activity_kwai_web"));
        }

        webViewJsBridgeProxyManager = new WebViewJsBridgeProxyManager();
        processIntent(getIntent());
        // A missing or empty URL finishes at once with RESULT_CANCELED, and no views are wired.
        if (TextUtils.isEmpty(url)) {
            closeAct(false);
        } else {
            initView();
        }
    }

    /**
     * The handler is unregistered even if the switch-account flow never registered it. Proxy
     * cleanup receives the starting url and runs only when a web view was created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        WxManager.getManager().unRegister(mWxHandler);
        if (mAllInDefaultWebView != null) {
            // 这里需要捕获IllegalArgumentException
            try {
                mAllInDefaultWebView.onDestroy();
            } catch (IllegalArgumentException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
            mAllInDefaultWebView = null;
            if (CommonConfigManager.getJSBridgeProxy() != null) {
                CommonConfigManager.getJSBridgeProxy().onDestory(url);
            }
            webViewJsBridgeProxyManager.onDestory(url);
        }
    }

    /**
     * Reuses the same path as onCreate: re-reads the extras and rebuilds the page, or finishes
     * cancelled when no URL is left.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processIntent(intent);
        if (TextUtils.isEmpty(url)) {
            closeAct(false);
        } else {
            initView();
        }
    }

    /**
     * Forwards the permission outcome to the file picker and, if configured, the JS bridge proxy;
     * the proxy call reads the web view, so it needs initView to have run.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FilePicker.ins().onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (CommonConfigManager.getJSBridgeProxy() != null) {
            CommonConfigManager.getJSBridgeProxy().onRequestPermissionsResult(mAllInDefaultWebView.getWebView(), this, requestCode, permissions, grantResults);
        }
    }
}
