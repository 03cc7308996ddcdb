/*
 * Shows a bottom-anchored share dialog whose targets come from a bitmask and reports the tapped
 * target to a listener. onCreate inflates the layout and passes its share_content container to
 * initIconByShareValue. That method decodes shareValue through getShareView into an ordered option
 * list, and addItem places one cell per option, each built by getItem. Tapping a cell calls the
 * listener and then dismisses the dialog; the cancel view only dismisses. A layout-change listener
 * compares the decor width with the display width and, when they differ, resizes the window
 * through onContentChanged and rebuilds the cells.
 */
package com.kwai.common.internal.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.common.internal.web.model.AllInWebViewShareOption;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class WebViewShareDialog extends Dialog {

    Activity mActivity;
    WebViewShareItemClickListener mListener;
    /**
     * Bitmask of AllInWebViewShareOption values, decoded in onCreate and again on every rebuild
     * after a width change.
     */
    int shareValue;
    public WebViewShareDialog(Activity context, int shareValue, WebViewShareItemClickListener mListener) {
        // Theme id 0 makes Dialog use the default dialog theme of the activity's context.
        super(context, 0);
        this.mActivity = context;
        this.mListener = mListener;
        this.shareValue = shareValue;
    }

    /**
     * 根据分享的item 数目显示item 图标，文字
     * @param shareViewList item列表
     * @param layout 要添加item到的view
     * @param itemClickListener item的点击回调
     */
    private void addItem(List<AllInWebViewShareOption> shareViewList, RelativeLayout layout, WebViewShareItemClickListener itemClickListener){
        // The width comes from the display, not the container, and is forced onto the container so
        // that cell widths computed from it fill exactly one row.
        int screenWidth = mActivity.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        layout.getLayoutParams().width = screenWidth;
        // For a null or empty list the container is still resized but gets no cells.
        if(shareViewList == null || shareViewList.size() <= 0){
            return;
        }
        // A single option is centred in the container instead of being placed by left margins.
        if (shareViewList.size() == 1){
            AllInWebViewShareOption option = shareViewList.get(0);
            View view = getItem(option, itemClickListener);
            if(view != null){
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                layout.addView(view,layoutParams);
            }
        }else{
            List<View> viewList = new ArrayList<View>();
            for(AllInWebViewShareOption entry : shareViewList) {
                View view = getItem(entry,itemClickListener);
                if(view != null){
                    viewList.add(view);
                }
            }

            int viewItemWidth;
            int orientation = mActivity.getResources().getConfiguration().orientation;
            // Portrait with more than four options uses the narrow style: at a density where 48dp
            // is 144px and the width is 1080, (1080 - 28.8) / 4.5 gives 233px, so cell five sits
            // at 932 and runs past the edge. Landscape, or two to four options, splits the width
            // evenly, e.g. 1080 / 3 = 360.
            if((orientation != Configuration.ORIENTATION_LANDSCAPE) && ((shareViewList.size() <= 1) || (shareViewList.size() > 4))){
                //枫叶样式
                viewItemWidth = (int) ((screenWidth - (DataUtil.dip2px(mActivity,48) * 0.2)) / 4.5);
            }else {
                //普通
                viewItemWidth = screenWidth / shareViewList.size();
            }

            // Each cell is positioned only by its left margin i * width, so cells never overlap
            // and their left-to-right order follows the list from getShareView.
            for (int i = 0 ; i < viewList.size() ; i++){
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewItemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = i * viewItemWidth;
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layout.addView(viewList.get(i),layoutParams);
            }
        }
    }

    /**
     * 根据转型获取每一个显示条目
     */
    private View getItem(AllInWebViewShareOption shareOption, WebViewShareItemClickListener listener){
        // The outer RelativeLayout centres the clickable icon-and-label column inside whatever
        // width addItem gives the cell.
        RelativeLayout relativeLayout = new RelativeLayout(mActivity);
        LinearLayout linearLayout = new WebViewLinearLayout(mActivity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        ImageView img = new ImageView(mActivity);
        // The click goes to the listener first and then dismisses the dialog, so a null listener
        // still closes it.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onClick(shareOption);
                }
                dismiss();
            }
        });
        WebViewLinearLayout.LayoutParams imgLayoutParams = null;
        TextView txt = new TextView(mActivity);
        txt.setTextSize(12);
        txt.setTextColor(Color.parseColor("#B4B4B5"));
        txt.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        // Any option without a case here gets a cell with no icon and no label, but it still
        // reports its click.
        switch (shareOption) {
            case KWAI :
                img.setImageResource(ResUtil.getDrawable(mActivity , "webview_btn_shareks_narmal"));
                txt.setText(ResUtil.getString(mActivity, "allin_webview_kwai_share"));
                break;
            case WECHAT :
                img.setImageResource(ResUtil.getDrawable(mActivity , "webview_btn_sharewx_narmal"));
                txt.setText(ResUtil.getString(mActivity, "allin_webview_kwai_wechat"));
                break;
            case QQ :
                img.setImageResource(ResUtil.getDrawable(mActivity , "webview_btn_shareqq_narmal"));
                txt.setText(ResUtil.getString(mActivity, "allin_webview_kwai_qq"));
                break;
            case WEIBO :
                img.setImageResource(ResUtil.getDrawable(mActivity , "webview_btn_sharewb_narmal"));
                txt.setText(ResUtil.getString(mActivity, "allin_webview_kwai_weibo"));
                break;
            case QZONE :
                img.setImageResource(ResUtil.getDrawable(mActivity , "webview_btn_shareqzone_narmal"));
                txt.setText(ResUtil.getString(mActivity, "allin_webview_kwai_qzone"));
                break;
            case FRIEND :
                img.setImageResource(ResUtil.getDrawable(mActivity , "webview_btn_sharepyq_narmal"));
                txt.setText(ResUtil.getString(mActivity, "allin_webview_kwai_friend"));
                break;
        }

        // The icon is a fixed 48dp square, and the label sits 8dp below it; both are centred
        // horizontally in the column.
        imgLayoutParams = new WebViewLinearLayout.LayoutParams(DataUtil.dip2px(mActivity, 48f), DataUtil.dip2px(mActivity, 48f));
        imgLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        linearLayout.addView(img, imgLayoutParams);

        LinearLayout.LayoutParams txtLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        txtLayoutParams.topMargin = DataUtil.dip2px(mActivity, 8f);
        txtLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        linearLayout.addView(txt, txtLayoutParams);

        RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        viewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.addView(linearLayout, viewParams);
        return relativeLayout;

    }

    /**
     * 根据分享图标的matrix 获取显示的分享图标
     */
    public static List<AllInWebViewShareOption> getShareView(int shareValue){
        List<AllInWebViewShareOption> shareList = new ArrayList<AllInWebViewShareOption>();
        // Each target is included when its bit is set in shareValue, and the list order is fixed
        // by the order of these checks. For example, a mask with the QQ and KWAI bits gives [KWAI,
        // QQ], and a mask of 0 gives an empty list.
        if((shareValue & AllInWebViewShareOption.KWAI.getValue()) > 0){
            shareList.add( AllInWebViewShareOption.KWAI);
        }

        if((shareValue & AllInWebViewShareOption.FRIEND.getValue()) > 0){
            shareList.add(AllInWebViewShareOption.FRIEND);
        }

        if((shareValue & AllInWebViewShareOption.WECHAT.getValue()) > 0){
            shareList.add( AllInWebViewShareOption.WECHAT);
        }

        if((shareValue & AllInWebViewShareOption.QQ.getValue()) > 0){
            shareList.add(AllInWebViewShareOption.QQ);
        }

        if((shareValue & AllInWebViewShareOption.QZONE.getValue()) > 0){
            shareList.add(AllInWebViewShareOption.QZONE);
        }

        if((shareValue & AllInWebViewShareOption.WEIBO.getValue()) > 0){
            shareList.add(AllInWebViewShareOption.WEIBO);
        }

        return shareList;
    }

    /**
     * 将图标加入shareView
     */
    private void initIconByShareValue(int shareValue, RelativeLayout shareView, WebViewShareItemClickListener listener){
        addItem(getShareView(shareValue), shareView, listener);
    }

    /**
     * Runs when setContentView attaches the content and again from the layout listener. It pins
     * the window to the full display width at the bottom, with a 50% dim behind it.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        lp.gravity = Gravity.BOTTOM;
        getWindow().setDimAmount(0.5f);
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent; its width and height come from the params passed to
        // setContentView below.
        final View view = mActivity.getLayoutInflater().inflate(ResUtil.getLayout(mActivity ,"allin_webview_share_dialog"), null);
        final RelativeLayout shareView = (RelativeLayout) view.findViewById(ResUtil.getId(mActivity , "share_content"));
        // Cells are built before the view is attached, so the first layout uses the display width
        // read inside addItem.
        initIconByShareValue(shareValue, shareView, mListener);
        view.findViewById(ResUtil.getId(mActivity , "cancel_tv")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Handles rotation: once the display width changes, the decor still has the old width
        // until the window is resized.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                //横竖屏切换时更新dialog 内的view
                int currentDecoderViewWidth = getWindow().getDecorView().getWidth();
                int screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
                // A mismatch first resizes the window to the new display width, then rebuilds the
                // cells for the new width and orientation.
                if(currentDecoderViewWidth != screenWidth){
                    onContentChanged();
                    RelativeLayout shareView = (RelativeLayout) view.findViewById(ResUtil.getId(mActivity , "share_content"));
                    // Clearing is required because addItem only appends, so a rebuild would
                    // otherwise stack a second set of cells.
                    shareView.removeAllViews();
                    initIconByShareValue(shareValue, (RelativeLayout) view.findViewById(ResUtil.getId(mActivity , "share_content")), mListener);
                }
            }
        });
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setWindowAnimations(ResUtil.getAnim(mActivity , "share_webview_anim"));

        // The window attributes are applied again after the flags, background and animation are
        // set, so the bottom placement and full width hold from the first show.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        lp.gravity = Gravity.BOTTOM;
        getWindow().setDimAmount(0.5f);
        getWindow().setAttributes(lp);
    }
}
