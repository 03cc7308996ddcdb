/*
 * Routes payment requests from the game to the installed pay plugin, after first creating an order
 * on the server. pay checks the request and calls getFromServer. getFromServer builds a form of
 * order fields, checks the required ones, shows a loading view and posts the form asynchronously.
 * The response either passes the returned order data to channelPay, which pulls out the trade
 * number and calls the plugin's pay through ThreadUtil.executeUI, or reports a failure through
 * AllInServer. An order rejected for missing real-name verification is kept in a static field so
 * payRetry can send it again later.
 */
package com.kwai.common.plugins.router;

import android.app.Activity;
import android.text.TextUtils;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.AllInServer;
import com.kwai.common.GlobalData;
import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.event.KwaiEventCenter;
import com.kwai.common.internal.event.event.KwaiMonitorEvent;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.view.LoadingView;
import com.kwai.common.pay.AllInPayListener;
import com.kwai.common.pay.model.PayModel;
import com.kwai.common.plugins.interfaces.IPay;
import com.kwai.common.utils.NetworkUtil;
import com.kwai.common.utils.NoneUtil;
import com.kwai.common.utils.ThreadUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class KwaiPayDispatcher extends KwaiBaseDispatcher<IPay> implements IPay {

	private static final String TAG = "KwaiPayDispatcher";

	/**
	 * Set on every call to pay(PayModel, listener). Only that method's early checks report to it
	 * directly; failures in getFromServer and after go through AllInServer.onPayFail instead.
	 */
	private AllInPayListener payListener = null;
	/**
	 * Holds the order after a 119 response, or a 506 when visitor accounts are created, so
	 * payRetry can resend it. It stays until cleanRetry clears it or a later 119/506 response
	 * replaces it.
	 */
	private static PayModel payModelTemp;

	/**
	 * Fields that checkOrderParams requires to be non-empty, and money must also be non-zero. sign
	 * and the optional fields added in getFromServer are not checked.
	 */
	public static final String keys[] = { "app_id", "channel_id", "game_id",
			"role_id", "role_name", "role_level", "server_id", "server_name",
			"product_id", "product_name", "product_desc", "money",
			"currency_type", "notify_url", "user_ip", "extension" };

	private KwaiPayDispatcher() {
	}

	/**
	 * The holder class creates the singleton on the first call, and JVM class initialization runs
	 * that creation once.
	 */
	public static KwaiPayDispatcher getInstance() {
		return KwaiPayDispatcherInstanceHolder.sInstance;
	}

	@Override
	public boolean isMethodSupport(String name) {
		IPay pay = getPlugin();
		return pay == null ? false : pay.isMethodSupport(name);
	}

	public void pay(PayModel payModel, AllInPayListener listener) {
		payListener = listener;
		Flog.d("PAY", "调用支付");
		Flog.logPay("START", null);

		if (payModel == null || !isMethodSupport("pay")) {
			if (listener != null) {
				listener.onError(1004,
						"This method does not support");
			}
			return;
		}
		if (!checkPayModel(payModel)) {
			if (listener != null) {
				listener.onError(3004, "errorParams:" + payModel.getErrorMsg());
			}
			return;
		}
		// A non-empty data field marks an order that was already created elsewhere. That path is
		// reported as allin_sdk_pay_fail and rejected with 3004, so only requests without data
		// reach server ordering.
		if (!TextUtils.isEmpty(payModel.getData())) {
			Flog.d("PAY", "ServerInfo!=null，调用渠道支付");
			Map<String,String> extend = new HashMap<>();
			extend.put("pay_model", "server");
			SDKReport.report("allin_sdk_pay_fail", extend);
			if(listener != null){
				listener.onError(3004,"not support server order");
			}
		}
		else {
			Flog.d("PAY","融合SDK下单");
			getFromServer(payModel);

		}
	}

	private boolean checkPayModel(PayModel payModel){
		return true;
	}

	public boolean needRetry() {
		return payModelTemp != null;
	}

	public void cleanRetry() {
		payModelTemp = null;
	}

	/**
	 * Sends the stored order through the same server path. needRetry keeps returning true
	 * afterwards, because the order is not cleared here.
	 */
	public void payRetry() {
		if (payModelTemp != null) {
			getFromServer(payModelTemp);
		}
	}

	/**
	 * Rejects with 1000 when offline, with 1005 when there is no last activity (the loading view
	 * needs one), and with 3016 when the game id or token is empty. All of these happen before
	 * anything is sent.
	 */
	private void getFromServer(final PayModel payModel) {
		boolean hasNetwork = NetworkUtil.hasNetwork(GlobalData.getContext());
		if (hasNetwork) {

			Activity lastActivity = ActivityLifeCycleManager.getInstance()
					.getLastActivity();
			if (lastActivity == null) {
				AllInServer.getInstance().onPayFail(1005, "Activity is null");
				return;
			}

			final String gameid = KwaiUserDispatcher.getInstance().getGameId();
			final String token = KwaiUserDispatcher.getInstance().getToken();
			if (TextUtils.isEmpty(gameid) || TextUtils.isEmpty(token)) {
				AllInServer.getInstance().onPayFail(3016, "user info is null");
				return;
			}
			HashMap<String, String> map = new HashMap<String, String>();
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
			// The price is turned into a string, so 600 becomes "600". A price of 0 gives "0",
			// which checkOrderParams then rejects.
			map.put("money", payModel.getPrice() + "");
			map.put("currency_type", payModel.getCoinName());
			map.put("notify_url", payModel.getPayNotifyUrl());
			map.put("user_ip", payModel.getUserIp());
			map.put("extension", payModel.getExtension());
			map.put("game_id", gameid);
			map.put("sign", payModel.getSign());
			if(!TextUtils.isEmpty(payModel.getOrderId())){
				map.put("third_party_trade_no", payModel.getOrderId());
			}
			if(!TextUtils.isEmpty(payModel.getPointId())){
				map.put("point_id", payModel.getPointId());
			}
			if(!TextUtils.isEmpty(payModel.getPointCount())){
				map.put("point_count", payModel.getPointCount());
			}
			if (payModel.getProductNum() > 0) {
				map.put("product_num",String.valueOf(payModel.getProductNum()));
			}
			// Any plugin extra data is sent as one JSON string under sdk_payload, for example
			// {"k":"v"}. An exception here is only logged, and the order goes ahead without it.
			try {
				IPay pay = getPlugin();
				if (pay != null) {
					Map<String, String> extraData = pay.getExtraData();
					if (extraData != null && extraData.size() > 0) {
						JSONObject obj = new JSONObject();
						for (Map.Entry<String, String> entry : extraData.entrySet()) {
							obj.put(entry.getKey(), entry.getValue());
						}
						map.put("sdk_payload", obj.toString());
					}
				}
			} catch (Exception e) {
				Flog.e(TAG, e.getMessage());
			}

			boolean isValidity = checkOrderParams(map);
			Flog.d("Pay", "check:" + isValidity);
			if (!isValidity) {
				return;
			}
			// Shown only after validation passes, and removed at the end of both network
			// callbacks.
			final LoadingView mLoadingView = LoadingView.show(lastActivity, false);
			SDKReport.reportPayBehavior(payModel.getPrice(), payModel.getCoinName());
			FormBody.Builder formBuild = new FormBody.Builder();
			Iterator<Map.Entry<String,String>> it = map.entrySet().iterator();
			while (it.hasNext()){
				Map.Entry<String,String> entry = it.next();
				formBuild.add(entry.getKey(),entry.getValue());
			}

			// The configured kwai_app_id is appended to the order URL as a query parameter,
			// separate from the app_id form field.
			Request request = OkHttpManager.getDefaultRequestBuild().post(formBuild.build())
					.url(KwaiGameConstant.getOrderUrl()+"app_id="+GlobalData.getPropertieByKey("kwai_app_id",""))
					.build();
			Statics.logPayStart();
			OkHttpManager.getOkHttpClient(null).newCall(request).enqueue(new OkHttpManager.OkHttpCallBack("KwaiPayDispatcher", new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					AllInServer.getInstance().onPayFail(
							3009, "server order error=>"	+ e.getMessage());
					Statics.logPreparePayResult(101, e.getMessage() + "", "");
					mLoadingView.removeSelf();
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					String orid = "";
					if (response.isSuccessful()) {
						String data = response.body().string();
						if (TextUtils.isEmpty(data)) {
							Statics.logPreparePayResult(
									3009, "server order error", "");
							AllInServer.getInstance().onPayFail(
									3009,
									"server order error");
						}
						else {
							try {
								JSONObject jsonObject = new JSONObject(data);
								// A body with neither code nor message is treated as the order
								// itself. Otherwise code defaults to 3002 when absent, and only
								// code 1 with a non-empty data field continues to channelPay.
								if (jsonObject.isNull("code")
										&& jsonObject.isNull("message")) {
									payModel.setData(data);
									channelPay(payModel);
								}
								else {
									int code = 0;
									if (jsonObject.isNull("code")) {
										code = 3002;
									}
									else {
										code = jsonObject.getInt("code");
									}
									String json = "";
									if (jsonObject.isNull("data")) {
										json = "";
									}
									else {
										json = jsonObject.getString("data");
									}
									String msg = data;
									if (jsonObject.isNull("message")) {
										msg = data;
									}
									else {
										msg = jsonObject.getString("message");
									}
									if (code == 1 && !json.equals("")) {
										payModel.setData(json);
										channelPay(payModel);
									}
									else {
										// Code 119, or 506 when visitors get accounts, means
										// real-name verification is needed. The order is stored
										// for payRetry, and the failure is raised as 3023 with the
										// server message.
										if(119==code){
											Flog.v("pay", "用户未完成实名认证，调起实名认证界面");
											payModelTemp = payModel;
											AllInServer.getInstance().onPayFail(
													3023, msg);
										}
										else if(ConfigTask.isCreateAccountForVisitor()&&506 == code){//需要实名认证
											Flog.v("pay", "游客登录，调起实名认证界面");
											payModelTemp =payModel;
											AllInServer.getInstance().onPayFail(
													3023, msg);
										}
										else {
											String params = payModel.toString();
											Flog.v("pay", "pay:fail" + code + " \n params:" + params);
											Map<String,String> extend = new HashMap<>();
											extend.put("params", params);
											extend.put("result", data);
											SDKReport.report("allin_sdk_pay_fail", extend);
											AllInServer.getInstance().onPayFail(
													code, msg);
										}
									}
								}
								// Whatever the outcome above, out_trade_no is read from
								// data.biz_content only for the prepare-pay statistic. Parse
								// errors are ignored and leave it empty, and optInt gives 0 when
								// code is absent.
								String third_party_trade_no = "";
								try {
									String reponseData = jsonObject.optString("data");
									if (!TextUtils.isEmpty(reponseData)) {
										JSONObject object = new JSONObject(
												reponseData);
										String bizContent = object
												.getString("biz_content");
										if (!TextUtils.isEmpty(bizContent)) {
											JSONObject biz = new JSONObject(
													bizContent);
											if (!TextUtils.isEmpty(biz
													.optString("out_trade_no"))) {
												third_party_trade_no = biz
														.optString("out_trade_no");
											}
										}
									}
								} catch (Exception e) {
								}

								Statics.logPreparePayResult(
										jsonObject.optInt("code"),
										jsonObject.optString("message"),
										third_party_trade_no);
							} catch (JSONException e) {
								// Reached when the body is not a JSON object, or when a present
								// code, data or message field has the wrong type. It is reported
								// as 3013.
								Flog.logException(e);
								Statics.logPreparePayResult(3013, "server order json error", orid);
								AllInServer.getInstance().onPayFail(
										3013,
										"server order json error");
							}

						}
					}
					else {
						// A non-2xx status such as 502 is reported as 3009, with the status code
						// and message included in the text.
						Statics.logPreparePayResult(101,
								response.code() + "_" + response.message(), orid);
						AllInServer.getInstance().onPayFail(
								3009,
								"server order error=>" + response.code()
										+ " "+ response.message());
					}
					mLoadingView.removeSelf();
				}
			}));

		}
		else {
			AllInServer.getInstance().onPayFail(1000,"net error");
		}
	}

	private void reportPayOrderEvent(PayModel model){
		if (model!=null){
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("orderId",model.getOrderId());
				jsonObject.put("price",model.getPrice());
				KwaiEventCenter.getInstance().post(KwaiMonitorEvent.class).monitorEvent("order_event",jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unwraps one level of nested data when present, so {"data":"{...}"} becomes the inner string
	 * holding biz_content. A failed first parse aborts with 3013, and an empty biz_content aborts
	 * with the raw data. A missing or invalid biz_content is only printed, and the plugin is still
	 * called.
	 */
	private void channelPay(final PayModel payModel) {
		if (KwaiGameConstant.DEBUG) {
			Flog.d("PAY", "调起渠道支付:" + payModel.getData());
		}

		try {
			JSONObject mJson = new JSONObject(payModel.getData());
			if (NoneUtil.isValidString(mJson.optString("data"))) {
				payModel.setData(mJson.getString("data"));
			}
		}
		catch (JSONException e2) {
			e2.printStackTrace();
			AllInServer.getInstance().onPayFail(3013,	e2.getMessage());
			return;
		}

		try {

			JSONObject mOderInfo = new JSONObject(payModel.getData());
			String bizContent = mOderInfo.getString("biz_content");

			if (!NoneUtil.isValidString(bizContent)) {
				AllInServer.getInstance().onPayFail(
						3013,
						payModel.getData());
				return;
			}

			JSONObject object = new JSONObject(bizContent);
			if(!TextUtils.isEmpty(object.optString("out_trade_no"))){
				payModel.setOrderId(object.optString("out_trade_no"));
			}
			reportPayOrderEvent(payModel);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		// If getPlugin returns null when this runs, the pay request is silently dropped.
		ThreadUtil.executeUI(new Runnable() {
			@Override
			public void run() {
				Flog.d("PAY", "start");
				IPay pay = getPlugin();
				if (pay != null) {
					pay.pay(payModel);
				}
			}
		});
	}

	/**
	 * Collects each missing key in keys order. For example, a missing role_id and money "0" give
	 * "params lose:role_id money ". It reports 3004 and returns false, so getFromServer stops
	 * before showing the loading view.
	 */
	private boolean checkOrderParams(HashMap<String, String> map) {
		StringBuilder stringBuilder = new StringBuilder();
		for (String key : keys) {
			String value = map.get(key);
			if (TextUtils.isEmpty(value)) {
				stringBuilder.append(key).append(" ");
			}
			else if (key.equals("money") && Integer.valueOf(map.get(key)) == 0) {
				stringBuilder.append(key).append(" ");
			}
		}

		boolean lossKeys = stringBuilder.length() > 0;

		if (lossKeys) {
			String msg = "params lose:" + stringBuilder.toString();
			AllInServer.getInstance().onPayFail(3004,msg);
			Flog.d("pay", msg);
			System.out.println("pay " + msg);
		}
		return !lossKeys;
	}

	@Override
	public void pay(PayModel payModel) {
		IPay pay = getPlugin();
		if (pay != null) {
			pay.pay(payModel);
		}
	}

	@Override
	public Map<String,String> getExtraData() {
		return null;
	}

	private static class KwaiPayDispatcherInstanceHolder {
		private static KwaiPayDispatcher sInstance = new KwaiPayDispatcher();
	}

	public AllInPayListener getListener() {
		return payListener;
	}

}
