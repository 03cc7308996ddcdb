/*
 * Shows a picker of user accounts, each an avatar and a name laid out in a row, and reports the
 * chosen entry or null through UserSelectListener before closing itself. The constructors inflate
 * the layout and look up the row container and the close button. initView then fills the row from
 * mMultiUserInfoList, or reports null and finishes at once when that list is null or empty. Each
 * avatar is downloaded on a background thread and posted back to the UI thread through a weak
 * reference, so a pending download does not keep the item view alive. Show, close and item clicks
 * are logged as statistics events.
 */
package com.kwai.opensdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.kwaigame.internal.common.util.BitmapUtil;
import com.kwai.opensdk.kwaigame.internal.common.util.DensityUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class MultiUserSelectView extends FrameView {
    private static final String TAG = "MultiUserSelectView";

    /**
     * Root view inflated in the constructor and handed to FrameView through getView.
     */
    private View mView;
    private LinearLayout mUserIconLL;
    private ImageView mCloseBtn;
    private UserSelectListener mUserSelectListener;
    private List<MultiUserInfo> mMultiUserInfoList;
    /**
     * Gap in dp, converted to pixels, placed to the left of every item except the first.
     */
    private static final int ICON_MARGIN = 77;


    /**
     * Passes params to FrameView; the listener and the user list stay unset with this constructor.
     */
    public MultiUserSelectView(Activity activity, Bundle params) {
        super(activity, params);
        mView = LayoutInflater.from(activity).inflate(
                ResourceManager.findLayoutByName(getActivity(), "view_kwai_multi_user_select"), null);
        mUserIconLL = (LinearLayout) mView.findViewById(ResourceManager.findIdByName(getActivity(), "user_icons"));
        mCloseBtn = (ImageView) mView.findViewById(ResourceManager.findIdByName(getActivity(), "close_btn"));
        initView();

    }

    /**
     * Stores the listener and the list before initView, which reads both.
     */
    public MultiUserSelectView(Activity activity, UserSelectListener userSelectListener, List<MultiUserInfo> multiUserInfoList) {
        super(activity, null);
        this.mUserSelectListener = userSelectListener;
        this.mMultiUserInfoList = multiUserInfoList;
        mView = LayoutInflater.from(activity).inflate(
                ResourceManager.findLayoutByName(getActivity(), "view_kwai_multi_user_select"), null);
        mUserIconLL = (LinearLayout) mView.findViewById(ResourceManager.findIdByName(getActivity(), "user_icons"));
        mCloseBtn = (ImageView) mView.findViewById(ResourceManager.findIdByName(getActivity(), "close_btn"));
        initView();
    }


    private void initView() {

        // Closing counts as no selection, so the listener receives null before the close is logged
        // and the page finishes.
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mUserSelectListener) {
                    mUserSelectListener.onSelected(null);
                }
                Statics.logLoginShowOrClick("allin_sdk_kwai_multi_user_page_close_click", null);
                finish();
            }
        });

        // With nothing to pick, null is reported the same way as a close, the page finishes, and
        // the show event is skipped by returning early.
        if (mMultiUserInfoList == null || mMultiUserInfoList.size() <= 0) {
            if (null != mUserSelectListener) {
                mUserSelectListener.onSelected(null);
            }
            finish();
            return;
        }
        for (int i = 0; i < mMultiUserInfoList.size(); i++) {
            LinearLayout itemView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
                    ResourceManager.findLayoutByName(getActivity(), "view_kwai_multi_user_item"), null);
            CircleImageView userIcon = (CircleImageView) itemView.findViewById(ResourceManager.findIdByName(getActivity(), "user_icon"));
            TextView userName = (TextView) itemView.findViewById(ResourceManager.findIdByName(getActivity(), "user_name"));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Example: three users get left margins of 0, 77dp and 77dp, so the icons are evenly
            // spaced starting from the first.
            if (i > 0) {
                layoutParams.leftMargin = DensityUtil.dip2px(getActivity(), ICON_MARGIN);
            }
            mUserIconLL.addView(itemView, layoutParams);
            MultiUserInfo info = mMultiUserInfoList.get(i);
            // The download starts before the name is set; the icon keeps its layout image until a
            // bitmap arrives, and keeps it if none ever does.
            loadImageFromServer(getActivity().getApplicationContext(), info.icon, new WeakReference<ImageView>(userIcon));

            userName.setText(info.name);
            // Each listener captures its own info, so a tap reports the entry shown in that item.
            // The click event is logged only when a listener is set, and the page finishes either
            // way.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mUserSelectListener) {
                        Statics.logLoginShowOrClick("allin_sdk_kwai_multi_user_page_item_click", null);
                        mUserSelectListener.onSelected(info);
                    }
                    finish();
                }
            });
        }
        // Logged only after the row is built, because the empty case has already returned.
        Statics.logLoginShowOrClick("allin_sdk_kwai_multi_user_page_show", null);

    }

    @Override
    public View getView() {
        return mView;
    }


    /**
     * Fetches the URL bytes and decodes them on an AsyncTask executor thread, then posts
     * setImageBitmap to the UI thread. Null bytes or a null bitmap leave the image unchanged, and
     * an OutOfMemoryError during fetch or decode is logged and swallowed. The weak reference is
     * checked before posting and again on the UI thread, because the view can be collected in
     * between.
     */
    private static void loadImageFromServer(final Context context, final String url, final WeakReference<ImageView> imageView) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] bytes = BitmapUtil.getHtmlByteArray(url);
                    if (bytes != null) {
                        final Bitmap bitmap = BitmapUtil.bytes2Bitmap(bytes);
                        if (bitmap != null) {
                            if (imageView != null && imageView.get() != null) {
                                ThreadUtil.executeUI(new Runnable() {
                                    @Override
                                    public void run() {
                                        ImageView view = imageView.get();
                                        if (view != null) {
                                            view.setImageBitmap(bitmap);
                                        }
                                    }
                                });
                            }
                        }
                    }
                } catch (OutOfMemoryError e) {
                    Log.e(TAG, e.getMessage() + "");
                }
            }
        });
    }


    /**
     * Holder for one selectable user: icon is the avatar URL passed to loadImageFromServer, and
     * name is the label text.
     */
    public static class MultiUserInfo {
        public String name;
        public String icon;
        public String userId;

        public MultiUserInfo(String name, String icon, String usedId) {
            this.name = name;
            this.icon = icon;
            this.userId = usedId;
        }
    }

    /**
     * Receives the chosen entry, or null when the page closes without a choice.
     */
    public interface UserSelectListener {
        void onSelected(MultiUserInfo multiUserInfo);
    }
}
