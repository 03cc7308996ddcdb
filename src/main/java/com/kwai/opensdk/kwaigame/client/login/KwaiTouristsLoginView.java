/*
 * Shows a guest-account sign-in panel that is prefilled from its launch Bundle and checks the
 * typed name and password before sending them to GameTokenManager.login on a worker thread. On
 * success it forwards the response to the registered login handler, stores the account in a
 * history list kept as JSON in shared preferences, and closes itself. An arrow toggles a panel of
 * at most five recent accounts. Picking one fills both fields, and deleting one rewrites the
 * stored list. While the view is built it also renders a card with the name, password, game name
 * and app icon, and writes it as a JPEG into the public DCIM/Camera folder when the write-storage
 * permission is held. The result sets the tip text under the form.
 */
package com.kwai.opensdk.kwaigame.client.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.kwai.common.GlobalData;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.config.ConfigTask;
import com.google.gson.Gson;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.manager.ToastManager;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.login.GameLoginResponse;
import com.kwai.common.login.GameToken;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.KwaiUtil;
import com.kwai.common.utils.NetworkUtil;
import com.kwai.common.utils.PermissionUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.allin.internal.utils.SoftKeyBoardUtils;
import com.kwai.opensdk.data.KwaiTouristsHistoryBean;
import com.kwai.common.internal.view.LoadingView;
import com.kwai.opensdk.manager.GameTokenManager;
import com.kwai.opensdk.view.PasswordView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * A frame that owns one inflated layout. Guest history is read and written through static and
 * instance helpers that share one preference key.
 */
public class KwaiTouristsLoginView extends FrameView {
    private static final String TAG = KwaiTouristsLoginView.class.getSimpleName();
    /**
     * Root view, inflated once in the constructor and returned by getView; every findViewById call
     * in this class searches it.
     */
    private final View mView;

    /**
     * Preference key holding the whole history list as one JSON array, read by
     * readHistoryAccountInfo and overwritten by both save paths.
     */
    private static final String SP_ACCOUNT_KEY = "kwai_tourist_account_history";
    private static final String SP_ACCOUNT_TIME_KEY = "time";
    private static final String SP_ACCOUNT_PSD_KEY = "psd";

    private ImageView arrowIV;
    /**
     * True while the history panel is meant to be open; the arrow's click handler reads it to
     * choose between showing and hiding.
     */
    private boolean expendAccount;
    private RelativeLayout containerRL;
    private TextView enterGameTV;
    private ViewGroup accountLayout;
    private PasswordView psdView;
    private KwaiTouristsHistoryView historyView;
    private EditText accountET;
    private TextView saveTipTV;

    /**
     * When set, finish also finishes the frame left on top of the container instead of making it
     * visible again.
     */
    private boolean noNeedUI;
    /**
     * Bundle keys read in processParams; the name and password ones may be absent, leaving the
     * fields null and the inputs empty.
     */
    public static final String TOURISTS_LOGIN_NO_NEED_UI = "no_need_ui";
    public static final String TOURISTS_USER_NAME = "user_name";
    public static final String TOURISTS_USER_PSD = "user_psd";
    private String touoristsPsd;
    private String touristsName;

    private LoadingView mLoadingView;
    /**
     * Written by doSaveViewBitmap and read right after it by saveViewBitmap to pick the tip state;
     * reset to false at the start of every attempt.
     */
    private boolean picSaveFailed;

    public KwaiTouristsLoginView(Activity context, Bundle params) {
        super(context, params);
        mView = LayoutInflater.from(context)
                .inflate(ResourceManager.findLayoutByName(getActivity(), "kwai_tourists_login_view"), null);
        // processParams must run before initView, because initView copies touristsName and
        // touoristsPsd into the inputs.
        processParams(params);
        initView();
    }

    @Override
    public void processParams(Bundle params) {
        super.processParams(params);
        touristsName = params.getString(TOURISTS_USER_NAME);
        touoristsPsd = params.getString(TOURISTS_USER_PSD);
        noNeedUI = params.getBoolean(TOURISTS_LOGIN_NO_NEED_UI, false);
    }

