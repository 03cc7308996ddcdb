/*
 * Drives the privacy-consent and permission-explanation dialogs through a single
 * holder-initialized instance. The privacy remind dialog appears once both setPrivacyRemind(true)
 * and setSdkIsInit(true) have been called while the stored agreement flag is not "true". Agreeing
 * saves the flag and requests READ_PHONE_STATE; declining leads to a confirm dialog, and refusing
 * there exits the app. Separately, showPermissionHintDialog puts up an explanation dialog per
 * permission request, keyed by the concatenated permission names, and onRequestPermissionsResult
 * dismisses the matching dialog when results arrive. Dialogs are built on the UI thread through
 * ThreadUtil.executeUI.
 */
package com.kwai.common.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.dialog.RemindDialog;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.permission.bean.PermissionBean;
import com.kwai.common.permission.model.PermissionModel;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.PermissionUtil;
import com.kwai.common.utils.ThreadUtil;

import java.util.HashMap;

public class PermissionRemindManager {

    /**
     * Shared-preference key whose stored value "true" marks that the user accepted the privacy
     * policy; only the positive button of the remind dialog writes it.
     */
    private static final String PRIVACY_AGREE = "all_in_privacy_agree";
    /**
     * Open hint dialogs, keyed by the permission names of a request joined with no separator;
     * onRequestPermissionsResult rebuilds the same key from the result array.
     */
    private HashMap<String, PermissionHintDialog> permissionDialogs = new HashMap<>();
    private boolean privacyRemind;

    // 是否延迟请求 READ_PHONE_STATE 权限
    private boolean delayRequestPhoneStatePermission;

    /**
     * Together with privacyRemind, this gates the remind dialog; whichever of the two setters sets
     * its flag last is the one that shows it.
     */
    private boolean sdkIsInit;

    private PermissionRemindManager() {
    }

    public static PermissionRemindManager getInstance() {
        return PermissionRemindManagerHolder.INSTANCE;
    }

    /**
     * 查看隐私政策的同意状态
     */
    private boolean getPrivacyAgreeState() {
        // Any stored value other than the exact string "true", including a missing one, counts as
        // not agreed.
        return "true".equals(DataUtil.getSPValue(PRIVACY_AGREE));
    }

