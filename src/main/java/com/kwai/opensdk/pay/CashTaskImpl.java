package com.kwai.opensdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.kwai.common.cash.ICashListener;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.web.KwaiWebViewActivity;
import com.kwai.opensdk.kwaigame.client.pay.CashParams;
import com.kwai.opensdk.kwaigame.client.pay.PayConfig;
import com.kwai.opensdk.kwaigame.client.pay.cash.CashGlobalData;
import com.kwai.opensdk.kwaigame.client.pay.cash.ICashTask;
import com.kwai.opensdk.kwaigame.client.pay.constants.PayConstant;

/**
 * The withdrawal flow CashTask loads by name. It opens the pay service's withdrawal page (or the
 * list of past withdrawals) for the cash key in the SDK's web page; the page itself reports the
 * outcome. Without a logged-in user or a cash key nothing opens and the cash listeners are told.
 */
public class CashTaskImpl implements ICashTask {
    private static final String TAG = "CashTaskImpl";
    public static final int ERROR_NOT_LOGIN = 2004;
    public static final int ERROR_PARAMS = 3004;

    private CashParams mCashParams;
    private PayConfig mPayConfig;

    @Override
    public void init(CashParams cashParams, PayConfig payConfig) {
        this.mCashParams = cashParams;
        this.mPayConfig = payConfig;
    }

    @Override
    public void cash(Activity activity, boolean isShowList) {
        if (activity == null || mCashParams == null) {
            notifyFailure(ERROR_PARAMS, "activity or cash params is null");
            return;
        }
        if (TextUtils.isEmpty(mCashParams.getUserId()) || TextUtils.isEmpty(mCashParams.getUserToken())) {
            notifyFailure(ERROR_NOT_LOGIN, "user not login");
            return;
        }
        if (TextUtils.isEmpty(mCashParams.getGroupKey())) {
            notifyFailure(ERROR_PARAMS, "cash key is empty");
            return;
        }
        String url = buildUrl(isShowList);
        mCashParams.setUrl(url);
        Flog.d(TAG, "open cash page:" + url);
        Intent intent = new Intent(activity, KwaiWebViewActivity.class);
        intent.putExtra(KwaiWebViewActivity.EXTRA_URL, url);
        intent.putExtra(KwaiWebViewActivity.EXTRA_TITLE, "");
        activity.startActivity(intent);
    }

    /**
     * The cash key and the user go in the query; the amount only for a withdrawal.
     */
    private String buildUrl(boolean isShowList) {
        Uri.Builder builder = Uri.parse(isShowList ? PayConstant.getCashListUrl() : PayConstant.getCashUrl()).buildUpon();
        builder.appendQueryParameter("group_key", mCashParams.getGroupKey());
        builder.appendQueryParameter("user_id", mCashParams.getUserId());
        if (!isShowList) {
            builder.appendQueryParameter("money", String.valueOf(mCashParams.getMoney()));
        }
        if (mPayConfig != null && !TextUtils.isEmpty(mPayConfig.getKpn())) {
            builder.appendQueryParameter("app_id", mPayConfig.getKpn());
        }
        return builder.build().toString();
    }

    private void notifyFailure(int code, String msg) {
        Flog.e(TAG, "cash fail:" + code + " " + msg);
        for (ICashListener listener : CashGlobalData.getClientCashListenerList()) {
            listener.onWithdrawFailure(code, msg);
        }
    }
}
