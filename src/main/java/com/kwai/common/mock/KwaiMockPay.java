/*
 * Simulates a payment in four chained steps. pay parses the order JSON into a PayOrder,
 * showPayDialog shows the product and price with a pay button, getPayConfig fetches the merchant's
 * payment configuration, and prepay requests a prepayment and opens the returned gateway page in
 * the SDK's web activity. Each step starts the next only on success. Errors reach the
 * AllInPayListener from KwaiPayDispatcher through onError with code -1, a returned web page is
 * reported through finish, and the listener is looked up again at each callback and may be absent.
 */
package com.kwai.common.mock;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.mock.pay.MockPayModel;
import com.kwai.common.mock.pay.bean.GatewayPayConfigBean;
import com.kwai.common.mock.pay.bean.PrepayBean;
import com.kwai.common.pay.AllInPayListener;
import com.kwai.common.pay.model.PayModel;
import com.kwai.common.pay.model.PayOrder;
import com.kwai.common.pay.model.PayParams;
import com.kwai.common.pay.model.PayResultModel;
import com.kwai.common.plugins.interfaces.IPay;
import com.kwai.common.plugins.router.KwaiPayDispatcher;
import com.kwai.common.utils.GatewayPayUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KwaiMockPay implements IPay {
    private static final String TAG = "KwaiMockPay";

    @Override
    public void pay(PayModel payModel) {
        try {
            // The outer JSON carries the signed order fields, and biz_content is itself a JSON
            // string that is parsed a second time to pull out the trade number.
            JSONObject jsonObject = new JSONObject(payModel.getData());
            String mBizContent = jsonObject.optString("biz_content");
            // An empty or missing biz_content ends the call with no dialog and no listener
            // callback.
            if (!TextUtils.isEmpty(mBizContent)) {
                JSONObject bizContentJsonObj = new JSONObject(mBizContent);
                payModel.setOrderId(bizContentJsonObj.optString("out_trade_no"));
                PayParams payParams = new PayParams();
                PayOrder mPayOrder = new PayOrder();
                mPayOrder.mBizContent = jsonObject.optString("biz_content");
                mPayOrder.mMerchantId = jsonObject.optString("merchant_id");
                String mTimestamp = jsonObject.optString("timestamp");
                // The timestamp keeps its default when absent; when present, it must be text that
                // parses as a decimal long.
                if (!TextUtils.isEmpty(mTimestamp)) {
                    mPayOrder.mTimestamp = Long.parseLong(mTimestamp);
                }
                mPayOrder.mSign = jsonObject.optString("sign");
                mPayOrder.mVersion = jsonObject.optString("version");
                mPayOrder.mFormat = jsonObject.optString("format");
                payParams.mOrder = mPayOrder;
                showPayDialog(payParams);
            }
        } catch (JSONException e) {
            // Malformed order JSON is reported as an error whose message is the exception's stack
            // trace text.
            AllInPayListener listener = KwaiPayDispatcher.getInstance().getListener();
            if (listener != null) {
                listener.onError(-1, android.util.Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public boolean isMethodSupport(String method) {
        // Every method name is reported as supported.
        return true;
    }

    @Override
    public Map<String, String> getExtraData() {
        // MockPay不需要接口,返回空
        return null;
    }

    private void showPayDialog(final PayParams payParams) {
        // The dialog attaches to the most recently tracked activity; with no such activity, or an
        // empty biz_content, nothing is shown and the listener is not called.
        Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
        if (activity != null) {
            final String mBizContent = payParams.mOrder.mBizContent;
            if (!TextUtils.isEmpty(mBizContent)) {
                final Dialog dialog = new Dialog(activity);
                dialog.setTitle("支付");
                LinearLayout root = new LinearLayout(activity);
                root.setOrientation(LinearLayout.VERTICAL);
                root.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                // On the path from pay, biz_content has already parsed once. If parsing fails
                // here, the error is reported and the dialog is still shown with the views added
                // up to that point.
                try {
                    JSONObject jsonObject = new JSONObject(mBizContent);
                    String subject = jsonObject.optString("subject");
                    if (!TextUtils.isEmpty(subject)) {
                        TextView textView = new TextView(activity);
                        textView.setText("商品名称：" + subject);
                        root.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    }
                    // A missing or non-numeric total_amount reads as 0 through optInt before it is
                    // formatted with two decimals.
                    int total_amount = jsonObject.optInt("total_amount");
                    String formatPayValue = GatewayPayUtils.getMoneyStrWithTwoDecimal(total_amount);
                    TextView textView = new TextView(activity);
                    textView.setText("价格：" + formatPayValue);
                    root.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    Button button = new Button(activity);
                    button.setText("支付");
                    // The pay button is 300 dp wide, converted to pixels for the current screen
                    // density; for example, at density 2 it is 600 px.
                    float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            300, activity.getResources().getDisplayMetrics());
                    root.addView(button, new LinearLayout.LayoutParams((int) width, LinearLayout.LayoutParams.WRAP_CONTENT));
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Dismissing before the request means the dialog is gone when the
                            // config call starts. The dialog has no cancel handling, so closing it
                            // any other way ends the flow with no callback.
                            dialog.dismiss();
                            getPayConfig(payParams);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    AllInPayListener listener = KwaiPayDispatcher.getInstance().getListener();
                    if (listener != null) {
                        listener.onError(-1, Log.getStackTraceString(e));
                    }
                }
                dialog.setContentView(root);
                dialog.show();
            }
        }
    }

    private void getPayConfig(final PayParams payParams) {
        // The result of requestPayConfig is subscribed to directly, so this step requires the
        // model to return a non-null describer.
        MockPayModel.getInstance().requestPayConfig(payParams.mOrder.mMerchantId).subscribe(new KwaiHttp.KwaiHttpSubscriber<GatewayPayConfigBean>() {
            @Override
            public void onFailure(Exception e) {
                AllInPayListener listener = KwaiPayDispatcher.getInstance().getListener();
                if (listener != null) {
                    listener.onError(-1, Log.getStackTraceString(e));
                }
            }

            @Override
            public void onResponse(GatewayPayConfigBean bean) {
                // A null config ends the flow without calling the listener; an unsuccessful one
                // is reported through onError.
                if (bean != null) {
                    if (bean.isSuccess()) {
                        prepay(payParams);
                    } else {
                        AllInPayListener listener = KwaiPayDispatcher.getInstance().getListener();
                        if (listener != null) {
                            listener.onError(-1, "pay config request unsuccessful");
                        }
                    }
                }
            }
        });
    }

    private void prepay(final PayParams payParams) {
        // The channel and mode are fixed, and the other order fields are passed through as parsed
        // in pay, with the timestamp turned back into text.
        MockPayModel.getInstance().requestPrepay(
                "alipay",
                "h5",
                payParams.mOrder.mMerchantId,
                String.valueOf(payParams.mOrder.mTimestamp),
                payParams.mOrder.mVersion,
                payParams.mOrder.mFormat,
                payParams.mOrder.mSign,
                payParams.mOrder.mBizContent
        ).subscribe(new KwaiHttp.KwaiHttpSubscriber<PrepayBean>() {
            @Override
            public void onFailure(Exception e) {
                AllInPayListener listener = KwaiPayDispatcher.getInstance().getListener();
                if (listener != null) {
                    listener.onError(-1, Log.getStackTraceString(e));
                }
            }

            @Override
            public void onResponse(final PrepayBean bean) {
                // Unlike the config step, a null or unsuccessful prepay response ends the flow
                // without any listener callback.
                if (bean != null && bean.isSuccess()) {
                    // The web activity loads the gateway page and receives the response's referer
                    // and provider configuration as post parameters.
                    KwaiRouter.getInstance()
                            .get(KwaiRouterCatalog.ACTIVITY_WEB)
                            .with("extra_url", "https://openapi.alipay.com/gateway.do?charset=utf-8")
                            .with("extra_load_url_method", 1)
                            .with("extra_referer", bean.getReferer())
                            .with("extra_post_param", bean.getProvider_config())
                            .request(new KwaiRouter.RouterResponse() {
                                @Override
                                public void handleResponse(String s) {
                                    AllInPayListener listener = KwaiPayDispatcher.getInstance().getListener();
                                    if (listener != null) {
                                        PayResultModel payResultModel = new PayResultModel();
                                        payResultModel.setExtension("{"
                                                + "\"provider\"" + ":" + "\"" + payParams.mProvider + "\""
                                                + ","
                                                + "\"merchant_id\"" + ":" + "\"" + payParams.mOrder.mMerchantId + "\""
                                                + "}");
                                        listener.finish(payResultModel);
                                    }
                                }
                            });
                }
            }
        });
    }

}
