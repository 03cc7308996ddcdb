/*
 * Opens cash withdrawal pages on the CASH host in the SDK's web activity: one page starts a
 * withdrawal and the other lists past withdrawals, each scoped by the given account group key.
 * Both calls do nothing unless MockLoginModel reports a current game login, and neither reads the
 * activity or the day-value argument.
 */
package com.kwai.common.mock;

import android.app.Activity;

import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.mock.login.model.MockLoginModel;
import com.kwai.common.plugins.interfaces.ICash;

public class KwaiMockCash implements ICash {

    @Override
    public void cash(Activity activity, String accountGroupType, int exDayValue) {
        if (MockLoginModel.getInstance().getCurrentGameLogin() != null) {
            // The account group key is appended as-is to the hash route of the page, so it must
            // already be valid inside a URL fragment.
            KwaiRouter.getInstance().get(KwaiRouterCatalog.ACTIVITY_WEB)
                    .with("extra_url",
                            KwaiHttpHost.CASH.value() + "/kspay/account/withdraw/index.html#/index?accountGroupKey=" + accountGroupType)
                    .with("extra_title", "取现")
                    .request();
        }
    }

    @Override
    public void showCashList(Activity activity, String accountGroupType) {
        if (MockLoginModel.getInstance().getCurrentGameLogin() != null) {
            KwaiRouter.getInstance().get(KwaiRouterCatalog.ACTIVITY_WEB)
                    .with("extra_url",
                            KwaiHttpHost.CASH.value() + "/kspay/account/withdraw/index.html#/list?accountGroupKey=" + accountGroupType)
                    .with("extra_title", "取现记录")
                    .request();
        }
    }

}
