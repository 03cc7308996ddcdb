/*
 * Drives a payment from the game's order model to the channel payment plugin. pay checks support,
 * then getFromServer builds and checks the order form, posts it, and parses the reply. channelPay
 * unwraps the server data and calls the plugin on the UI thread. Failures after pay reach
 * AllInServer.onPayFail, while early rejections go to the listener stored by pay. An order refused
 * for missing real-name verification is kept in a static slot, so payRetry can resend it until
 * cleanRetry clears it. Cash-out calls go to the same plugin cast to ICash.
 */
package com.kwai.opensdk.kwaigame.client.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.AllInServer;
import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.internal.view.LoadingView;
import com.kwai.common.pay.AllInCashListener;
import com.kwai.common.pay.AllInPayListener;
import com.kwai.common.pay.model.PayModel;
import com.kwai.common.plugins.PluginsManager;
import com.kwai.common.plugins.interfaces.ICash;
import com.kwai.common.plugins.interfaces.IPay;
import com.kwai.common.plugins.interfaces.IPlugins;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.utils.NetworkUtil;
import com.kwai.common.utils.NoneUtil;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.DefaultImpl;
import com.kwai.common.internal.report.Statics;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AllInPay是支付的总入口，向服务器下单后根据PayModel以及服务器返回的数据调起渠道支付
 */
public class AllInPay implements IPlugins {
    private static final String TAG = "AllInPay";
    /**
     * Set once the plugin lookup in init has run, even if it found nothing.
     */
    protected boolean hasInit;
    /**
     * The channel plugin every pay and cash call goes through; null means no method is supported.
     */
    protected IPay pay;
    /**
     * Kept from the last pay call and returned by getListener; later calls overwrite it.
     */
    private AllInPayListener payListener;
    private AllInCashListener cashListener;
    //用户未完成实名认证时保存的订单，用于重试
    private static PayModel payModelTemp;
    /**
     * Eagerly built singleton; the constructor is private, so getInstance is the only way in.
     */
    private static AllInPay payAdapter = new AllInPay();

    //服务器下单的必填参数
    public static final String[] keys = new String[]{"app_id", "channel_id", "game_id", "role_id",
            "role_name", "role_level", "server_id", "server_name", "product_id", "product_name",
            "product_desc", "money", "currency_type", "notify_url", "user_ip", "extension"};

    @Override
    public void init() {
        // Looks up the plugin only on the first call. The demo fallback below is checked on every
        // call, so it can fill a pay that is still null.
        if (!hasInit) {
            pay = PluginsManager.getInstance().getPluginInstance(IPay.class);
            hasInit = true;
        }
        if (pay == null && DefaultImpl.getImpl().isDemo()) {
            pay = DefaultImpl.getImpl();
        }
    }

    private AllInPay() {
    }

    public static AllInPay getInstance() {
        return payAdapter;
    }

    @Override
    public boolean isSupport(String method) {
        // Lazily runs init, so support checks work even if init was never called.
        if (!hasInit) {
            init();
        }
        if (pay == null) {
            Flog.v("PAY", " isSupport :" + method + " false ,pay is null");
            return false;
        }
        // An empty method name counts as supported whenever a plugin exists. Any other name is
        // passed to the plugin's isMethodSupport.
        return "".equals(method) || !"".equals(method) && (pay.isMethodSupport(method));
    }

    public void pay(PayModel payModel, AllInPayListener payListener) {
        this.payListener = payListener;
        Flog.d("PAY", "调用支付");
        Flog.logPay("START", null);
        // A null model, or a plugin without pay support, gives the listener code 1004.
        if (payModel != null && isSupport("pay")) {//判断是否支持充值
            if (checkPayModel(payModel)) {
                // A model that already carries data is reported as allin_sdk_pay_fail and refused
                // with 3004. Only models without data are ordered through the server.
                if (!TextUtils.isEmpty(payModel.getData())) { //已带有服务器的订单数据
                    Flog.d("PAY", "ServerInfo!=null，调用渠道支付");//服务器返回的数据，则是服务器订单
                    Map<String, String> map = new HashMap<>();
                    map.put("pay_model", "server");
                    SDKReport.report("allin_sdk_pay_fail", map);
                    if (payListener != null) {
                        payListener.onError(3004, "not support server order");
                    }
                } else {
                    Flog.d("PAY", "融合SDK下单");
                    getFromServer(payModel);
                }
            } else {
                if (payListener != null) {
                    payListener.onError(3004, "errorParams:" + payModel.getErrorMsg());
                }
            }
        } else { //不支持支付
            if (payListener != null) {
                payListener.onError(1004, "This method does not support");
            }
        }
    }

