/*
 * Builds a signed payment order from a PayInfo, hands it to AllInSDKClient, then checks the order
 * with the server before telling the caller. pay stores the private key in a static field and
 * converts the PayInfo. It then fills in the notify URL, channel, app id and client IP on a
 * background thread and posts executePay to the main thread. executePay checks login and key,
 * signs the order fields with SHA512WithRSA when no sign is present, and starts the payment. On
 * finish it queries the order endpoint at most twice off the main thread and posts finish or
 * onError back through the main-looper handler.
 */
package com.kwai.opensdk.kwaigame.standalone;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.pay.AllInPayListener;
import com.kwai.common.pay.model.PayModel;
import com.kwai.common.pay.model.PayResultModel;
import com.kwai.common.utils.AllInSdkUtil;
import com.kwai.common.utils.DataUtil;
import com.kwai.opensdk.allin.client.AllInSDKClient;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

class PayManager {
    /**
     * Algorithm name given to Signature.getInstance in sign; the key bytes are parsed separately
     * with KEY_ALGORITHM.
     */
    public static final String SIGN_ALGORITHMS = "SHA512WithRSA";
    public static final String KEY_ALGORITHM = "RSA";
    /**
     * Bound to the main looper, so every listener callback posted through it runs on the UI
     * thread, whichever thread produced the result.
     */
    private static Handler sMainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Base64 PKCS#8 private key shared by all calls; pay only overwrites it when given a non-null
     * key, so an earlier key stays in effect for later calls that pass null.
     */
    private static String sPrivateKey;

