/*
 * Shows a web page inside a layout with a title bar, a progress bar and a bottom toolbar of back,
 * forward, reload, share and return-to-game buttons. processIntent stores the hide flags, share
 * options and orientation from the launch bundle, and initView relies on them when it looks up the
 * views, applies the flags, wires the click listeners and sizes the toolbar. The back, forward and
 * reload buttons are disabled when pressed and re-enabled by onLoadPageFinish from the WebView's
 * history. Orientation changes, the keyboard state and updateToolBarStatus switch the title and
 * bottom bars, and share choices go to the game listener registered under gameWebViewId.
 */
package com.kwai.common.internal.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.common.internal.web.model.AllInWebViewOrientation;
import com.kwai.common.internal.web.model.AllInWebViewShareOption;
import com.kwai.common.utils.ResUtil;
import com.kwai.common.utils.ThreadUtil;

/**
 * @DESC:  游戏样式的webview
 */
public class GameStyleWebView extends BaseWebView {

    /**
     * Bundle keys read by processIntent; the hide_title and hide_progress flags are read there by
     * literal key instead.
     */
    public static final String EXTRA_HIDE_TOOLBAR = "hide_toolbar";
    public static final String EXTRA_SHARE_OPTIONS = "share_options";
    public static final String EXTRA_ORIENTATION = "orientation";


    private Context mContext;

    private RelativeLayout titleBarArea;
    private TextView titleTv;
    private ImageView shareTitleBarIv;

    private WebView webView;
    private ProgressBar progressBar;

    private LinearLayout backArea;
    private LinearLayout forwardArea;
    private LinearLayout reloadArea;
    private LinearLayout shareArea;
    private LinearLayout backGameArea;

    private LinearLayout bottomBarArea;

    private RelativeLayout toolbarArea;
    /**
     * Also changed by updateToolBarStatus; while it is true, adapterViewByOrientation and
     * onKeyBoardStatusChange leave the bars alone.
     */
    private boolean hideToolBar;

    private boolean hideTitle;

    private boolean hideProgress;
    /**
     * Given to WebViewShareDialog.getShareView; a null or empty result hides both share buttons.
     */
    private int shareOptions;
    private AllInWebViewOrientation allInWebViewOrientation;
    /**
     * Toolbar width seen by the last computerBottomLayout pass; it starts at 0, so the first
     * positive width always triggers a pass.
     */
    private int lastToolBarArea;


    public GameStyleWebView(Activity context, AttributeSet paramAttributeSet, Intent intent) {
        super(context, paramAttributeSet, intent);
    }

    public GameStyleWebView(Activity context, AttributeSet paramAttributeSet, int paramInt, Intent intent) {
        super(context, paramAttributeSet, paramInt, intent);
    }

    public GameStyleWebView(Activity context, Intent intent) {
        super(context, intent);
    }


    @Override
    protected String getLayoutName() {
        return "allin_game_webview";
    }

    @Override
    protected void processIntent(Bundle bundle) {
        if (bundle != null) {
            // Missing keys read as false or 0, so a bundle with no extras shows every bar; a null
            // bundle leaves the fields at those same defaults.
            hideToolBar = bundle.getBoolean(EXTRA_HIDE_TOOLBAR);
            hideTitle = bundle.getBoolean("hide_title");
            hideProgress = bundle.getBoolean("hide_progress");
            shareOptions = bundle.getInt(EXTRA_SHARE_OPTIONS);
            allInWebViewOrientation = AllInWebViewOrientation.valueInstance(bundle.getInt(EXTRA_ORIENTATION));
        }
    }

