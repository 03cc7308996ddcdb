/*
 * Drives the payment over two threads. onCreate checks the extra and calls startPay, whose config
 * and prepay requests run off the UI thread. openH5Pay or fail then hop back to the UI thread to
 * open the H5 page or to end. mProvider and mReported are shared by every path, and report sends
 * only one outcome: whichever of fail, onActivityResult or onBackPressed reports first wins, and
 * later reports are dropped.
 */
package com.kwai.opensdk.kwaigame.client.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.allin.pay.IPayListener;
import com.kwai.opensdk.kwaigame.client.pay.PayGlobalData;
import com.kwai.opensdk.kwaigame.client.pay.exception.GatewayPayException;
import com.kwai.opensdk.kwaigame.client.pay.manager.PayManager;
import com.kwai.opensdk.kwaigame.client.pay.params.GatewayPayInputParams;
import com.kwai.opensdk.kwaigame.client.pay.response.GatewayPayConfigResponse;
import com.kwai.opensdk.kwaigame.client.pay.response.GatewayPayPrepayResponse;
import com.kwai.opensdk.kwaigame.client.pay.response.GatewayPayResponse;

import java.util.List;
import java.util.Map;

/**
 * Runs a gateway payment for the order in "gateway_input_params": it asks the gateway which
 * providers the merchant offers, prepays with the requested provider (or the first one offered),
 * and lets GatewayH5PayActivity take the player through the provider's H5 page. The outcome goes
 * to the client pay listeners: onCallPayClientSuccess once the provider reports success, otherwise
 * onPayFailure with "UNKNOWN" (the result is to be checked with the server), "CANCEL" or the
 * gateway's error code.
 */
public class GatewayPayActivity extends Activity {
    private static final String TAG = "GatewayPayActivity";
    public static final String EXTRA_INPUT_PARAMS = "gateway_input_params";
    /**
     * Identifies the H5 page's result in onActivityResult; results with other request codes are
     * ignored.
     */
    private static final int REQUEST_CODE_H5_PAY = 100;
    /**
     * Pay type used for the prepay when the config gives the chosen provider an empty type.
     */
    private static final String DEFAULT_TYPE = "H5";

