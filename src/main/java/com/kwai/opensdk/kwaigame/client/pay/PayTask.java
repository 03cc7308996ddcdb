/*
 * Starts a gateway payment for one PayParams. If the user is logged in, it copies the order into
 * GatewayPayInputParams and opens GatewayPayActivity. Otherwise it reports failure to every
 * registered pay listener.
 */
package com.kwai.opensdk.kwaigame.client.pay;

import android.app.Activity;
import android.content.Intent;

import com.kwai.common.pay.model.PayParams;
import com.kwai.opensdk.allin.pay.IPayListener;
import com.kwai.opensdk.kwaigame.client.pay.activity.GatewayPayActivity;
import com.kwai.opensdk.kwaigame.client.pay.params.GatewayPayInputParams;

public class PayTask {
	final static private String TAG = "PayTask";
	PayParams payParams;

	public	PayTask(PayParams payParams) {
		this.payParams = payParams;
	}

	public void pay(boolean hasLogin, Activity activity) {
		if (!hasLogin) {
			if (PayGlobalData.getClientPayListenerList() != null) {
				for (IPayListener payListener : PayGlobalData.getClientPayListenerList()) {
					// Every listener gets code "NOT LOGIN" with the order's merchant id, and no
					// activity is started.
					payListener.onPayFailure("NOT LOGIN", "user not login", "", payParams.mOrder.mMerchantId);
				}
			}
		} else {
			// start gateway pay activity
			GatewayPayInputParams gatewayPayInputParams = new GatewayPayInputParams();
			gatewayPayInputParams.mCallback = payParams.mCallback;
			// Both install flags are always sent as false.
			gatewayPayInputParams.mIsInstallAlipay = false;
			gatewayPayInputParams.mIsInstallWechatPay = false;
			gatewayPayInputParams.mProvider = payParams.mProvider;

			GatewayPayInputParams.GatewayPayOrder gatewayPayOrder = new GatewayPayInputParams.GatewayPayOrder();
			gatewayPayOrder.mBizContent = payParams.mOrder.mBizContent;
			gatewayPayOrder.mFormat = payParams.mOrder.mFormat;
			gatewayPayOrder.mVersion = payParams.mOrder.mVersion;
			gatewayPayOrder.mMerchantId = payParams.mOrder.mMerchantId;
			gatewayPayOrder.mTimestamp = payParams.mOrder.mTimestamp;
			gatewayPayOrder.mSign = payParams.mOrder.mSign;

			gatewayPayInputParams.mOrder = gatewayPayOrder;
			Intent gatewayPayIntent = new Intent(activity, GatewayPayActivity.class);
			// GatewayPayActivity reads the params from the gateway_input_params extra, so the key
			// must match there.
			gatewayPayIntent.putExtra("gateway_input_params", gatewayPayInputParams);
			activity.startActivity(gatewayPayIntent);
		}
	}
}
