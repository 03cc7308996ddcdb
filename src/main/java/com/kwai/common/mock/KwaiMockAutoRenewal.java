/*
 * Mock auto-renewal plugin that works in two steps over MockPayModel. A configuration request
 * lists the providers able to sign an agreement, and an apply request returns the signing page
 * URL, which is opened in the SDK's web activity. getSupportProvider caches the last successful
 * provider list in a volatile field, which the no-argument overload reads. renewalWithUI chains
 * both steps with a picker dialog in between, while renewal goes straight to the apply request.
 * Failures end in fail, which reports to the pay dispatcher's listener if one is set.
 */
package com.kwai.common.mock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.mock.pay.MockPayModel;
import com.kwai.common.mock.pay.bean.PayAgreementApplyBean;
import com.kwai.common.mock.pay.bean.PayAgreementConfigBean;
import com.kwai.common.pay.AllInPayListener;
import com.kwai.common.pay.AllInPaySupportProviderListener;
import com.kwai.common.plugins.interfaces.IAutoRenewal;
import com.kwai.common.plugins.router.KwaiPayDispatcher;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.renewal.RenewalModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Mock auto-renewal plugin: asks the pay service which providers can sign an agreement, applies
 * for the agreement of the logged-in account and opens the signing page. Failures go to the pay
 * dispatcher's listener.
 */
public class KwaiMockAutoRenewal implements IAutoRenewal {

    public static final int PROVIDER_ALIPAY = 1;
    public static final int PROVIDER_WECHAT = 2;

    /**
     * Replaced whole and never edited, always with an unmodifiable copy. It is volatile so that a
     * reader on another thread sees either the old list or the new one.
     */
    private volatile List<Integer> mSupportProviders = Collections.emptyList();

    /**
     * What the last configuration answer said; empty before one came.
     */
    @Override
    public List<Integer> getSupportProvider() {
        return mSupportProviders;
    }

    @Override
    public void getSupportProvider(final AllInPaySupportProviderListener listener) {
        MockPayModel.getInstance().requestAgreement().subscribe(new KwaiHttp.KwaiHttpSubscriber<PayAgreementConfigBean>() {
            @Override
            public void onFailure(Exception e) {
                if (listener != null) {
                    // String.valueOf turns a null exception message into the text "null" instead
                    // of passing null on.
                    listener.onFailed(-1, String.valueOf(e.getMessage()));
                }
            }

            @Override
            public void onResponse(PayAgreementConfigBean bean) {
                // A failed answer leaves the cached list as it was. A successful answer with no
                // provider list caches an empty list.
                if (bean != null && bean.isSuccess()) {
                    List<Integer> providers = bean.getProviders() == null
                            ? new ArrayList<Integer>() : new ArrayList<>(bean.getProviders());
                    mSupportProviders = Collections.unmodifiableList(providers);
                    if (listener != null) {
                        listener.onSuccess(mSupportProviders);
                    }
                } else if (listener != null) {
                    // The failure code is -1 when no answer object came, otherwise the server's
                    // own code.
                    listener.onFailed(bean == null ? -1 : bean.getCode(),
                            bean == null ? "no answer" : String.valueOf(bean.getMessage()));
                }
            }
        });
    }

    /**
     * Needs a game login; without one the pay listener hears -1.
     */
    @Override
    public void renewal(Activity activity, RenewalModel model) {
        if (model == null) {
            fail(-1, "renewal model is null");
            return;
        }
        // A non-empty game id from the user dispatcher is taken as a finished login; the token is
        // not checked here.
        if (TextUtils.isEmpty(KwaiUserDispatcher.getInstance().getGameId())) {
            fail(-1, "login not yet");
            return;
        }
        // String fields that may be null are sent as empty strings through nonNull. Product id,
        // provider, period and price are passed as they are.
        MockPayModel.getInstance().requestPayAgreementApply(
                model.getProductId(),
                model.getProvider(),
                model.getProductName(),
                model.getProductDesc(),
                model.getPeriodUnit(),
                model.getPeriodCycle(),
                model.getPrice(),
                nonNull(model.getCallbackUrl()),
                nonNull(model.getNotifyUrl()),
                nonNull(model.getUserIp()),
                nonNull(model.getExtension()),
                nonNull(model.getSign()),
                nonNull(model.getOrderNo()),
                nonNull(model.getCoinName()),
                nonNull(model.getExtParams())
        ).subscribe(new KwaiHttp.KwaiHttpSubscriber<PayAgreementApplyBean>() {
            @Override
            public void onFailure(Exception e) {
                fail(-1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(PayAgreementApplyBean bean) {
                if (bean == null || !bean.isSuccess()) {
                    fail(bean == null ? -1 : bean.getCode(), bean == null ? "no answer" : String.valueOf(bean.getMessage()));
                    return;
                }
                // The sign URL sits in the JSON text of data. Data that cannot be parsed, or that
                // lacks sign_url (optString then gives ""), ends in "no sign page".
                String signUrl = null;
                try {
                    signUrl = new JSONObject(bean.getData()).optString("sign_url");
                } catch (Exception e) {
                    signUrl = null;
                }
                if (TextUtils.isEmpty(signUrl)) {
                    fail(-1, "no sign page");
                    return;
                }
                // Success only opens the page; nothing is reported to the pay listener at this
                // point.
                KwaiRouter.getInstance().get(KwaiRouterCatalog.ACTIVITY_WEB)
                        .with("extra_url", signUrl)
                        .with("extra_title", "自动续费")
                        .request();
            }
        });
    }

    /**
     * Lets the player pick among the providers the service offers, then applies with that one.
     */
    @Override
    public void renewalWithUI(final Activity activity, final RenewalModel model) {
        if (activity == null || model == null) {
            fail(-1, "activity or model is null");
            return;
        }
        getSupportProvider(new AllInPaySupportProviderListener() {
            @Override
            public void onSuccess(final List<Integer> providers) {
                // An empty or null list fails before any dialog is built.
                if (providers == null || providers.isEmpty()) {
                    fail(-1, "no provider");
                    return;
                }
                // Posted through runOnUiThread so that the dialog is built on the activity's UI
                // thread, whichever thread delivered the provider answer.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String[] names = new String[providers.size()];
                        for (int i = 0; i < names.length; i++) {
                            // Known provider ids get a fixed label, and any other id shows as its
                            // number, in list order. For example, providers [1, 2, 7] give the two
                            // labels followed by "7".
                            names[i] = providers.get(i) == PROVIDER_WECHAT ? "微信" : providers.get(i) == PROVIDER_ALIPAY ? "支付宝" : String.valueOf(providers.get(i));
                        }
                        new AlertDialog.Builder(activity)
                                .setTitle("选择支付方式")
                                .setItems(names, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // which is an index into names, and names follows
                                        // providers. Tapping the third row of [1, 2, 7] therefore
                                        // sets provider 7 on the model before the apply request.
                                        model.setProvider(providers.get(which));
                                        renewal(activity, model);
                                    }
                                })
                                .show();
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                fail(code, msg);
            }
        });
    }

    /**
     * Maps null to an empty string; other values pass through unchanged.
     */
    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * With no pay listener set, the failure is dropped.
     */
    private static void fail(int code, String msg) {
        AllInPayListener listener = KwaiPayDispatcher.getInstance().getListener();
        if (listener != null) {
            listener.onError(code, msg);
        }
    }
}
