/*
 * Declares the channel SDK's operations for the game: setup, checks on the installed Kwai app,
 * login and account switching, pay and cash, account binding, real-name certification and
 * anti-addiction, live, the float button and the user center. Most operations return void. Login,
 * pay, cash, bind, live and watch-live outcomes go to listeners of matching types, and each of
 * those types has its own register and unregister pair. GameAntiAddictListener has only a register
 * method.
 */
package com.kwai.opensdk.allin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.kwai.common.antiaddict.AddictionInfo;
import com.kwai.common.cash.ICashListener;
import com.kwai.common.live.ILiveListener;
import com.kwai.common.live.IWatchLiveListener;
import com.kwai.common.login.ILoginListener;
import com.kwai.common.pay.model.PayParams;
import com.kwai.opensdk.allin.client.certificaiton.CertificationCallback;
import com.kwai.opensdk.allin.client.certificaiton.GameAntiAddictListener;
import com.kwai.opensdk.allin.client.floatview.FloatViewInitLocation;
import com.kwai.opensdk.allin.internal.CoreRequest;
import com.kwai.opensdk.allin.internal.bind.IBindListener;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.allin.pay.IPayListener;

/**
 * The channel SDK's API, made by KwaiAPIFactory.createKwaiAPI().
 */
public interface IKwaiAPI {
    void init(Context context);

    boolean isKwaiAppInstalled();

    boolean isKwaiAppSupportAPI();

    int getKwaiAppSupportAPILevel();

    String getSdkVersion();

    /**
     * CoreRequest declares needValidateApp, onValidateAppError and an execute that takes the
     * activity. The returned boolean matches execute's meaning: whether the request was started.
     */
    boolean sendRequest(Activity activity, CoreRequest coreRequest);

    /** Handles a result delivered to the host's KwaiHandlerActivity. */
    boolean handleResponse(Intent intent, Activity kwaiHandlerActvity);

    void login(Activity activity);

    void login(Activity activity, KwaiLoginType kwaiLoginType);

    void switchLogin(Activity activity);

    void switchLogin(Activity activity, KwaiLoginType kwaiLoginType);

    void refreshToken(Activity activity);

    void requestNewAuthorize(Activity activity, KwaiLoginType kwaiLoginType);

    void logoff();

    boolean showFloatView(Activity activity);

    boolean hideFloatView(Activity activity);

    /**
     * Asks whether a single login type is supported. isKwaiAppSupportAPI and
     * getKwaiAppSupportAPILevel ask about the installed app as a whole.
     */
    boolean isSupportAPI(KwaiLoginType loginType);

    void registerLoginListener(ILoginListener l);

    void unRegisterLoginListener(ILoginListener l);

    void registerPayListener(IPayListener l);

    void unRegisterPayListener(IPayListener l);

    void registerCashListener(ICashListener l);

    void unRegisterCashListener(ICashListener l);

    void registerBindListener(IBindListener l);

    void unReigsterBindListener(IBindListener l);

    void registerLiveListener(ILiveListener liveListener);

    void unRegisterLiveListener(ILiveListener liveListener);

    void registerWatchLiveListener(IWatchLiveListener watchLiveListener);

    void unRegisterWatchLiveListener(IWatchLiveListener watchLiveListener);

    void pay(Activity activity, PayParams payParams);

    void cash(Activity activity, String groupKey, int price);

    void showCashList(Activity activity, String groupKey);

    /**
     * There are three ways to start binding: the default, a chosen login type, or a bind key name.
     * Any of them reports to IBindListener, which runs on the main thread.
     */
    void bind(Activity activity);

    void bind(Activity activity, KwaiLoginType kwaiLoginType);

    void bind(Activity activity, String bindKeyName);

    /**
     * Unlike the listener-based calls, the outcome comes back through the callback passed here. It
     * gets onCertificationSuccess, or onCertificationFailure with an error code and message.
     */
    void startUserCertification(Activity activity, CertificationCallback callback);

    void registerGameAntiAddictListener(GameAntiAddictListener listener);

    void enableCustomUI(boolean enable);

    void syncAntiAddictStatus();

    void takeOverAntiAddictRequest(boolean isTakeOver);

    void setAntiAddictResponseIfTakeOver(AddictionInfo addictionInfo);

    void thirdLogin(String channel, Bundle extra);

    void showUserCenter(Activity activity);

    /**
     * FloatViewInitLocation has four corners, LEFT_TOP to RIGHT_BOTTOM, which carry location
     * values 0 to 3.
     */
    void setFloatViewInitLocation(FloatViewInitLocation initLocation);

    void queryAdult();

    void setFloatViewRedIconStatus(boolean isShowRedIcon);
}