    /**
     * Reached only through the post in pay, after channel, app id, notify URL and IP are on the
     * model; those values feed payModelToMap, so signing has to happen here and not before that
     * step.
     */
    private static void executePay(final PayModel payModel, final PayListener payListener) {
        // An empty game id is treated as not logged in: error 2004 is reported and no signing or
        // payment is attempted.
        if (TextUtils.isEmpty(AllInSDKClient.getGameId())) {
            payListener.onError(2004, "pay fail with not login");
            Flog.e("paymananger", " pay fail with not login");
            return;
        }
        if (TextUtils.isEmpty(sPrivateKey)) {
            payListener.onError(3021, " please set privatekey");
            Flog.e("paymananger", " pay fail  please set privatekey");
            return;
        }
        // A sign already on the model is kept untouched. Otherwise sign wraps any key problem (bad
        // Base64, wrong key format) in a RuntimeException, which is reported here as 3021 and
        // stops the payment.
        if (TextUtils.isEmpty(payModel.getSign())) {
            try {
                payModel.setSign(getSign(sPrivateKey, payModelToMap(payModel)));
            } catch (RuntimeException e) {
                payListener.onError(3021, " invalid privatekey");
                Flog.e("paymananger", " pay fail invalid privatekey");
                return;
            }
        }
        // finish from the client only ends the client flow; the caller is told of success only
        // after the server query confirms it.
        AllInSDKClient.pay(payModel, new AllInPayListener() {
            @Override
            public void finish(final PayResultModel payResultModel) {
                // The model's order id is the lookup key for the server query; if it is empty,
                // queryPayResult returns false at once and the caller ends up with 3002.
                final String outTradeNo = payModel.getOrderId();
                // new handle thread
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean payResult = false;
                        payResult = queryPayResult(outTradeNo);
                        // One delayed retry gives the server time to record the payment: a first
                        // query that does not yield true is followed, one second later, by a
                        // second and final query.
                        if (!payResult) {
                            try {
                                Thread.currentThread();
                                Thread.sleep(1000);
                                payResult = queryPayResult(outTradeNo);
                            } catch (Exception e) {
                                Flog.e("paymananger", e.getMessage());
                            }
                        }

                        if (payListener != null) {
                            final boolean finalPayResult = payResult;
                            sMainThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (finalPayResult) {
                                        //支付完成,准备回调
                                        Flog.v("testData", "支付完成,准备回调");
                                        payListener.finish(payResultModel);
                                    } else {
                                        // Every false result, including network failure, a JSON
                                        // parse error or an empty order id, reaches the caller as
                                        // 3002; the client's payResultModel is then dropped.
                                        payListener.onError(3002, "支付失败");
                                    }
                                }
                            });

                        }
                    }
                });

            }


            @Override
            public void onError(final int code, final String msg) {
                // Client errors are passed on with their code and message unchanged; they are only
                // moved onto the main thread.
                if (payListener != null) {
                    sMainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            payListener.onError(code, msg);
                        }
                    });
                }
            }
        });
    }


    private static String getIpAddressString() {
        return AllInSdkUtil.getIpFromNet();
    }

    /**
     * Builds the canonical text to sign: entries with null or empty values are dropped and the
     * rest become "key=value" strings. These are sorted and joined with "&". Sorting makes the
     * text independent of HashMap order. For example, {money=6, app_id=a, extension=""} becomes
     * "app_id=a&money=6", which is then signed as UTF-8 bytes.
     */
    private static String getSign(String providerKey, Map<String, String> params) {
        List<String> list = new ArrayList();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (!TextUtils.isEmpty(value)) {
                list.add(key + "=" + value);
            }
        }

        // Plain natural String order over the whole "key=value" text, the same order
        // Collections.sort would use without a comparator.
        Collections.sort(list, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                String data1 = o1;
                String data2 = o2;
                return data1.compareTo(data2);
            }
        });

        String data = TextUtils.join("&", list);

        return sign(data, providerKey, "utf-8");
    }

    /**
     * Public entry point. A null providerKey keeps the stored key. A null PayInfo, or one
     * toPayModel fails to convert, is reported as 3021 right away on the calling thread.
     */
    public static void pay(String providerKey, final PayInfo payInfo, final PayListener payListener) {
        if (providerKey != null) {
            sPrivateKey = providerKey;
        }
        final PayModel payModel = toPayModel(payInfo);
        if (payModel == null) {
            payListener.onError(3021, "pay fail ,please set payinfo");
            Flog.e("paymananger", " pay fail with not login");
            return;
        }
        // new handle thread
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Any notify URL that is empty or does not start with the case-sensitive prefix
                // "https" is replaced by the fixed default.
                if (TextUtils.isEmpty(payModel.getPayNotifyUrl()) || !payModel.getPayNotifyUrl().startsWith("https")) {
                    payModel.setPayNotifyUrl("https://pay.example/rest/n/pay/notify/allin");
                }
                payModel.setChannel(AllInSDKClient.getChannel());
                payModel.setAppID(DataUtil.getAppId());

                // The IP is set before signing so it is included in the signed "user_ip" field.
                payModel.setUserIp(getIpAddressString());

                sMainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        executePay(payModel, payListener);
                    }
                });
            }
        });
    }


    /**
     * Maps the model to the field names the signature covers. app_id, channel_id and game_id are
     * read from global SDK state, not from the model; they match the values pay copied onto it.
     * Null fields stay in the map, but getSign drops them.
     */
    private static Map<String, String> payModelToMap(PayModel payModel) {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", DataUtil.getAppId());
        params.put("channel_id", AllInSDKClient.getChannel());
        params.put("role_id", payModel.getRoleId());
        params.put("role_name", payModel.getRoleName());
        params.put("role_level", payModel.getRoleLevel());
        params.put("server_id", payModel.getServerId());
        params.put("server_name", payModel.getServerName());
        params.put("product_id", payModel.getProductId());
        params.put("product_name", payModel.getProductName());
        params.put("product_desc", payModel.getProductDesc());
        // String.valueOf of the price is signed exactly as that conversion renders it.
        params.put("money", String.valueOf(payModel.getPrice()));
        params.put("currency_type", payModel.getCoinName());
        params.put("notify_url", payModel.getPayNotifyUrl());
        params.put("user_ip", payModel.getUserIp());
        params.put("extension", payModel.getExtension());
        params.put("game_id", AllInSDKClient.getGameId());
        return params;
    }


    /**
     * Read once when the class is initialised; every query afterwards uses this value.
     */
    private static String PAY_URL = KwaiGameConstant.getOrderQueryUrl();

    /**
     * Blocking form POST of allin_trade_no and app_id. Returns true only when the reply has code
     * "1" and its data status is 2 or 3. Any exception, whether from the network, JSON parsing or
     * a missing status field, is logged and gives false.
     */
    private static boolean queryPayResult(String outTradeNo) {
        if (TextUtils.isEmpty(outTradeNo)) {
            return false;
        }

        Map<String, String> params = new HashMap<>();
        params.put("allin_trade_no", outTradeNo);
        params.put("app_id", DataUtil.getAppId());

        FormBody.Builder builder = new FormBody.Builder();
        //追加参数
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        //创建一个Request
        Request request = OkHttpManager.getDefaultRequestBuild().post(builder.build()).url(PAY_URL).build();
        try {
            Response response = OkHttpManager.getOkHttpClient(null).newCall(request).execute();
            // A non-successful first response is closed to release its connection before the one
            // immediate retry with the same request.
            if (response == null || !response.isSuccessful()) {
                if (response != null) {
                    response.close();
                }
                response = OkHttpManager.getOkHttpClient(null).newCall(request).execute();
            }
            if (response != null && response.isSuccessful()) {
                // Reading the body as a string also closes it, so the successful response needs no
                // explicit close.
                JSONObject obj = new JSONObject(response.body().string());
                String status = obj.optString("code");
                if ("1".equals(status)) {
                    // data is read as a string and parsed again; if it is missing, optString
                    // yields "", the JSONObject constructor throws, and the catch turns that into
                    // false.
                    JSONObject dataObj = new JSONObject(obj.optString("data"));
                    // Status values 2 and 3 both count as success; any other value returns false.
                    if (dataObj.getInt("status") == 3 || dataObj.getInt("status") == 2) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            Flog.e("PayManager", e.getMessage());
        }

        return false;
    }

    /**
     * @param content         签名原串内容
     * @param privateKeyValue 私钥
     * @param charsetName     签名原串编码
     * @return base64的签名内容，可直接放到http参数中
     */
    public static String sign(String content, String privateKeyValue, String charsetName) {
        try {
            // The key must be Base64 of a PKCS#8-encoded RSA private key; anything else fails in
            // decode or generatePrivate and surfaces as the RuntimeException below.
            PKCS8EncodedKeySpec pKCS8EncodedKeySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKeyValue, Base64.DEFAULT));
            KeyFactory keyf = KeyFactory.getInstance(KEY_ALGORITHM);
            PrivateKey priKey = keyf.generatePrivate(pKCS8EncodedKeySpec);

            java.security.Signature rsa = java.security.Signature.getInstance(SIGN_ALGORITHMS);
            rsa.initSign(priKey);
            rsa.update(content.getBytes(charsetName));
            byte[] signature = rsa.sign();
            String signedContent = Base64.encodeToString(signature, Base64.DEFAULT);
            // Base64.DEFAULT wraps output with line breaks; they are removed so the signature is a
            // single line that can go straight into a request parameter.
            signedContent = signedContent.replaceAll("(\r\n|\r|\n|\n\r)", "");

            return signedContent;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies the role, server, product, price and currency fields, then writes all PayInfo
     * extensions as one flat JSON object string into extension. For example, extensions {a:"1"}
     * with user id "u" give an object with keys a and game_user_id. Any exception gives null,
     * which pay reports as 3021.
     */
    private static PayModel toPayModel(PayInfo payInfo) {

        if (payInfo != null) {
            try {
                PayModel payModel = new PayModel();
                payModel.setRoleId(payInfo.getRoleId());
                payModel.setRoleName(payInfo.getRoleName());
                payModel.setRoleLevel(payInfo.getRoleLevel());
                payModel.setServerId(payInfo.getServerId());
                payModel.setServerName(payInfo.getServerName());
                payModel.setProductId(payInfo.getProductId());
                payModel.setProductName(payInfo.getProductName());
                payModel.setProductDesc(payInfo.getProductDesc());
                payModel.setPrice(payInfo.getPrice());
                payModel.setCoinName(payInfo.getCoinName());

                // The user id is written into the caller's PayInfo extensions before serialising,
                // so it appears in the JSON and stays on that PayInfo afterwards.
                payInfo.putExtensions("game_user_id", payInfo.getUserId());

                JSONObject jsonObject = new JSONObject();
                for (Map.Entry<String, String> entry : payInfo.getExtensions().entrySet()) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
                payModel.setExtension(jsonObject.toString());
                return payModel;
            } catch (Exception e) {
                Flog.e("paymananger", e.getMessage());
            }
        }
        return null;
    }

}