    private void initView() {
        containerRL = mView.findViewById(ResourceManager.findIdByName(getActivity(), "login_container"));
        psdView = mView.findViewById(ResourceManager.findIdByName(getActivity(), "psd_view"));

        accountLayout = mView.findViewById(ResourceManager.findIdByName(getActivity(), "ll_account"));
        accountET = mView.findViewById(ResourceManager.findIdByName(getActivity(), "et_account"));
        saveTipTV = mView
                .findViewById(ResourceManager.findIdByName(getActivity(), "tv_save_pic_tip"));

        // Both fields are filled before saveViewBitmap, because the saved picture reads its name
        // and password back from these inputs.
        accountET.setText(touristsName);
        psdView.setPsdText(touoristsPsd);

        // Runs during construction, so the card is saved (or the error tip shown) as soon as the
        // panel is built, before any user input.
        saveViewBitmap();

        //展开列表
        arrowIV = mView.findViewById(ResourceManager.findIdByName(getActivity(), "iv_arrow"));
        arrowIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same arrow both opens and closes the history panel, depending on
                // expendAccount.
                if (expendAccount) {
                    hideHistoryAccount();
                } else {
                    showHistoryAccount();
                }
            }
        });

        ImageView closeIV = mView.findViewById(ResourceManager.findIdByName(getActivity(), "iv_close"));
        closeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });

        enterGameTV = mView.findViewById(ResourceManager.findIdByName(getActivity(), "tv_enter_game"));
        enterGameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Statics.logLoginShowOrClick("allin_sdk_tourist_account_dialog_signin", null);
                // The name and password are submitted as typed; touristsLogin checks them for
                // emptiness.
                touristsLogin(accountET.getText().toString(), psdView.getPsdText());
            }
        });

        accountET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the name closes the history panel and wipes the password, so a
                // password kept from an earlier name is not sent with a new one.
                hideHistoryAccount();
                psdView.setPsdText("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        psdView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Editing the password only closes the history panel and keeps the name.
                hideHistoryAccount();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Checks run in order (name, password, network) and each failure shows a toast and returns
     * before the loading dialog appears. Only after all three pass does the network call run on a
     * worker thread, with every UI change posted back through executeUI.
     */
    private void touristsLogin(final String userName, final String userPsd) {
        if (TextUtils.isEmpty(userName)) {
            ToastManager.showToast(getActivity(),
                    ResourceManager.getString(getActivity(), "kwai_tourists_name_empty"));
            return;
        }

        if (TextUtils.isEmpty(userPsd)) {
            ToastManager.showToast(getActivity(),
                    ResourceManager.getString(getActivity(), "kwai_tourists_psd_empty"));
            return;
        }

        // An empty network type is treated as offline, so no request is sent.
        if (TextUtils.isEmpty(NetworkUtil.getNetWorkType(getActivity()))) {
            ToastManager.showToast(getActivity(), ResourceManager.getString(getActivity(), "kwai_error_network"));
            return;
        }

        showDialog(ResourceManager.getString(getActivity(), "kwai_opensdk_logining"));

        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                params.put("user", userName);
                params.put("password", userPsd);
                // Blocking call made off the main thread; the user and password map is the only
                // login input, and a null response is handled as a failure below.
                final GameLoginResponse gameLoginResponse = GameTokenManager.login(KwaiAPIFactory.getContext(),
                        "ks_game_cloud", KwaiAPIFactory.getAppId(), params, true, true);

                // An error code of 1 is the only result treated as success; the handler is
                // notified before the account is saved or the panel closed.
                if (gameLoginResponse != null && gameLoginResponse.getErrorCode() == 1) {
                    if (KwaiAPIFactory.getLoginHandler() != null) {
                        KwaiAPIFactory.getLoginHandler().onLoginResponse(gameLoginResponse);
                    }

                    //保存游客账号
                    KwaiTouristsHistoryBean historyBean = new KwaiTouristsHistoryBean();
                    historyBean.setPsd(userPsd);
                    historyBean.setName(userName);
                    historyBean.setTimestamp(System.currentTimeMillis());

                    // Called on the worker thread, so the preference read and write happen off the
                    // main thread.
                    saveHistoryAccountInfo(historyBean);
                    //关闭页面
                    ThreadUtil.executeUI(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                } else {
                    ThreadUtil.executeUI(new Runnable() {
                        @Override
                        public void run() {
                            String errorMsg = ResourceManager.getString(getActivity(), "kwai_tourists_login_error");
                            // Codes 201113 and 201114 each select their own message; a null
                            // response or any other code keeps the generic login-error text.
                            if (gameLoginResponse != null && gameLoginResponse.getErrorCode() == 201113) {
                                errorMsg = ResourceManager.getString(getActivity(), "kwai_tourists_user_not_exists");
                            } else if (gameLoginResponse != null && gameLoginResponse.getErrorCode() == 201114) {
                                errorMsg = ResourceManager.getString(getActivity(), "kwai_tourists_user_psd_error");
                            }
                            ToastManager.showToast(getActivity(), errorMsg);
                        }
                    });
                    Log.e("Login", "getLoginHandler == null ");
                }

                // Result statistics are sent only when a response came back, on both the success
                // and failure paths.
                if (gameLoginResponse != null) {
                    HashMap<String, String> loginResultMap = new HashMap<>();
                    loginResultMap.put("errorCode", gameLoginResponse.getErrorCode() + "");
                    loginResultMap.put("errorMsg", gameLoginResponse.getErrorMsg());
                    Statics.logLoginShowOrClick("allin_sdk_tourist_account_signin_result", loginResultMap);
                }

                // Posted on every path, so the loading dialog closes whether or not the login
                // succeeded.
                ThreadUtil.executeUI(new Runnable() {
                    @Override
                    public void run() {
                        hideDialog();
                    }
                });
            }
        });
    }

    private void showDialog(String text) {
        // The text argument is not passed on; the dialog shows the LoadingView's own content.
        mLoadingView = LoadingView.show(getActivity(), false);
    }

    private void hideDialog() {
        // The null check covers hideDialog running before showDialog has ever created a view.
        if(mLoadingView != null) {
            mLoadingView.removeSelf();
        }
    }

    /**
     * Builds the history panel below the account row and sizes it from the current layout
     * positions, so it relies on the views having been laid out already, which holds once the
     * arrow can be tapped. With no stored accounts it returns before changing the arrow or adding
     * any view.
     */
    private void showHistoryAccount() {
        expendAccount = true;

        List<KwaiTouristsHistoryBean> acountList = readHistoryAccountInfo();
        if (acountList == null || acountList.isEmpty()) {
            return;
        }

        // hideHistoryAccount nulls this field, so each opening normally builds a fresh history
        // view.
        if (historyView == null) {
            historyView = new KwaiTouristsHistoryView(getActivity());
        }

        //更改箭头
        arrowIV.setImageResource(ResourceManager.findDrawableByName(getActivity(), "kwai_tourists_arrow_up"));

        accountLayout.setBackgroundResource(
                ResourceManager.findDrawableByName(getActivity(), "kwai_tourists_account_layout_bg"));

        // Example: account row at y=100 with height 40 gives topMargin 140; with the enter button
        // at y=400 and 10dp equal to 30px, the panel height is 400-140-30=230.
        int topMargin = (int) (accountLayout.getY() + accountLayout.getHeight());
        int height = (int) (enterGameTV.getY() - topMargin - KwaiUtil.dp2px(10));
        RelativeLayout.LayoutParams historyParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height
        );

        historyParams.topMargin = topMargin;
        containerRL.addView(historyView, historyParams);

        historyView.setData(acountList);
        historyView.setAccountListener(new KwaiTouristsHistoryView.KwaiHistoryAccountListener() {
            @Override
            public void itemDelete(int position, List<KwaiTouristsHistoryBean> list) {
                // The list passed in already lacks the deleted item and is written back in full;
                // once it is empty the panel closes as well.
                if (list != null) {
                    if (list.size() == 0) {
                        hideHistoryAccount();
                    }
                    updateHistoryAccountInfo(list); //保存历史记录
                }
            }

            @Override
            public void itemClick(KwaiTouristsHistoryBean bean) {
                if (bean != null) {
                    // setText triggers the name watcher, which closes the panel and clears the
                    // password, so the password has to be set after the name or it would be wiped.
                    accountET.setText(bean.getName());
                    accountET.setSelection(accountET.getText().toString().length());
                    psdView.setPsdText(bean.getPsd());
                    hideHistoryAccount();
                    hideSoftKeyBoard(); //隐藏软键盘
                }
            }
        });
    }

    private void hideHistoryAccount() {
        if (historyView != null) {
            expendAccount = false;

            //更改箭头
            arrowIV.setImageResource(ResourceManager.findDrawableByName(getActivity(), "kwai_tourists_arrow_down"));

            accountLayout.setBackgroundResource(ResourceManager.findDrawableByName(getActivity(), "kwai_sdk_phone_num_input_bg"));

            containerRL.removeView(historyView);
            historyView = null;
        }
    }

    //获取历史账号列表
    private static List<KwaiTouristsHistoryBean> readHistoryAccountInfo() {
        // Returns the stored accounts sorted newest first and capped at five. A missing key, empty
        // value or failed parse yields an empty list, never null, because errors are caught after
        // the list is created.
        List<KwaiTouristsHistoryBean> list = new ArrayList<>();
        try {
            String json = DataUtil.getSPValue(SP_ACCOUNT_KEY);
            if (!TextUtils.isEmpty(json)) {
                Gson gson = new Gson();
                Type type = new TypeToken<List<KwaiTouristsHistoryBean>>() {
                }.getType();
                List<KwaiTouristsHistoryBean> beans = gson.fromJson(json, type);
                if (beans != null) {
                    list.addAll(beans);
                }

            }

            //按时间排序，保留最新
            Collections.sort(list, new Comparator<KwaiTouristsHistoryBean>() {
                @Override
                public int compare(KwaiTouristsHistoryBean o1, KwaiTouristsHistoryBean o2) {
                    // Descending by timestamp, so index 0 is the most recent login; the sort is
                    // stable, so equal timestamps keep their stored order.
                    return Long.compare(o2.getTimestamp(), o1.getTimestamp());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        //最多显示5条
        final int maxCount = 5;
        // Returns a subList view backed by the full list, so adding to it, as
        // saveHistoryAccountInfo does, inserts into that backing list.
        return list.subList(0, list.size() <= maxCount ? list.size() : maxCount);
    }

    /**
     * 获取最新的游客帐号登陆信息
     *
     * @return KwaiTouristsHistoryBean 没有缓存账号时返回null
     */
    public static KwaiTouristsHistoryBean getLatestLoginTourist() {
        // Because readHistoryAccountInfo sorts newest first, the first entry is the most recent
        // saved login; null when nothing is stored.
        KwaiTouristsHistoryBean bean = null;

        List<KwaiTouristsHistoryBean> acountList = readHistoryAccountInfo();
        if (null != acountList && acountList.size() > 0) {
            bean = acountList.get(0);
        }

        return bean;
    }

    //更新历史记录
    private void updateHistoryAccountInfo(List<KwaiTouristsHistoryBean> list) {
        // Replaces the stored JSON with exactly the given list, with no merging or capping.
        Gson gson = new Gson();
        Type type = new TypeToken<List<KwaiTouristsHistoryBean>>() {
        }.getType();

        String json = gson.toJson(list, type);
        DataUtil.saveSPValue(SP_ACCOUNT_KEY, json);
    }

    //保存登录记录
    private void saveHistoryAccountInfo(KwaiTouristsHistoryBean bean) {
        // Reads the capped, sorted list, updates or appends the given account, and writes the
        // result back, which trims anything beyond the five newest that was stored before.
        List<KwaiTouristsHistoryBean> list = readHistoryAccountInfo();

        if (list == null) {
            list = new ArrayList<>();
        }

        if (bean != null) {
            // Matching an existing entry depends on the bean's equals; on a match only its
            // timestamp and password are replaced, so its name is kept.
            int index = list.indexOf(bean);

            if (index >= 0) {
                KwaiTouristsHistoryBean latestBean = list.get(index);
                latestBean.setTimestamp(bean.getTimestamp());
                latestBean.setPsd(bean.getPsd());
            } else {
                // A new account is appended after the five newest, so up to six entries can be
                // stored; the next read sorts them and shows five.
                list.add(bean);
            }

            Gson gson = new Gson();
            Type type = new TypeToken<List<KwaiTouristsHistoryBean>>() {
            }.getType();

            String json = gson.toJson(list, type);

            DataUtil.saveSPValue(SP_ACCOUNT_KEY, json);
        }
    }

    /**
     * Success shows the normal save tip and turns the password field's clear option off; failure
     * shows the error tip, also as a toast, and turns it on.
     */
    public void setSaveTipState(boolean isSuccess) {
        if (isSuccess) {
            saveTipTV
                    .setTextColor(Color.parseColor("#9C9C9C"));
            saveTipTV.setText(ResourceManager.getString(getActivity(), "kwai_tourists_save_pic_tip"));
            psdView.setEditClearText(false);
        } else {
            saveTipTV
                    .setTextColor(Color.parseColor("#FF3A30"));
            final String errorStr = ResourceManager.getString(getActivity(), "kwai_tourists_save_pic_tip_error");
            saveTipTV.setText(errorStr);
            psdView.setEditClearText(true);
            ToastManager.showToast(getActivity(), errorStr);
        }
    }

    //保存view图片
    public void saveViewBitmap() {
        // Without the write-storage permission no file is attempted and the failure tip is shown
        // straight away.
        boolean hasPermission = PermissionUtil
                .checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasPermission) {
            doSaveViewBitmap();
            // picSaveFailed is set synchronously by doSaveViewBitmap, so it reflects this attempt
            // when read here.
            setSaveTipState(!picSaveFailed);
        } else {
            setSaveTipState(false);
        }
    }

    /**
     * Renders an off-screen card for the current account and writes it as a JPEG, skipping the
     * work when a file for this name already exists. Any exception, including a failed file write,
     * is caught and only recorded in picSaveFailed.
     */
    private void doSaveViewBitmap() {
        picSaveFailed = false;
        try {
            final String name = accountET.getText().toString();//账号名称
            String root = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    .getAbsolutePath();
            File dir = new File(root + File.separator + "Camera");
            if (!dir.exists()) { // 创建照片的存储目录
                dir.mkdirs();
            }
            // The file name depends only on the account name, so different passwords for the same
            // name share one image.
            File file = new File(dir, "Kwai_" + name + ".jpg");
            // An existing file counts as success: picSaveFailed stays false and nothing is
            // rewritten.
            if (file.exists()) { //名字已存储过，不在重复存储
                Flog.d(TAG, name + " 账号已保存");
            } else {
                final View view = LayoutInflater.from(getActivity())
                        .inflate(ResourceManager.findLayoutByName(getActivity(), "kwai_tourists_screenshot_layout"), null);
                ImageView logo = view.findViewById(ResourceManager.findIdByName(getActivity(), "kwai_tourists_screenshot_logo_iv"));
                if (null != logo) {
                    // The logo is hidden when the common config reports the black tag and shown
                    // otherwise.
                    logo.setVisibility(CommonConfig.getInstance().isBlackTag() ? View.GONE : View.VISIBLE);
                }
                TextView accountTV = view
                        .findViewById(ResourceManager.findIdByName(getActivity(), "tv_account_name"));
                accountTV.setText(name);

                TextView psdTV = view.findViewById(ResourceManager.findIdByName(getActivity(), "tv_account_psd"));
                final String psd = psdView.getPsdText();
                psdTV.setText(psd);

                TextView gameNameTV = view
                        .findViewById(ResourceManager.findIdByName(getActivity(), "tv_game_name"));
                gameNameTV.setText("《" + getGameName() + "》");

                ImageView iconIV = view.findViewById(ResourceManager.findIdByName(getActivity(), "iv_icon"));
                Bitmap bitmap = getBitmap(getActivity());
                if (bitmap != null) {
                    iconIV.setImageBitmap(bitmap);
                }
                // width takes the larger screen dimension and height the smaller, whatever the
                // current orientation.
                int width = Math.max(getActivity().getResources().getDisplayMetrics().heightPixels, getActivity().getResources().getDisplayMetrics().widthPixels);
                int height = Math.min(getActivity().getResources().getDisplayMetrics().heightPixels, getActivity().getResources().getDisplayMetrics().widthPixels);
                int widthSpec = View.MeasureSpec.makeMeasureSpec(width,
                        View.MeasureSpec.EXACTLY);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(height,
                        View.MeasureSpec.EXACTLY);
                // The specs are passed swapped, so the card is measured with the smaller dimension
                // as its width; on a 1080x2340 screen it is laid out 1080 wide and 2340 tall.
                view.measure(heightSpec, widthSpec);
                view.layout(0, 0, view.getMeasuredWidth(),
                        view.getMeasuredHeight());
                Bitmap tmpbitmap = Bitmap.createBitmap(view.getWidth(),
                        view.getHeight(), Bitmap.Config.ARGB_8888);
                final Canvas canvas = new Canvas(tmpbitmap);
                canvas.drawColor(Color.TRANSPARENT);
                view.draw(canvas);
                // The stream is closed in finally even if compression fails; quality 60 keeps the
                // JPEG smaller at some cost in detail.
                FileOutputStream out = new FileOutputStream(file);
                try {
                    tmpbitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
                    out.flush();
                } finally {
                    out.close();
                }
                final File finalFile = file;
                // The media-scan broadcast makes the saved image appear in gallery apps; the
                // success toast is shown from the same UI-thread task.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Uri uri = Uri.fromFile(finalFile);
                        view.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        ToastManager.showToast(view.getContext(),
                                ResourceManager.getString(getActivity(), "kwai_tourists_save_pic_tip"));
                    }
                });
                Statics.logLoginShowOrClick("allin_sdk_tourist_account_dialog_save", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Flog.d(TAG, e.getMessage());
            // Any failure in this method ends here, and saveViewBitmap then shows the error tip.
            picSaveFailed = true;
        }
    }

    /**
     * Prefers the app name from GlobalData; otherwise it reads the application's label resource,
     * and any lookup error falls back to a fixed name.
     */
    private String getGameName() {
        Context context = getActivity();
        String gameName = "";

        if (!TextUtils.isEmpty(GlobalData.getAppName())) {
            gameName = GlobalData.getAppName();
        } else {
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(
                        context.getPackageName(), 0);
                // labelRes is 0 when the label is not a string resource, so getString throws and
                // the catch supplies the fallback name.
                int labelRes = packageInfo.applicationInfo.labelRes;
                gameName = context.getResources().getString(labelRes);
            } catch (Exception e) {
                e.printStackTrace();
                gameName = "快手游戏";
            }
        }

        return gameName;
    }

    /**
     * Returns the app icon as a bitmap, or null on any error, in which case the card keeps the
     * layout's default image.
     */
    private Bitmap getBitmap(Context context) {
        Bitmap bitmap = null;
        try {
            PackageManager pm = context.getApplicationContext()
                    .getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(
                    context.getPackageName(), 0);
            Drawable d = pm.getApplicationIcon(appInfo);
            if (d instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) d).getBitmap();
            } else {
                // Icons that are not bitmap drawables are drawn into a new bitmap at their
                // intrinsic size; a non-positive intrinsic size makes createBitmap throw, which is
                // caught, so null is returned.
                bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                d.draw(canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    //隐藏软键盘
    private void hideSoftKeyBoard() {
        // Focus is cleared from both inputs before the keyboard is hidden against the account
        // field.
        accountET.clearFocus(); //先清除焦点
        psdView.clearETFocus();
        SoftKeyBoardUtils.hideSoftKeyBoard(getActivity(), accountET);
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void finish() {
        // The history panel is removed and the keyboard hidden before the frame finishes.
        hideHistoryAccount();
        hideSoftKeyBoard(); //隐藏软键盘

        super.finish();

        // Runs after super.finish: the container's current top frame is either finished too
        // (no_need_ui) or made visible again.
        FrameViewContainer container = FrameViewContainer.getCurrent();
        if (container != null && container.getTopFrame() != null
                && container.getTopFrame().getView() != null) {
            if (noNeedUI) {
                container.getTopFrame().finish();
            } else {
                container.getTopFrame().getView().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 判断游客账号是否不自动登录
     *
     * @return true -- 是游客账号且不自动登录
     */
    public static boolean isTouristNotAutoLogin(GameToken user) {
        // True only when the config flag is on and the user is non-null and marked as a tourist; a
        // null user always gives false.
        boolean canAutoLogin = ConfigTask.isCreateAccountForVisitor();
        return canAutoLogin && user != null && user.isTourist();
    }
}