    private void showConfirmDialog(final Activity activity) {
        Dialog dialog = new RemindDialog(activity)
                .setTitleText("提示")
                .setPositiveText("去同意")
                .setNegativeText("暂不")
                .setDescText("您需要同意《隐私权限政策》才能继续使用我们的服务哦")
                .setTextScrollable(false)
                .dialogNotCancelable()
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Statics.privacyDialogEvent("allin_sdk_privacy_policy_reconfirmation_agree", null);
                        // Agreeing on the confirm dialog sends the user back to the full privacy
                        // dialog rather than recording consent directly.
                        showPermissionRemindDialog();
                    }
                }).setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Statics.privacyDialogEvent("allin_sdk_privacy_policy_reconfirmation_disagree", null);
                        // Refusing a second time closes the app through the lifecycle manager.
                        ActivityLifeCycleManager.getInstance().exitApp();
                    }
                });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Statics.privacyDialogEvent("allin_sdk_privacy_policy_reconfirmation", null);
            }
        });

        dialog.show();
    }

    /**
     * 权限申请回调处理
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (permissions != null) {
            try {
                StringBuilder permissionSb = new StringBuilder();
                for (String permission : permissions) {
                    permissionSb.append(permission);
                }
                // The key matches the one built in showPermissionHintDialog only when the result
                // lists the same permissions in the same order.
                if (permissionDialogs.containsKey(permissionSb.toString())) {
                    PermissionHintDialog permissionHintDialog = permissionDialogs.remove(permissionSb.toString());
                    permissionHintDialog.dismiss();
                }
                // 权限列表为空时清除所有提示框
                if (permissions.length == 0) {
                    // With an empty array no single key can match, so every open hint dialog is
                    // dismissed and the map is emptied.
                    for (String key : permissionDialogs.keySet()) {
                        permissionDialogs.get(key).dismiss();
                    }
                    permissionDialogs.clear();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void requestPermissions(Activity activity, String[] permissions, PermissionUtil.PermissionType permissionId) {
        // Shows the explanation dialog, keyed by these permissions.
        showPermissionHintDialog(activity, permissions);
    }

    /**
     * 请求对应权限提示信息
     */
    public void requestPermissionsInfo(String permission, final PermissionModel.PermissionInfoListener permissionInfoListener) {
        PermissionModel.getInstance().requestPermissionsInfo(permission, permissionInfoListener);
    }

    /**
     * 单独请求手机状态权限
     */
    public void requestPhoneStatePermission() {
        // Does nothing if the permission is already granted or if there is no live activity to ask
        // from.
        if (!PermissionUtil.checkPermission(Manifest.permission.READ_PHONE_STATE)) {
            Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
            if (activity != null && !activity.isFinishing()) {
                PermissionUtil.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE},
                        PermissionUtil.PermissionType.READ_PHONE_STATE);
            }
        }
    }

    /**
     * 设置是否延迟请求 READ_PHONE_STATE 权限
     */
    public void setDelayRequestPhoneStatePermission(boolean delayRequestPhoneStatePermission) {
        this.delayRequestPhoneStatePermission = delayRequestPhoneStatePermission;
    }

    /**
     * @param privacyRemind 是否先弹出隐私协议说明
     */
    public void setPrivacyRemind(boolean privacyRemind) {
        this.privacyRemind = privacyRemind;
        // While the remind dialog is pending, the phone-state request waits for the user's answer,
        // because agreeing calls requestPhoneStatePermission itself.
        if (privacyRemind && sdkIsInit && !getPrivacyAgreeState()) {
            showPermissionRemindDialog();
        } else if (delayRequestPhoneStatePermission) {
            requestPhoneStatePermission();
        }
    }

    /**
     * @param sdkIsInit 是否初始化完成
     */
    public void setSdkIsInit(boolean sdkIsInit) {
        this.sdkIsInit = sdkIsInit;
        // Unlike setPrivacyRemind, this path never falls back to the delayed phone-state request.
        if (privacyRemind && sdkIsInit && !getPrivacyAgreeState()) {
            showPermissionRemindDialog();
        }
    }

    /**
     * 显示声明对话框
     *
     * @param activity        activity
     * @param permissionArray permissionArray
     */
    public void showPermissionHintDialog(final Activity activity, final String[] permissionArray) {

        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                // This check runs inside the UI task, so a null or empty array just schedules a
                // task that does nothing.
                if (permissionArray == null || permissionArray.length <= 0) {
                    return;
                }
                StringBuilder permissionSb = new StringBuilder();
                StringBuilder descSb = new StringBuilder();

                // 申请写存储权限时不单独提示读存储权限，申请精确定位时不单独提示粗略定位
                boolean isContainWriteStorage = false;
                boolean isContainLocationFineLocation = false;
                // The first pass only records whether the stronger storage or location permission
                // is present, so the second pass can skip the weaker one wherever it appears in
                // the array.
                for (int i = 0; i < permissionArray.length; i++) {
                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissionArray[i])) {
                        isContainWriteStorage = true;
                        continue;
                    } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissionArray[i])) {
                        isContainLocationFineLocation = true;
                    }
                }
                for (int i = 0; i < permissionArray.length; i++) {
                    String permission = permissionArray[i];
                    // Every permission goes into the key, including skipped ones, so the key still
                    // matches the full array seen in onRequestPermissionsResult.
                    permissionSb.append(permission);
                    if ((Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) && isContainWriteStorage)
                            || (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission) && isContainLocationFineLocation)) {
                        continue;
                    }
                    //根据权限名查找对应提示信息
                    PermissionBean.PermissionsBean permissionsBean = PermissionModel.getInstance().findPermissionHint(permission);
                    if (permissionsBean != null) {
                        descSb.append(permissionsBean.getDesc());
                        //末尾不添加换行符
                        if (i != permissionArray.length - 1) {
                            descSb.append("\n");
                        }
                    }
                }

                String desc = descSb.toString();
                // If no permission had a hint, no dialog is shown and nothing is stored.
                if (!TextUtils.isEmpty(desc)) {
                    if (desc.endsWith("\n")) {
                        desc = desc.substring(0, desc.lastIndexOf("\n"));
                    }
                } else {
                    return;
                }

                Dialog dialog = new PermissionHintDialog(activity).setDescText(desc);

                dialog.show();

                // A request with the same key replaces the earlier dialog, which is dismissed so
                // only one stays on screen per key.
                PermissionHintDialog previousDialog = permissionDialogs.put(permissionSb.toString(), (PermissionHintDialog) dialog);
                if (previousDialog != null) {
                    previousDialog.dismiss();
                }
            }
        });
    }


    public void showPermissionRemindDialog() {
        final Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        // Without a live activity nothing is shown, and this method does not retry.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                // Blank-line pairs become <br> because Html.fromHtml collapses plain newlines; the
                // resource text is then used as a format string whose placeholder receives the two
                // links built below.
                String originDesc = ResourceManager.getString(activity, "kwai_permission_remind").replaceAll("\n\n", "<br>");

                StringBuilder sb = new StringBuilder();
                // Builds two HTML anchors, one to the privacy policy and one to the user
                // agreement, each carrying the current channel and app ID as query parameters.
                sb.append("请您充分阅读并理解《")
                        .append("<a href=\"")
                        .append("https://www.game-portal.example/privacy?channel=" + DataUtil.getChannel() + "&" + "appid=" + DataUtil.getAppId())
                        .append("\">")
                        .append("隐私权保护政策")
                        .append("</a>")
                        .append("》和《")
                        .append("<a href=\"")
                        .append("https://www.game-portal.example/policy?channel=" + DataUtil.getChannel() + "&" + "appid=" + DataUtil.getAppId())
                        .append("\">")
                        .append("用户协议")
                        .append("</a>")
                        .append("》");

                final String desc = String.format(originDesc, sb.toString());

                Dialog dialog = new RemindDialog(activity)
                        .setTitleText("温馨提示")
                        .setPositiveText("同意")
                        .setNegativeText("不同意")
                        .dialogNotCancelable()
                        .setDescText(Html.fromHtml(desc))
                        .setTextScrollable(true)
                        .setPositiveListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The flag is stored first, so later calls to setPrivacyRemind or
                                // setSdkIsInit no longer show the dialog.
                                DataUtil.saveSPValue(PRIVACY_AGREE, "true");
                                Statics.privacyDialogEvent("allin_sdk_privacy_policy_agree", null);
                                // 主动请求申请 READ_PHONE_STATE 权限
                                requestPhoneStatePermission();
                            }
                        }).setNegativeListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Statics.privacyDialogEvent("allin_sdk_privacy_policy_disagree", null);
                                // Declining opens the confirm dialog on the same activity instead
                                // of exiting at once.
                                showConfirmDialog(activity);
                            }
                        });
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        Statics.privacyDialogEvent("allin_sdk_privacy_policy_show", null);
                    }
                });
                dialog.show();
            }
        });
    }

    private static class PermissionRemindManagerHolder {

        /**
         * The JVM creates this instance when the holder class is first loaded by getInstance(), so
         * creation is lazy and happens once.
         */
        private static PermissionRemindManager INSTANCE = new PermissionRemindManager();
    }
}
