package com.kwai.common.plugins.router;

import android.app.Activity;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.pay.AllInCashListener;
import com.kwai.common.plugins.interfaces.ICash;

/**
 * Routes cash (withdrawal) calls to the ICash plugin. The listener of the last cash call receives
 * the outcome, which AllInServer reports through getCashListener().
 */
public class KwaiCashDispatcher extends KwaiBaseDispatcher<ICash> {

    private static final String TAG = "Cash";

    private volatile AllInCashListener mCashListener;

    private KwaiCashDispatcher() {
    }

    /**
     * The instance is created when this holder class is first loaded, on the first getInstance().
     */
    private static class KwaiCashDispatcherHolder {
        private static final KwaiCashDispatcher INSTANCE = new KwaiCashDispatcher();
    }

    public static KwaiCashDispatcher getInstance() {
        return KwaiCashDispatcherHolder.INSTANCE;
    }

    public AllInCashListener getCashListener() {
        return mCashListener;
    }

    /**
     * Without a cash plugin the listener (if any) gets 1004 at once and is not kept.
     */
    public void cash(Activity activity, String accountType, int amount, AllInCashListener listener) {
        Flog.d(TAG, "cash " + accountType + " " + amount);
        ICash cash = getPlugin();
        if (cash == null) {
            if (listener != null) {
                listener.onCashFailure(1004, "This method does not support");
            }
            return;
        }
        mCashListener = listener;
        cash.cash(activity, accountType, amount);
    }

    /**
     * Does nothing without a cash plugin.
     */
    public void showCashList(Activity activity, String accountType) {
        Flog.d(TAG, "showCashList " + accountType);
        ICash cash = getPlugin();
        if (cash != null) {
            cash.showCashList(activity, accountType);
        }
    }
}
