/*
 * Adapts the Kwai payment SDK to the IPay plugin contract. pay hands the model to KwaiSDK, and
 * PayListener implements the SDK's payment callbacks. After the pay client launches successfully,
 * and after a failure whose code is UNKNOWN, the listener packs the provider, the merchant and its
 * model's order fields into JSON and asks AllInServer to check the payment. Every other failure is
 * translated through ErrorCodeUtils and reported as a plain failure. The listener's model field
 * must be set before a callback arrives, or the order details are left out.
 */
package com.kwai.sdk;

import com.kwai.common.AllInServer;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.pay.model.PayModel;
import com.kwai.common.pay.model.PayResultModel;
import com.kwai.common.plugins.interfaces.IPay;
import com.kwai.opensdk.allin.pay.IPayListener;

import java.util.Map;

import org.json.JSONObject;

public class KwaiPay implements IPay{
    private static final String TAG = "KwaiPay";

    @Override
    public void pay(PayModel payModel) {
        Flog.d("PAY", "快手SDK支付");
        KwaiSDK.pay(payModel);
    }

    /**
     * Lists the method names this plugin reports as supported.
     */
    public static String[] sMethods = new String[]{"pay","cash","cash_list"};

    @Override
    public boolean isMethodSupport(String methodName) {
        // This is a linear, case-sensitive scan, so "Pay" returns false. A null methodName also
        // returns false, because equals(null) is false.
        for (String method : sMethods) {
            if (method.equals(methodName)) {
                return  true;
            }
        }
        return false;
    }

    @Override
    public Map<String, String> getExtraData() {
        // Returns null rather than an empty map, so callers must handle null.
        return null;
    }

    /**
     * Receives payment callbacks and routes each outcome either to a server check or to a failure
     * report.
     */
    public static class PayListener implements IPayListener {
        /**
         * This is the order being paid. If it is null, the callbacks send only provider and
         * merchant_id.
         */
        public PayModel model;
        @Override
        public void onCallPayClientSuccess(String paymentType, String merchantId) {
            Flog.d(TAG, " onCallPayClientSuccess " + paymentType + merchantId);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("provider", paymentType);
                jsonObject.put("merchant_id", merchantId);
                if (model != null) {
                    // The payment type is written into the model first, so the paymentType key
                    // read back below equals the callback's paymentType.
                    model.setPaymentType(paymentType);
                    jsonObject.put("orderId", model.getOrderId());
                    jsonObject.put("price", model.getPrice());
                    jsonObject.put("coinName",model.getCoinName());
                    jsonObject.put("productDesc",model.getProductDesc());
                    jsonObject.put("productId",model.getProductId());
                    jsonObject.put("productName",model.getProductName());
                    jsonObject.put("productDesc",model.getProductDesc());
                    jsonObject.put("productNum",model.getProductNum());
                    jsonObject.put("serverId",model.getServerId());
                    jsonObject.put("paymentType",model.getPaymentType());
                }

            } catch (Exception e) {
                // If the JSON fails partway, the keys added so far are kept, and the server check
                // below still runs.
                e.printStackTrace();
            }

            // Requests verification under channel "ks" with a new, empty result model.
            AllInServer.getInstance().checkPayInfo("ks",jsonObject.toString(),new PayResultModel());
        }

        @Override
        public void onPayFailure(String code, String msg, String paymentType, String merchantId) {
            Flog.d(TAG, " onPayFailure " + code + msg + merchantId);
            // Only UNKNOWN leads to an order check, which passes its mapped code 3021 and the
            // model. By contrast, CANCEL goes to onPayFail with 3003 and a message such as
            // "code:CANCEL-msg:…".
            if ("UNKNOWN".equals(code)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("provider", paymentType);
                    jsonObject.put("merchant_id", merchantId);
                    if (model != null) {
                    model.setPaymentType(paymentType);
                    jsonObject.put("orderId", model.getOrderId());
                    jsonObject.put("price", model.getPrice());
                    jsonObject.put("coinName",model.getCoinName());
                    jsonObject.put("productDesc",model.getProductDesc());
                    jsonObject.put("productId",model.getProductId());
                    jsonObject.put("productName",model.getProductName());
                    jsonObject.put("productDesc",model.getProductDesc());
                    jsonObject.put("productNum",model.getProductNum());
                    jsonObject.put("serverId",model.getServerId());
                    jsonObject.put("paymentType",model.getPaymentType());
                   }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Unlike the success path, this passes the listener's own model, which may be
                // null.
                AllInServer.getInstance().checkOrderInfo("ks", ErrorCodeUtils.toAllInPayErrorCode(code), jsonObject.toString(), model);
            } else {
                AllInServer.getInstance().onPayFail(ErrorCodeUtils.toAllInPayErrorCode(code),
                        ErrorCodeUtils.toAllInMsg(code, msg));
            }
        }
    }
}
