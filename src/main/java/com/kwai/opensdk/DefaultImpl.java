/*
 * Answers the user, pay and cash plugin calls locally. login and switchLogin build an AccountModel
 * with a fixed token and a time-based id and sign, then hand it to KwaiUserDispatcher's listener.
 * logoff and realNameRegister also notify the dispatcher, queryAntiAddiction reports to
 * AllInServer, and pay hands a PayResultModel to AllInPay's listener. The account-center, float
 * and report calls only log, and the two cash methods do nothing. One shared instance is reached
 * through getImpl.
 */
package com.kwai.opensdk;

import android.app.Activity;

import com.kwai.common.AllInServer;
import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.report.model.ReportModel;
import com.kwai.common.pay.model.PayModel;
import com.kwai.common.pay.model.PayResultModel;
import com.kwai.common.plugins.interfaces.ICash;
import com.kwai.common.plugins.interfaces.IPay;
import com.kwai.common.plugins.interfaces.IUser;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.user.account.AccountModel;
import com.kwai.opensdk.kwaigame.client.pay.AllInPay;

import java.util.Map;

public class DefaultImpl implements IUser, IPay, ICash {

    private static final String TAG="DefaultImpl";

    /**
     * Created eagerly when the class loads; getImpl returns this same instance on every call.
     */
    private static final DefaultImpl impl = new DefaultImpl();

    public static DefaultImpl getImpl() {
        return impl;
    }

    @Override
    public void login() {
        Flog.d("DefaultImpl","调用成功");
        AccountModel accountModel = new AccountModel();
        // The token is fixed, while the user id and the sign both append the current time in
        // milliseconds, so each call yields a new id such as abc followed by that millisecond
        // count.
        accountModel.setSdkToken("abcdefghijklmn");
        accountModel.setSdkUserId("abc" + System.currentTimeMillis());
        accountModel.setSdkTokenSign("sing_" + System.currentTimeMillis());
        // Delivers the account directly to the dispatcher's listener on the calling thread.
        KwaiUserDispatcher.getInstance().getListener().onSuccess(accountModel);
    }

    @Override
    public void logoff() {
        Flog.d("DefaultImpl","调用登出");
        KwaiUserDispatcher.getInstance().getListener().onLogout();
    }

    @Override
    public void reportExtraData(ReportModel params) {
        Flog.d("DefaultImpl","调用上报");
    }


    @Override
    public void realNameRegister() {
        Flog.d("DefaultImpl","调用实名注册");
        KwaiUserDispatcher.getInstance().getRealNameListener().onQueryResult("success");
    }

    @Override
    public void queryAntiAddiction() {
        Flog.d("DefaultImpl","调用实名查询");
        // Reports result code 0 with a fixed JSON body to AllInServer.
        AllInServer.getInstance().onQueryResult(0,"{\"status\":\"2\"}");

    }

    @Override
    public void switchLogin() {
        Flog.d("DefaultImpl","调用切换帐号");
        AccountModel accountModel = new AccountModel();
        accountModel.setSdkToken("abcdefghijklmn");
        accountModel.setSdkUserId("abc" + System.currentTimeMillis());
        accountModel.setSdkTokenSign("sing_" + System.currentTimeMillis());
        KwaiUserDispatcher.getInstance().getListener().onSwitchAccount(accountModel);
    }

    @Override
    public void showAccountCenter(Activity activity) {
        Flog.d("DefaultImpl","调用游戏中心");
    }

    @Override
    public void showFloat(Activity activity) {
        Flog.d("DefaultImpl","调用显示悬浮窗");
    }

    @Override
    public void hideFloat(Activity activity) {
        Flog.d("DefaultImpl","调用隐藏悬浮窗");
    }

    @Override
    public void cash(Activity activity, String productId, int price) {
    }

    @Override
    public void showCashList(Activity activity, String productId) {

    }

    @Override
    public void pay(PayModel params) {
        Flog.d("DefaultImpl","调用支付");
        PayResultModel payResultModel = new PayResultModel();
        payResultModel.setProductID("ProductID" + System.currentTimeMillis());
        // The extension is read from params, so params must not be null.
        payResultModel.setExtension(params.getExtension());
        AllInPay.getInstance().getListener().finish(payResultModel);

    }

    @Override
    public Map<String, String> getExtraData() {
        // Returns null rather than an empty map.
        return null;
    }



    @Override
    public boolean isMethodSupport(String method) {
        // Reports every method as supported, whatever its name.
        return true;
    }

    public boolean isDemo() {
        // True when GlobalData holds no properties.
        return GlobalData.getProperties().isEmpty();
    }
}