    @Override
    protected void initView(Context context) {
        mContext = context;
        titleBarArea = findViewById(ResUtil.getId(mContext, "titleBarArea"));
        titleTv = findViewById(ResUtil.getId(mContext, "title_tv"));
        shareTitleBarIv = findViewById(ResUtil.getId(mContext, "share_title_bar_iv"));
        progressBar = findViewById(ResUtil.getId(mContext, "progressBar"));
        webView = findViewById(ResUtil.getId(mContext, "webview"));
        backArea = findViewById(ResUtil.getId(mContext, "backArea"));
        forwardArea = findViewById(ResUtil.getId(mContext, "forwardArea"));
        reloadArea = findViewById(ResUtil.getId(mContext, "reloadArea"));
        shareArea = findViewById(ResUtil.getId(mContext, "shareArea"));
        backGameArea = findViewById(ResUtil.getId(mContext, "backgame"));
        bottomBarArea = findViewById(ResUtil.getId(mContext, "bottomBar"));
        toolbarArea = findViewById(ResUtil.getId(mContext, "toolbar_area"));


        // A hidden progress bar stays hidden, because showProgressBar also checks hideProgress.
        progressBar.setVisibility(hideProgress ? View.GONE : View.VISIBLE);

        //设置webview朝向
        setWebViewOrientation(allInWebViewOrientation);

        // Only hiding is applied here; otherwise the bars keep the layout's visibility until
        // adapterViewByOrientation runs below.
        if (hideToolBar) {
            updateToolBarStatus(false);
        }

        // updateTitleStatus can only hide, so a false flag leaves the title bar as the layout set
        // it.
        updateTitleStatus(hideTitle);

        backArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoBack()) {
                    // Disabled so repeated taps can't stack navigations; onLoadPageFinish enables
                    // it again from canGoBack.
                    backArea.setEnabled(false);
                    webView.goBack();
                }
            }
        });
        forwardArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoForward()) {
                    forwardArea.setEnabled(false);
                    webView.goForward();
                }
            }
        });
        reloadArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reload has no history check; the button stays disabled until the page finishes
                // loading.
                reloadArea.setEnabled(false);
                webView.reload();
            }
        });
        backGameArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same exit path as onBackPressed: finish the Activity, then call onDestroy.
                removeSelfOrFinish();
                onDestroy();
            }
        });

        // Share buttons are wired only when getShareView returns a non-empty list for
        // shareOptions; otherwise both the toolbar and title bar share buttons are hidden.
        if (WebViewShareDialog.getShareView(shareOptions) != null && WebViewShareDialog.getShareView(shareOptions).size() > 0) {
            shareArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog needs an Activity; with any other context the tap does nothing.
                    if (mContext instanceof Activity) {
                        new WebViewShareDialog((Activity) mContext, shareOptions, new WebViewShareItemClickListener() {

                            @Override
                            public void onClick(AllInWebViewShareOption shareOption) {
                                // The manager is looked up on each tap, so one registered after
                                // initView is still reached; with no manager the choice is
                                // dropped.
                                WebViewToGameManager manager = WebViewToGameManager.getGameManager(gameWebViewId);
                                if (manager != null)
                                    manager.getMyListener().didClickWebViewShareOption(shareOption);
                            }
                        }).show();
                    }
                }
            });
            shareTitleBarIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mContext instanceof Activity) {
                        new WebViewShareDialog((Activity) mContext, shareOptions, new WebViewShareItemClickListener() {
                            @Override
                            public void onClick(AllInWebViewShareOption shareOption) {
                                WebViewToGameManager manager = WebViewToGameManager.getGameManager(gameWebViewId);
                                if (manager != null)
                                    manager.getMyListener().didClickWebViewShareOption(shareOption);
                            }
                        }).show();
                    }
                }
            });
        } else {
            shareArea.setVisibility(GONE);
            shareTitleBarIv.setVisibility(GONE);
        }

        // Start disabled because no page has loaded yet; onLoadPageFinish sets them from the
        // history.
        backArea.setEnabled(false);
        forwardArea.setEnabled(false);

        //设置横竖屏样式
        adapterViewByOrientation();

        // Fires on every layout pass, but computerBottomLayout returns early unless the toolbar
        // width has changed.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
               computerBottomLayout();
            }
        });

    }

    /**
     * Does nothing while the toolbar is hidden. In landscape the title bar is hidden and the
     * toolbar share button is shown only when share options exist; in portrait the toolbar share
     * button is hidden and the title bar is shown unless hideTitle is set.
     */
    private void adapterViewByOrientation() {


        if (!hideToolBar) {

            if (mContext.getResources() != null && mContext.getResources().getConfiguration() != null &&
                    mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //横屏
                titleBarArea.setVisibility(View.GONE);
                if (WebViewShareDialog.getShareView(shareOptions) != null && WebViewShareDialog.getShareView(shareOptions).size() > 0) {
                    shareArea.setVisibility(View.VISIBLE);
                } else {
                    shareArea.setVisibility(View.GONE);

                }
                bottomBarArea.setVisibility(View.VISIBLE);
            } else {
                //竖屏
                if (!hideTitle)
                    titleBarArea.setVisibility(View.VISIBLE);

                shareArea.setVisibility(View.GONE);
                bottomBarArea.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    protected void loadUrl() {
        // Stays disabled until onLoadPageFinish enables it.
        reloadArea.setEnabled(false);
        if (mContext instanceof Activity) {

            // The JS bridge manager gets the URL first; the WebView loads it only when
            // iFrameJSParser returns false. Nothing loads when the context is not an Activity.
            if (!webViewJsBridgeProxyManager.iFrameJSParser(this, originUrl, originUrl)) {
                webView.loadUrl(originUrl);
            }
        }
    }

    @Override
    public void onLoadPageFinish() {
        super.onLoadPageFinish();
        reloadArea.setEnabled(true);
        // Back and forward are enabled exactly when the WebView has history in that direction.
        if (webView.canGoBack()) {
            backArea.setEnabled(true);
        } else {
            backArea.setEnabled(false);
        }
        if (webView.canGoForward()) {
            forwardArea.setEnabled(true);
        } else {
            forwardArea.setEnabled(false);
        }
    }


    @Override
    public void setTitle(String title) {
        // Ignored until initView has found both views.
        if (titleTv != null && titleBarArea != null) {
            titleTv.setText(title);
        }
    }

    @Override
    public boolean shouldOverrideUrl(String url) {
        return false;
    }

    @Override
    public void onBackPressed() {
        removeSelfOrFinish();
        onDestroy();
    }

    @Override
    public boolean canCleanCookie() {
        return false;
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    protected void showProgressBar(int progress) {
        // When hideProgress is set, progress updates are dropped and the bar stays gone.
        if (!hideProgress) {
            progressBar.setProgress(progress);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onKeyBoardStatusChange(boolean opened) {
        super.onKeyBoardStatusChange(opened);
        // Checking hideToolBar keeps a keyboard closing from bringing back a toolbar that was
        // hidden on purpose.
        if (!hideToolBar && bottomBarArea != null)
            bottomBarArea.setVisibility(opened ? View.GONE : View.VISIBLE);
    }

    @Override
    public void removeSelfOrFinish() {
        // With a non-Activity context nothing is finished.
        if (mContext instanceof Activity) {
            ((Activity) mContext).finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration arg0) {
        super.onConfigurationChanged(arg0);
        // Reapplies bar and share visibility for the new orientation.
        adapterViewByOrientation();
    }

    /**
     * Returns a new do-nothing listener on each call, so the bridge's title bar requests have no
     * effect here.
     */
    @Override
    public WebViewJsBridgeProxyManager.TitleBarListener getTitleBarListener() {
        //直接返回空实现
        return new WebViewJsBridgeProxyManager.TitleBarListener() {

            @Override
            public void setRightRedDotVisible(boolean visible) {

            }

            @Override
            public void setRightBtnText(String btnText, final View.OnClickListener btnClickListener) {


            }

        };
    }

    @Override
    public void setWebViewOrientation(AllInWebViewOrientation allInWebViewOrientation) {
        // Kept in the field as well as passed to the base class.
        this.allInWebViewOrientation = allInWebViewOrientation;
        super.setWebViewOrientation(allInWebViewOrientation);
    }


    /**
     * Spaces the toolbar buttons evenly: the width left after back, forward, reload and a visible
     * share button is divided by 4 with share or 3 without, and that gap becomes the left margin
     * of every button after back. Example: a 1000 px toolbar with four 100 px buttons gives (1000
     * - 400) / 4 = 150; without share it gives (1000 - 300) / 3 = 233, since integer division
     * truncates.
     */
    private void computerBottomLayout() {
        // Zero width means the toolbar has not been measured yet, and the subtraction would give a
        // negative margin.
        if (toolbarArea.getWidth() <= 0) return;
        // setLayoutParams requests a new layout, which fires the listener again; this width check
        // ends that loop.
        if (lastToolBarArea == toolbarArea.getWidth()) return;
        lastToolBarArea = toolbarArea.getWidth();
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                // A hidden share button takes no width and no gap.
                int shareAreaWidth = shareArea.getVisibility() == View.VISIBLE ? shareArea.getWidth() : 0;
                int divideCount = shareArea.getVisibility() == View.VISIBLE ? 4 : 3;
                int leftMargin = (toolbarArea.getWidth() - backArea.getWidth() - forwardArea.getWidth() - reloadArea.getWidth() - shareAreaWidth) / divideCount;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) forwardArea.getLayoutParams();
                layoutParams.leftMargin = leftMargin;
                // RIGHT_OF chains each button after the one before it, so each margin is measured
                // from the previous button.
                layoutParams.addRule(RelativeLayout.RIGHT_OF, backArea.getId());
                forwardArea.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams) reloadArea.getLayoutParams();
                layoutParams.leftMargin = leftMargin;
                layoutParams.addRule(RelativeLayout.RIGHT_OF, forwardArea.getId());
                reloadArea.setLayoutParams(layoutParams);


                if (shareArea.getVisibility() == View.VISIBLE) {
                    layoutParams = (RelativeLayout.LayoutParams) shareArea.getLayoutParams();
                    layoutParams.leftMargin = leftMargin;
                    layoutParams.addRule(RelativeLayout.RIGHT_OF, reloadArea.getId());
                    shareArea.setLayoutParams(layoutParams);
                }
            }
        });
    }

    @Override
    public void updateToolBarStatus(final boolean show) {
        // Set before the UI update so adapterViewByOrientation and onKeyBoardStatusChange see the
        // new state at once.
        hideToolBar = !show;
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                // The title bar can reappear only in portrait; hideTitle is not consulted here.
                if (activityOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    titleBarArea.setVisibility(show ? View.VISIBLE : View.GONE);
                } else {
                    titleBarArea.setVisibility(View.GONE);
                }
                bottomBarArea.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Only hides; a false argument leaves the current visibility.
     */
    private void updateTitleStatus(boolean hideTitle) {
        if (hideTitle)
            titleBarArea.setVisibility(View.GONE);
    }

}