    private GatewayPayInputParams mInput;
    /**
     * Stays empty until a provider is chosen, so a failure before that reports an empty payment
     * type.
     */
    private String mProvider = "";
    /**
     * Set by the first report; keeps the listeners from getting a second outcome.
     */
    private boolean mReported;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object input = getIntent().getSerializableExtra(EXTRA_INPUT_PARAMS);
        // A missing or wrongly typed extra, or a null order, reports PARAM_ERROR with an empty
        // payment type and an empty merchant id.
        if (!(input instanceof GatewayPayInputParams) || ((GatewayPayInputParams) input).mOrder == null) {
            report("PARAM_ERROR", "gateway input params missing", null);
            finish();
            return;
        }
        mInput = (GatewayPayInputParams) input;
        // Only a fresh start pays; when the activity is recreated with saved state, no second
        // config or prepay request is sent.
        if (savedInstanceState == null) {
            startPay();
        }
    }

    private boolean isInstalled(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not on the device,
            // which is read as not installed.
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void startPay() {
        final GatewayPayInputParams.GatewayPayOrder order = mInput.mOrder;
        // The installed checks are made before leaving the UI thread and are passed to the config
        // request along with the merchant id.
        final boolean weChat = isInstalled("com.tencent.mm");
        final boolean aliPay = isInstalled("com.eg.android.AlipayGphone");
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    GatewayPayResponse<GatewayPayConfigResponse> config = PayManager.gateWatPayConfig(
                            getApplicationContext(), order.mMerchantId, false, false, weChat, aliPay);
                    if (config == null || config.getBody() == null) {
                        fail("NETWORK_ERROR", "no pay config");
                        return;
                    }
                    Map<String, String> providers = config.getBody().mProviderConfig;
                    String provider = mInput.mProvider;
                    // The requested provider is kept only if the config offers it; otherwise the
                    // first key in the map's iteration order is used. Example: a request for
                    // "alipay" against the offer {"wechat":"H5"} gives "wechat" with type "H5". An
                    // empty or null map gives NO_PROVIDER.
                    if (TextUtils.isEmpty(provider) || providers == null || !providers.containsKey(provider)) {
                        provider = providers == null || providers.isEmpty() ? null : providers.keySet().iterator().next();
                    }
                    if (TextUtils.isEmpty(provider)) {
                        fail("NO_PROVIDER", "no pay provider offered");
                        return;
                    }
                    // Stored before the prepay, so a prepay failure reports the chosen provider.
                    mProvider = provider;
                    String type = providers.get(provider);
                    GatewayPayResponse<GatewayPayPrepayResponse> prepay = PayManager.gatewayPayPrepay(
                            getApplicationContext(), provider, TextUtils.isEmpty(type) ? DEFAULT_TYPE : type,
                            order.mMerchantId, order.mTimestamp, order.mVersion, order.mFormat, order.mSign,
                            order.mBizContent);
                    if (prepay == null || prepay.getBody() == null) {
                        fail("NETWORK_ERROR", "prepay failed");
                        return;
                    }
                    openH5Pay(provider, prepay.getBody());
                } catch (GatewayPayException e) {
                    fail(e.getErrorCode(), e.getErrorMsg());
                } catch (Exception e) {
                    Log.e(TAG, "pay error " + e);
                    fail("UNKNOWN_ERROR", String.valueOf(e.getMessage()));
                }
            }
        });
    }

    private void openH5Pay(final String provider, final GatewayPayPrepayResponse prepay) {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                // The player may have left while the requests ran; in that case no H5 page is
                // opened.
                if (isFinishing()) {
                    return;
                }
                Intent intent = new Intent(GatewayPayActivity.this, GatewayH5PayActivity.class);
                intent.putExtra("provider", provider);
                intent.putExtra("prepay_response", prepay);
                startActivityForResult(intent, REQUEST_CODE_H5_PAY);
            }
        });
    }

    /**
     * Called from the background thread, so reporting and finishing are moved to the UI thread.
     */
    private void fail(final String code, final String msg) {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                report(code, msg, mProvider);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_H5_PAY) {
            return;
        }
        String action = data == null ? null : data.getAction();
        // Only resultCode 1 counts as a finished payment: with the action "SUCCESS" it is a
        // success, otherwise the outcome is unknown. Any other code, including RESULT_OK (-1) and
        // RESULT_CANCELED (0), is reported as a cancel.
        if (resultCode == 1 && "SUCCESS".equals(action)) {
            report(null, null, mProvider);
        } else if (resultCode == 1) {
            report("UNKNOWN", "pay result unknown", mProvider);
        } else {
            report("CANCEL", "pay cancel by user", mProvider);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Reported before super ends the activity; if an outcome was already reported, this one is
        // dropped.
        report("CANCEL", "pay cancel by user", mProvider);
        super.onBackPressed();
    }

    /** A null code reports success; each payment is reported once. */
    private void report(String code, String msg, String provider) {
        if (mReported) {
            return;
        }
        // Set before the listener check, so a later report is dropped even when there are no
        // listeners.
        mReported = true;
        // The merchant id is empty when the input or its order is missing.
        String merchantId = mInput == null || mInput.mOrder == null ? "" : mInput.mOrder.mMerchantId;
        String paymentType = provider == null ? "" : provider;
        List<IPayListener> listeners = PayGlobalData.getClientPayListenerList();
        if (listeners == null) {
            return;
        }
        for (IPayListener listener : listeners) {
            if (code == null) {
                listener.onCallPayClientSuccess(paymentType, merchantId);
            } else {
                listener.onPayFailure(code, msg, paymentType, merchantId);
            }
        }
    }
}