    /**
     * 获取服务器上单 并且进入第三方支付流程
     */
    private void getFromServer(final PayModel payModel) {
        // From here on, failures go to AllInServer.onPayFail with codes 1000 (no network), 1005
        // (no activity), 3016 (no game id or token), 3004, 3009 and 3013, not to the stored
        // payListener.
        boolean isNetConnect = NetworkUtil.hasNetwork(GlobalData.getContext());
        if (!isNetConnect) {
            AllInServer.getInstance().onPayFail(1000, "net error");
        } else {
            // The loading view below needs a live activity, so a missing one stops the order
            // before any request.
            final Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
            if (activity == null) {
                AllInServer.getInstance().onPayFail(1005, "Activity is null");
                return;
            }
            final String gameId = KwaiUserDispatcher.getInstance().getGameId();
            final String gameToken = KwaiUserDispatcher.getInstance().getToken();
            if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(gameToken)) {
                AllInServer.getInstance().onPayFail(3016, "user info is null");
                return;
            }
            final HashMap<String, String> map = new HashMap<>();
            map.put("app_id", payModel.getAppID());
            map.put("channel_id", payModel.getChannel());
            map.put("role_id", payModel.getRoleId());
            map.put("role_name", payModel.getRoleName());
            map.put("role_level", payModel.getRoleLevel());
            map.put("server_id", payModel.getServerId());
            map.put("server_name", payModel.getServerName());
            map.put("product_id", payModel.getProductId());
            map.put("product_name", payModel.getProductName());
            map.put("product_desc", payModel.getProductDesc());
            map.put("money", payModel.getPrice() + "");
            map.put("currency_type", payModel.getCoinName());
            map.put("notify_url", payModel.getPayNotifyUrl());
            map.put("user_ip", payModel.getUserIp());
            map.put("extension", payModel.getExtension());
            map.put("game_id", gameId);
            map.put("sign", payModel.getSign());
            //可选
            if (!TextUtils.isEmpty(payModel.getOrderId())) {
                map.put("third_party_trade_no", payModel.getOrderId());
            }
            if (!TextUtils.isEmpty(payModel.getPointId())) {
                map.put("point_id", payModel.getPointId());
            }
            if (!TextUtils.isEmpty(payModel.getPointCount())) {
                map.put("point_count", payModel.getPointCount());
            }
            // A product count of 0 or below leaves product_num out.
            if(payModel.getProductNum() > 0){
                map.put("product_num", String.valueOf(payModel.getProductNum()));
            }
            try {
                // Plugin extras are sent as one JSON string in sdk_payload. A failure while
                // building it is only logged, so the order still goes out without it.
                Map<String, String> payParams = pay.getExtraData();
                if (payParams != null && payParams.size() > 0) {
                    JSONObject jsonObject = new JSONObject();
                    for (Map.Entry<String, String> item : payParams.entrySet()) {
                        jsonObject.put(item.getKey(), item.getValue());
                    }
                    map.put("sdk_payload", jsonObject.toString());
                }
            }catch (Exception e) {
                Flog.e(TAG, e.getMessage());
            }
            // checkOrderParams reports missing keys through onPayFail(3004) itself; such an order
            // is not sent.
            boolean isValidity = checkOrderParams(map);
            Flog.d("Pay", "check:" + isValidity);
            if (!isValidity) {
                return;
            }
            // The loading view is shown only after validation passes, and each callback path below
            // removes it.
            final LoadingView loading = LoadingView.show(activity, false);
            SDKReport.reportPayBehavior(payModel.getPrice(), payModel.getCoinName());
            FormBody.Builder body = new FormBody.Builder();
            // Null values such as a missing sign are skipped, because FormBody cannot take them.
            for (Map.Entry<String, String> item : map.entrySet()) {
                if (item.getValue() != null) {
                    body.add(item.getKey(), item.getValue());
                }
            }
            // The order endpoint gets app_id appended from the kwai_app_id property, defaulting to
            // empty.
            Request request = OkHttpManager.getDefaultRequestBuild()
                    .post(body.build())
                    .url(KwaiGameConstant.getOrderUrl() + "app_id=" + GlobalData.getPropertieByKey("kwai_app_id", "")).build();
            Statics.logPayStart();
            OkHttpManager.getOkHttpClient(null).newCall(request).enqueue(new OkHttpManager.OkHttpCallBack(TAG, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    AllInServer.getInstance().onPayFail(3009, "server order error=>" + e.getMessage());
                    Statics.logPreparePayResult(101, e.getMessage() + "", "");
                    loading.removeSelf();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        // The body is read once here. An empty body fails with 3009.
                        String result = response.body().string();
                        if (TextUtils.isEmpty(result)) {
                            Statics.logPreparePayResult(3009, "server order error", "");
                            AllInServer.getInstance().onPayFail(3009, "server order error");
                        } else {
                            try {
                                JSONObject json = new JSONObject(result);
                                // A reply with neither code nor message is taken as the order data
                                // itself and passed whole to channelPay.
                                if (json.isNull("code") && json.isNull("message")) {
                                    payModel.setData(result);
                                    channelPay(payModel);
                                } else {
                                    // A missing code becomes 3002, so such a reply falls through
                                    // to the generic failure branch.
                                    int code = json.isNull("code") ? 3002 : json.getInt("code");
                                    String data = json.isNull("data") ? "" : json.getString("data");
                                    // Only code 1 with non-empty data starts the channel payment.
                                    // Code 1 with empty data is reported as a failure with code 1.
                                    if (code == 1 && !data.equals("")) {
                                        payModel.setData(data);
                                        channelPay(payModel);
                                    } else if (119 == code) {
                                        String msg = json.isNull("message") ? result : json.getString("message");
                                        Flog.v("pay", "用户未完成实名认证，调起实名认证界面");
                                        payModelTemp = payModel;
                                        AllInServer.getInstance().onPayFail(3023, msg);
                                    } else {
                                        String msg = json.isNull("message") ? result : json.getString("message");
                                        String serverInfo = payModel.toString();
                                        Flog.v("pay", "pay:fail" + code + " \n params:" + serverInfo);
                                        Map<String, String> map = new HashMap<>();
                                        map.put("params", serverInfo);
                                        map.put("result", result);
                                        SDKReport.report("allin_sdk_pay_fail", map);
                                        AllInServer.getInstance().onPayFail(code, msg);
                                    }
                                }
                                // This block only pulls data.biz_content.out_trade_no for the
                                // statistics log. Any parse error here is swallowed and leaves
                                // outTradeNo empty.
                                String outTradeNo = "";
                                try {
                                    String data = json.optString("data");
                                    String biz_content = new JSONObject(data).getString("biz_content");
                                    if (!TextUtils.isEmpty(biz_content)) {
                                        JSONObject bizContent = new JSONObject(biz_content);
                                        if (!TextUtils.isEmpty(bizContent.optString("out_trade_no"))) {
                                            outTradeNo = bizContent.optString("out_trade_no");
                                        }
                                    }
                                } catch (Exception e) {

                                }

                                // optInt gives 0 when the reply has no code, such as the bare-data
                                // case above.
                                Statics.logPreparePayResult(json.optInt("code"), json.optString("message"), outTradeNo);
                            } catch (JSONException e) {
                                Flog.logException(e);
                                Statics.logPreparePayResult(3013, "server order json error", "");
                                AllInServer.getInstance().onPayFail(3013, "server order json error");
                            }
                        }
                    } else { //返回了错误码
                        // A non-2xx HTTP status is logged as 101 plus the status code and message,
                        // and reported to the game as 3009.
                        Statics.logPreparePayResult(101, response.code() + "_" + response.message(), "");
                        AllInServer.getInstance().onPayFail(3009, "server order error=>" + response.code() + " " + response.message());
                    }
                    loading.removeSelf();
                }
            }));
        }
    }

    /**
     * 查看下单提交的参数是否为空
     */
    private boolean checkOrderParams(HashMap<String, String> map) {
        // Builds a space-separated list of failing keys. For example, an empty role_name and a
        // money of "0" give "params lose:role_name money ".
        StringBuilder builder = new StringBuilder();
        for (String key : keys) {
            String value = map.get(key);
            if (TextUtils.isEmpty(value)) {
                builder.append(key).append(" ");
            } else if (key.equals("money")) {
                // Parsed as an int, so the value must be an integer string.
                int m = Integer.valueOf(map.get(key));
                if (m == 0) {
                    builder.append(key).append(" ");
                }
            }
        }
        boolean lose = builder.length() > 0;
        if (lose) {
            String error = "params lose:" + builder.toString();
            AllInServer.getInstance().onPayFail(3004, error);
            Flog.d("pay", error);
            System.out.println("pay " + error);
        }
        // Returns true only when no key failed. The failure has already been reported through
        // onPayFail(3004).
        return !lose;
    }

    /**
     * 调用渠道支付
     */
    private void channelPay(final PayModel payModel) {
        if (KwaiGameConstant.DEBUG) {
            Flog.d("PAY", "调起渠道支付:" + payModel.getData());
        }
        try {
            // If the stored data is an object with a non-empty data string, that inner string
            // replaces it. For example, {"data":"{...}"} becomes {...}. Data that is not JSON
            // fails with 3013 and stops here.
            JSONObject json = new JSONObject(payModel.getData());
            String data = json.optString("data");
            if (NoneUtil.isValidString(data)) {
                String serverInfo = new JSONObject(payModel.getData()).getString("data");
                payModel.setData(serverInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AllInServer.getInstance().onPayFail(3013, e.getMessage());
            return;
        }

        try {
            // A missing biz_content throws, which is only printed, and the plugin is still called.
            // A present but invalid one fails with 3013 and stops.
            String biz_content = new JSONObject(payModel.getData()).getString("biz_content");
            if (!NoneUtil.isValidString(biz_content)) {
                AllInServer.getInstance().onPayFail(3013, payModel.getData());
                return;
            }
            JSONObject bizContent = new JSONObject(biz_content);
            if (!TextUtils.isEmpty(bizContent.optString("out_trade_no"))) {
                // The server trade number overwrites the model's order id before the plugin sees
                // it.
                payModel.setOrderId(bizContent.optString("out_trade_no"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        //渠道支付在主线程调用
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                Flog.d("PAY", "start");
                pay.pay(payModel);
            }
        });
    }

    /**
     * 重试充值
     */
    public void payRetry() {
        // Reuses the kept model as is; cleanRetry is the only thing that clears it.
        if (payModelTemp != null) {
            getFromServer(payModelTemp);
        }
    }

    /**
     * Accepts every model, so the errorParams branch in pay is not reached.
     */
    private boolean checkPayModel(PayModel payModel) {
        return true;
    }

    public AllInPayListener getListener() {
        return payListener;
    }


    /**
     * 是否要求重试以完成充值
     */
    public boolean needRetry() {
        return payModelTemp != null;
    }

    public void cleanRetry() {
        payModelTemp = null;
    }


    public AllInCashListener getCashListener() {
        return cashListener;
    }

    public void cash(Activity activity, String account, int money, AllInCashListener cashListener) {
        Flog.d("PAY", "调用取现");
        // The listener is stored only when cash is supported; otherwise this call's listener gets
        // 1004 directly.
        if (isSupport("cash")) {//判断是否支持取现
            this.cashListener = cashListener;
            ((ICash) pay).cash(activity, account, money);
        } else {
            if (cashListener != null) {
                cashListener.onCashFailure(1004, "This method does not support");
            }
        }
    }

    public void showCashList(Activity activity, String account) {
        Flog.d("PAY", "调用取现列表");
        // Unsupported here does nothing, with no callback.
        if (isSupport("cash_list")) {//判断是否支持取现列表
            ((ICash) pay).showCashList(activity, account);
        }
    }
}
