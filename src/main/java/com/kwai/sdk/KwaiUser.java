/*
 * Bridges the AllIn user plugin interfaces to KwaiSDK, and most methods just log and forward one
 * call. The static block lists the supported method names. The typed login and
 * isSupportLoginWithoutUi accept the same six login types. queryUserInfo runs a blocking lookup
 * off the calling thread, using the dispatcher's game id and token. reportExtraData turns a role
 * name and level into event-center posts.
 */
package com.kwai.sdk;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.kwai.common.internal.event.KwaiEventCenter;
import com.kwai.common.internal.event.event.GameCreateRoleEvent;
import com.kwai.common.internal.event.event.GameRoleUpdateLevel;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.report.model.ReportModel;
import com.kwai.common.plugins.IUserImpl;
import com.kwai.common.plugins.interfaces.IUser;
import com.kwai.common.plugins.interfaces.IUserV2;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.AllInUserInfoListener;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.User;
import com.kwai.common.user.UserInfoManager;
import com.kwai.common.user.UserType;

public class KwaiUser extends IUserImpl implements IUser,IUserV2 {

    private static final String TAG = "KwaiUser";

    // Supported methods, stored in the field inherited from IUserImpl
    static {
        // The assignment runs once, when the class loads, and replaces whatever array the field
        // held before.
        methods = new String[]{"login","logoff","showFloat","hideFloat","showAccountCenter","realNameRegister",
        "switchLogin" , "queryAntiAddiction", "login-v2", "close_float", "bind", "bind_v2","REFRESH_TOKEN","SWITCH_ACCOUNT","reportExtraData"};
    }

    public void login() {
        Flog.d(TAG, "login begin");
        KwaiSDK.login();
    }

    public void logoff() {
        Flog.d(TAG, "login off begin");
        KwaiSDK.logoff();
    }

    public void switchLogin() {
        Flog.d(TAG, "switch login");
        KwaiSDK.switchLogin();
    }

    public void showFloat(Activity activity) {
        Flog.v(TAG, " show float ");
        KwaiSDK.showFloatView(activity);
    }

    @Override
    public void hideFloat(Activity activity) {
        Flog.v(TAG," hide float");
        KwaiSDK.hideFloatView(activity);
    }

    @Override
    public boolean login(AllInUserListener listener, UserType.Login type, boolean ext) {
        Flog.d("login ","type:"+type+" needCheckPermission:"+ext);
        // For any type outside these six, nothing is started and false is returned.
        if(type == UserType.Login.CHANNEL || type == UserType.Login.PHONE || type == UserType.Login.VISITOR ||
                type == UserType.Login.QQ || type == UserType.Login.WEIXIN || type == UserType.Login.STAND_ALONE){
            KwaiSDK.loginV2(type);
            return true;
        }
            return false;
    }

    @Override
    public boolean isSupportLoginWithoutUi(UserType.Login type) {
        boolean isTrue = false;
        // This list must match the one in login, so that a type reported as supported is also
        // accepted there.
        isTrue = (type == UserType.Login.CHANNEL || type == UserType.Login.PHONE || type == UserType.Login.VISITOR ||
                type == UserType.Login.QQ || type == UserType.Login.WEIXIN || type == UserType.Login.STAND_ALONE);
        return isTrue;
    }


    @Override
    public void closeFloat() {
        Flog.v(TAG," close float");
        KwaiSDK.closeFloat();
    }

    @Override
    public boolean bind() {
        Flog.v(TAG," bind ");
        KwaiSDK.bind();
        // Returns true once the request is forwarded; the outcome of binding is not known at this
        // point.
        return true;
    }

    @Override
    public boolean bind(UserType.Login type) {
        Flog.d(TAG,"bind:"+type);
        KwaiSDK.bind(type);
        return true;
    }


    @Override
    public void switchLogin(UserType.Login type) {
        Flog.d(TAG,"switch login:"+type);
        KwaiSDK.switchLogin(type);
    }

    @Override
    public boolean refreshToken(final AllInUserListener listener) {
        // Always returns true; the refreshed token is not delivered through this method.
        KwaiSDK.refreshToken();
        return true;
    }


    @Override
    public void queryUserInfo(final AllInUserInfoListener infoUserListener) {
        // The lookup runs through AsyncTask's serial executor because queryUserInfo returns its
        // result synchronously. The listener is therefore called on that background thread, not on
        // the caller's.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String gameId = KwaiUserDispatcher.getInstance().getGameId();
                String ksToken = KwaiUserDispatcher.getInstance().getToken();
                User result  = UserInfoManager.queryUserInfo(gameId,ksToken);
                // A null listener still runs the query but discards the result.
                if (infoUserListener != null) {
                    infoUserListener.onResult(result);
                }
            }
        });
    }

    public void realNameRegister() {
        Flog.v(TAG," realNameRegister");
        KwaiSDK.realNameRegister();
    }

    public void queryAntiAddiction() {
        KwaiSDK.queryAntiAddiction();
    }

    public void showAccountCenter(Activity activity) {
        KwaiSDK.showUserCenter(activity);
    }

    public void reportExtraData(ReportModel reportModel) {
        // TextUtils.isEmpty treats a null or empty role name alike and skips the create-role
        // event.
        if(!TextUtils.isEmpty(reportModel.getRoleName())){
            KwaiEventCenter.getInstance().post(GameCreateRoleEvent.class).roleInfo(reportModel.getRoleName());
        }
        if(!TextUtils.isEmpty(reportModel.getRoleLevel())){
            // The role level must be a decimal integer string: "12" posts level 12, while "12a"
            // makes parseInt throw a NumberFormatException.
            KwaiEventCenter.getInstance().post(GameRoleUpdateLevel.class).roleLevelUpdate(Integer.parseInt(reportModel.getRoleLevel()));
        }

    }
}
