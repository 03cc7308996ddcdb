/*
 * Routes the outcomes of login, payment, real-name checks, account binding, logout and cash
 * withdrawal to the listeners held by the user, pay and cash dispatchers, all through one shared
 * singleton. A login arrives either as raw text, which is posted to the login URL, or as a ready
 * GameToken. Both paths end in parseLoginResult, which updates the user dispatcher's login state
 * and user info, logs statistics and posts the listener callback to the UI thread. A payment goes
 * through checkOrderInfo, which queries the order status on a worker thread and then calls
 * checkPayInfo or onPayFail. Many outcome methods log a statistics record on the calling thread
 * and then deliver their callback on the UI thread.
 */
package com.kwai.common;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.allin.annotation.ForCheck;
import com.kwai.allin.annotation.NeedCheck;
import com.kwai.common.antiaddict.AllInRealNameListener;
import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.event.KwaiEventCenter;
import com.kwai.common.internal.event.event.KwaiMonitorEvent;
import com.google.gson.Gson;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.internal.report.SDKReport;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.login.GameToken;
import com.kwai.common.login.LoginResponse;
import com.kwai.common.mock.login.bean.GameLoginBean;
import com.kwai.common.mock.pay.bean.QueryOrderBean;
import com.kwai.common.mock.pay.request.QueryOrderRequest;
import com.kwai.common.pay.AllInPayListener;
import com.kwai.common.pay.model.PayModel;
import com.kwai.common.pay.model.PayResultModel;
import com.kwai.common.plugins.router.KwaiCashDispatcher;
import com.kwai.common.plugins.router.KwaiPayDispatcher;
import com.kwai.common.plugins.router.KwaiUserDispatcher;
import com.kwai.common.push.PushImpl;
import com.kwai.common.user.AllInUserListener;
import com.kwai.common.user.User;
import com.kwai.common.user.UserInfoManager;
import com.kwai.common.user.account.AccountModel;
import com.kwai.common.user.login.model.LoginStatusType;
import com.kwai.common.utils.NetworkUtil;
import com.kwai.common.utils.ThreadUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分发登陆,支付等数据的管理者
 */
@NeedCheck
public class AllInServer {

  public static final String TAG = "SERVER";

  /**
   * Created eagerly when the class loads. The constructor is private, so getInstance is the only
   * way to reach it.
   */
  private static final AllInServer server = new AllInServer();

  private AllInServer() {
  }

  public static AllInServer getInstance() {
    return server;
  }

  /**
   * 登陆受理者，解析登陆回调，并将相关数据返回给渠道
   *
   * @param from 哪个渠道进来的
   * @param result 登陆回调的返回数据
   */
  public void checkUserInfo(String from, String result, boolean isSwitchAcc) {
    // The arguments are copied into finals so the anonymous Runnable can capture them. The work
    // runs on AsyncTask's shared executor, which keeps the blocking HTTP call in
    // checkUserInfoAsync off the caller's thread. The returned LoginResponse is discarded, so the
    // caller learns the outcome only through the listener callbacks.
    final String _from = from;
    final String _result = result;
    final boolean _isSwitchAcc = isSwitchAcc;

    AsyncTask.execute(new Runnable() {
      @Override public void run() {
        checkUserInfoAsync(_from, _result, _isSwitchAcc);
      }
    });
  }

  /**
   * Token variant of the method above. The parameters are captured directly as effectively final
   * values, and the LoginResponse is again discarded.
   */
  public void checkUserInfo(String from, GameToken gameToken, boolean isSwitchAcc) {
    AsyncTask.execute(new Runnable() {
      @Override public void run() {
        checkUserInfoAsync(from, gameToken, isSwitchAcc);
      }
    });
  }

  /**
   * With no network type it reports code 1000 through onLoginFail, which onLoginFail records as
   * statistics result "101", and returns null. Only the "ks" source is parsed. Any other source
   * returns null without calling a listener.
   */
  public LoginResponse checkUserInfoAsync(String from, GameToken gameToken, boolean isSwitchAcc) {
    if (NetworkUtil.getNetWorkType(GlobalData.getContext()) == null) {
      onLoginFail(1000, "net error");
      return null;
    }

    final String _from = from;
    final GameToken _result = gameToken;
    final boolean _isSwitchAcc = isSwitchAcc;
    LoginResponse response = null;
    if ("ks".equals(_from)) {
      response = AllInServer.this.parseLoginResult(_result, _isSwitchAcc);
    }
    return response;
  }

  /**
   * Blocking: the OkHttp call runs synchronously with execute(), so this method must run off the
   * main thread. It posts the result text as a JSON body to the login URL, with the platform and
   * app id as query parameters.
   */
  public LoginResponse checkUserInfoAsync(String from, String result, boolean isSwitchAcc) {
    LoginResponse response = null;
    Map<String, String> loginQueryParam = new HashMap<>();
    // 说明要开始走平台自己的统一登录逻辑
    loginQueryParam.put("platform", from);
    Object appID = GlobalData.getProperties().get("kwai_app_id");
    // If the "kwai_app_id" property is absent, an empty app_id is sent rather than the parameter
    // being left out.
    loginQueryParam.put("app_id", appID == null ? "" : appID.toString());

    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), result);

    Request.Builder builder =
        OkHttpManager.getDefaultRequestBuild().post(requestBody).url(OkHttpManager
            .buildUrl(KwaiGameConstant.getLoginUrl(), loginQueryParam));
    try {
      Response httpResponse =
          OkHttpManager.getOkHttpClient(null).newCall(builder.build()).execute();
      // On success, the response body replaces result, and that same text is later stored as the
      // response's dataSrc. On a non-2xx reply, the response is closed and result becomes null.
      if (httpResponse != null && httpResponse.isSuccessful()) {
        result = httpResponse.body() == null ? "" : httpResponse.body().string();
      } else {
        if (httpResponse != null) {
          Flog.e(TAG, "登录失败:" + httpResponse.code() + "  " + httpResponse.message());
          httpResponse.close();
        }
        result = null;
      }

      // Gson returns null for null or empty input, so a failed HTTP call or an empty body ends in
      // onLoginFail with code 2010.
      GameLoginBean loginBean = new Gson().fromJson(result, GameLoginBean.class);
      if (loginBean == null) {
        onLoginFail(2010, "result is null userInfo:null");
        return null;
      }
      // The result code is set to 1 only when the bean reports success. parseLoginResult treats 1
      // as the only success value, so any other bean is handled as a login failure.
      GameToken token = new GameToken(loginBean, false, false, false);
      if (loginBean.isSuccess()) {
        token.setResultCode(1);
      }

      // This overwrites the dataSrc that parseLoginResult set from gameToken.toJSON() with the raw
      // server body.
      response = parseLoginResult(token, isSwitchAcc);
      if (response != null) {
        response.setDataSrc(result);
      }
    } catch (Exception e) {
      Flog.e(TAG, e.getMessage());
      Flog.logException(e);
    }

    return response;
  }

  /**
   * 解析登陆的数据
   *
   * @param gameToken 游戏登陆回调带回的参数
   * @return LoginResponse ，用于发送的登陆模型
   * @see LoginResponse
   */
  @ForCheck(current = "parse_result", expect = "login_success",
      model = "登录", function = "", next = {
      "login_success", "login_cancel", "login_fail"})
  private LoginResponse parseLoginResult(GameToken gameToken, boolean isSwitchAcc) {
    // The refresh-token flag is read first so the statistics can tag the login "type" as "2" for a
    // refresh-token login and "1" otherwise. Any exception while reading it falls back to false.
    boolean uiIsRefreshLogin;
    try {
      uiIsRefreshLogin = gameToken.isLoginByRefreshToken();
    } catch (Exception e) {
      Flog.e(TAG, e.getMessage());
      uiIsRefreshLogin = false;
    }
    if (gameToken == null) {
      onLoginFail(2010, "result is null userInfo:null");
      return null;
    } else {
      try {
        final LoginResponse finalModel;
        if (gameToken.getResultCode() == 1) {
          LoginResponse model = new LoginResponse();
          model.setDataSrc(gameToken.toJSON());
          // The certification flag is cleared here, so the UI callback below routes a successful
          // model to onSwitchSuccess or onLoginSuccess.
          model.setNeedCertification(false);
          AccountModel accountModel = new AccountModel();
          accountModel.setSdkUserId(gameToken.getGameId());
          accountModel.setSdkToken(gameToken.getGameToken());
          accountModel.setSdkTokenSign(gameToken.getTokenSign());
          accountModel.setNewUser(gameToken.isNewUser());
          // The full token JSON is placed in the account extension only in DEBUG builds.
          if (KwaiGameConstant.DEBUG) {
            accountModel.setExtension(gameToken.toJSON());
          }
          model.setAccountModel(accountModel);
          model.setOpenId(gameToken.getOpenId());
          // User info and the LOGIN_SUCCESSED state are stored in the dispatcher before
          // TaskDespatchManager is told and before the UI callback is posted. A listener therefore
          // sees the logged-in state when it runs.
          User userInfo = UserInfoManager.queryUserInfo(gameToken.getGameId(), gameToken.getGameToken());
          KwaiUserDispatcher.getInstance().setUserInfo(gameToken, userInfo);
          KwaiUserDispatcher.getInstance().setLoginStatusType(LoginStatusType.LOGIN_SUCCESSED);

          TaskDespatchManager.onLoginSuccess();

          Map<String, String> customInfo = new HashMap<>();
          customInfo.put("result", "1");
          customInfo.put("type", uiIsRefreshLogin ? "2" : "1");
          Statics.logAllinLoginResult(customInfo);

          finalModel = model;
        } else {
          // The failure statistics always record "2010", whatever the token's code. The listener,
          // in contrast, later receives the token's own result code and error message.
          Map<String, String> customInfo = new HashMap<>();
          customInfo.put("result", "2010");
          customInfo.put("type", uiIsRefreshLogin ? "2" : "1");
          Statics.logAllinLoginResult(customInfo);

          finalModel = null;
          KwaiUserDispatcher.getInstance()
              .setLoginStatusType(LoginStatusType.NONE_LOGIN);
        }

        // The push token is reported after both a successful and a failed login.
        PushImpl.reportToken();
        Flog.d("登录", "登入结束，是否成功:" + (gameToken.getResultCode() == 1) + " 是否是切换帐号：" + isSwitchAcc);

        // The callback runs later on the UI thread, after this method has returned, and uses the
        // captured finalModel and isSwitchAcc. Example: with result code 1 and isSwitchAcc true,
        // finalModel is non-null and needs no certification, so onSwitchSuccess calls
        // listener.onSwitchAccount.
        ThreadUtil.executeUI(new Runnable() {
          @Override public void run() {

            if (KwaiUserDispatcher.getInstance().getListener() != null) {
              Flog.d("login", "call listener");
              if (finalModel != null && !finalModel.isNeedCertification()) {
                if (isSwitchAcc) {
                  //切换帐号
                  onSwitchSuccess(finalModel.getAccountModel());
                } else {
                  //正常业务回调
                  onLoginSuccess(finalModel.getAccountModel());
                }
              } else if (finalModel != null && finalModel.isNeedCertification()) {
                KwaiUserDispatcher.getInstance()
                    .getListener()
                    .onError(-100300101, "you need certification");
              } else {
                KwaiUserDispatcher.getInstance()
                    .getListener()
                    .onError(gameToken.getResultCode(), gameToken.getErrorMsg());
              }
            }
          }
        });

        return finalModel;
      } catch (Exception e) {
        Flog.d(TAG, "json error:" + gameToken.toJSON());
        Flog.logException(e);
        e.printStackTrace();
        onLoginFail(2008, "Server result JSON error");
      }
    }

    return null;
  }

  private boolean needCertification(JSONObject jsonObject) {
    return false;
  }

  /**
   * 登陆成功，返回给渠道相关数据
   */
  @ForCheck(current = "login_success",
      expect = "login_success",
      model = "登录", function = "")
  public void onLoginSuccess(AccountModel accountModel) {
    // Precondition: a user listener must be set, because it is used without a null check.
    // parseLoginResult checks the listener before calling this method.
    KwaiUserDispatcher.getInstance().getListener().onSuccess(accountModel);
  }

  public void onSwitchSuccess(AccountModel accountModel) {
    KwaiUserDispatcher.getInstance().getListener().onSwitchAccount(accountModel);
  }

  /**
   * 登陆失败。返回给渠道错误信息
   *
   * @param code 错误码
   * @param msg 错误信息
   */
  public void onLoginFail(final int code, final String msg) {
    // The login state is reset first, and then the code is mapped for statistics. Codes 2007 and
    // 2009 become "100", code 1000 becomes "101", and any other code is logged as itself together
    // with msg. The listener still receives the original code and msg unchanged.
    KwaiUserDispatcher.getInstance()
        .setLoginStatusType(LoginStatusType.NONE_LOGIN);
    if (code == 2007 || code == 2009) {
      Map<String, String> customInfo = new HashMap<>();
      customInfo.put("result", "100");
      customInfo.put("error_msg", "cancel by user");
      Statics.logAllinLoginResult(customInfo);
    } else if (code == 1000) {
      Map<String, String> customInfo = new HashMap<>();
      customInfo.put("result", "101");
      customInfo.put("error_msg", "net work error");
      Statics.logAllinLoginResult(customInfo);
    } else {
      Map<String, String> customInfo = new HashMap<>();
      customInfo.put("result", code + "");
      customInfo.put("error_msg", msg);
      Statics.logAllinLoginResult(customInfo);
    }
    ThreadUtil.executeUI(new Runnable() {
      @Override public void run() {
        AllInUserListener listener = KwaiUserDispatcher.getInstance().getListener();
        if (listener != null) {
          listener.onError(code, msg);
        }
      }
    });
  }

  /**
   * Neither argument is read. The call forwards an empty source, code 3002, an empty result and a
   * null model. With a null model the order-id lookup throws and is logged, orderId becomes "",
   * and the flow ends in onPayFail(3002, "user cancel").
   */
  public void checkOrderInfo(int code, PayModel payModel) {
    checkOrderInfo("", 3002, "", null);
  }

  /**
   * 检查订单以及支付数据
   *
   * @param from 渠道
   * @param result 订单数据
   */
  public void checkOrderInfo(final String from, final int code, final String result, final PayModel payModel) {
    // Statistics result "2" is logged before the order status is known, with the order id placed
    // in the extension. A null payModel throws inside the try block, so that record goes out
    // without an extension.
    Map<String, String> customInfo = new HashMap<>();
    customInfo.put("result", String.valueOf(2));
    try {
      customInfo
          .put("extension", new JSONObject().put("order_id", payModel.getOrderId()).toString());
    } catch (Exception e) {
      Log.e(TAG, e.getMessage());
    }
    Statics.logPayResult(customInfo);
    String orderId = payModel != null ? payModel.getOrderId() : "";
    // Without an order id there is nothing to query, so the payment fails at once with the
    // caller's code.
    if (TextUtils.isEmpty(orderId)) {
      onPayFail(code, "user cancel");
    } else {
      final String transId = orderId;
      // The order query runs on a ThreadUtil worker. Both outcomes call onPayFail or checkPayInfo,
      // and each of those posts its own listener callback to the UI thread.
      ThreadUtil.execute(new Runnable() {
        @Override public void run() {
          KwaiHttp.ins().create(QueryOrderRequest.class)
              .requestQueryOrder(transId, CommonConfig.getInstance().getAppId())
              .subscribe(new KwaiHttp.KwaiHttpSubscriber<QueryOrderBean>() {
                @Override public void onFailure(Exception e) {
                  onPayFail(code, "user cancel");
                }

                @Override public void onResponse(QueryOrderBean o) {
                  // The state defaults to 0 and stays 0 when the query is not successful, returns
                  // no data, or returns data that is not valid JSON. Only status 2, 3 or 4 counts
                  // as paid. For example, data {"status":3} builds a PayResultModel with the
                  // product id and name and then calls checkPayInfo.
                  int state = 0;
                  if (o.isSuccess() && o.getData() != null) {
                    try {
                      JSONObject data = new JSONObject(o.getData());
                      state = data.optInt("status");
                    } catch (JSONException e) {
                    }
                  }
                  if (state == 2 || state == 3 || state == 4) {
                    PayResultModel model = new PayResultModel();
                    model.setProductID(payModel.getProductId());
                    model.setProductName(payModel.getProductName());
                    model.setExtension(result);
                    checkPayInfo(from, result, model);
                  } else {
                    onPayFail(code, "user cancel");
                  }
                }
              });
        }
      });
    }
  }

  //支付完成
  @ForCheck(current = "pay_finish", expect = "pay_finish",
      model = "支付", function = "pay")
  public void checkPayInfo(final String from, String result, PayResultModel payResultModel) {
    // A null model is replaced by an empty one. The extension is always overwritten with result.
    if (payResultModel == null) {
      payResultModel = new PayResultModel();
    }
    payResultModel.setExtension(result);
    Map<String, String> customInfo = new HashMap<>();
    customInfo.put("result", "1");
    customInfo.put("extension", payResultModel.toJSON());
    // Success statistics carry the model's JSON. The listener's finish call is posted to the UI
    // thread, while reportPayEvent runs immediately on the calling thread, receiving from first
    // and result as the payment JSON.
    Statics.logPayResult(customInfo);

    final PayResultModel finalModel = payResultModel;
    ThreadUtil.executeUI(new Runnable() {
      @Override public void run() {
        AllInPayListener listener = KwaiPayDispatcher.getInstance().getListener();
        if (listener != null) {
          listener.finish(finalModel);
        }
      }
    });
    reportPayEvent(from, result);
  }

  /**
   * A "pay_event" monitor event is posted only when payJson is non-empty. Text that is not valid
   * JSON throws JSONException, which is caught and printed, so no event is sent.
   */
  public void reportPayEvent(String result, String payJson) {
    try {
      if (!TextUtils.isEmpty(payJson)) {
        KwaiEventCenter.getInstance().post(KwaiMonitorEvent.class).monitorEvent("pay_event", new JSONObject(payJson));
      } else {
        Flog.e(TAG, "reportPayEvent: payJson: " + payJson);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void onPayFail(final int code, final String msg) {
    ThreadUtil.executeUI(new Runnable() {
      @Override public void run() {
        // Code 3023 starts real-name registration and returns early. It neither clears the pay
        // retry nor notifies the pay listener, which leaves onRealNameResult able to retry the
        // payment afterwards.
        if (3023 == code) {
          //需要实名注册
          KwaiUserDispatcher.getInstance().realNameRegister(null);
          return;
        }
        KwaiPayDispatcher.getInstance().cleanRetry();

        AllInPayListener listener = KwaiPayDispatcher.getInstance().getListener();
        if (listener != null) {
          listener.onError(code, msg);
        }
      }
    });

    // These statistics run on the calling thread, independently of the UI callback. Code 3003 maps
    // to "100", codes 3020 and 1000 map to "101", code 3024 maps to "102", and any other code,
    // 3023 included, is logged as itself with msg.
    if (code == 3003) {
      Map<String, String> customInfo = new HashMap<>();
      customInfo.put("result", "100");
      customInfo.put("error_msg", "cancel by user");
      Statics.logPayResult(customInfo);

    } else if (code == 3020
        || code == 1000) {
      Map<String, String> customInfo = new HashMap<>();
      customInfo.put("result", "101");
      customInfo.put("error_msg", "cancel by user");
      Statics.logPayResult(customInfo);

    } else if (code == 3024) {
      Map<String, String> customInfo = new HashMap<>();
      customInfo.put("result", "102");
      customInfo.put("error_msg", "pay error exit");
      Statics.logPayResult(customInfo);

    } else {
      Map<String, String> customInfo = new HashMap<>();
      customInfo.put("result", code + "");
      customInfo.put("error_msg", msg);
      Statics.logPayResult(customInfo);
    }
  }

  @ForCheck(current = "logoff_success",
      expect = "logoff_success", model = "登出",
      function = "logoff")
  public void onLoginOut() {
    // The login state becomes NONE_LOGIN immediately. On the UI thread, the dispatcher's user info
    // is cleared after onLogout within the same task, and it is cleared even when no listener is
    // set.
    KwaiUserDispatcher.getInstance()
        .setLoginStatusType(LoginStatusType.NONE_LOGIN);
    Map<String, String> customInfo = new HashMap<>();
    customInfo.put("result", "1");
    SDKReport.report("allin_sdk_logout", customInfo);

    ThreadUtil.executeUI(new Runnable() {
      @Override public void run() {
        AllInUserListener listener = KwaiUserDispatcher.getInstance().getListener();
        if (listener != null) {
          listener.onLogout();
        }

        KwaiUserDispatcher.getInstance().cleanUserInfoWhenLogoff();
      }
    });
  }

  /**
   * Unlike onLoginOut, this method leaves the login state untouched and only reports the failure.
   */
  public void onLoginOutFail(final int code, final String msg) {
    Map<String, String> customInfo = new HashMap<>();
    customInfo.put("result", code + "");
    customInfo.put("error_msg", msg);
    SDKReport.report("allin_sdk_logout", customInfo);

    ThreadUtil.executeUI(new Runnable() {
      @Override public void run() {
        AllInUserListener listener = KwaiUserDispatcher.getInstance().getListener();
        if (listener != null) {
          listener.onError(code, msg);
        }
      }
    });
  }

  public void onQueryResult(final int code, final String resultJson) {
    ThreadUtil.executeUI(new Runnable() {
      @Override public void run() {
        AllInRealNameListener listener =
            KwaiUserDispatcher.getInstance().getRealNameListener();
        if (listener != null) {
          // Code 0 means success and passes the result JSON. Any other code reaches onError with
          // the JSON text as the message.
          if (code == 0) {
            listener.onQueryResult(resultJson);
          } else {
            listener.onError(code, resultJson);
          }
        }
      }
    });
  }

  public void onRealNameResult(final int code, final String msg) {
    // When a payment retry is pending, the outcome goes to the pay flow and the real-name listener
    // is not called. Code 0 repeats the payment. Any other code fails it with 3022, and onPayFail
    // then clears the retry and notifies the pay listener.
    if (KwaiPayDispatcher.getInstance().needRetry()) {
      //需要支付重试
      if (code == 0) {
        //实名注册成功，需要重新支付
        KwaiPayDispatcher.getInstance().payRetry();
      } else {
        getInstance().onPayFail(3022, "pay fail:" + msg);
      }
    } else {
      ThreadUtil.executeUI(new Runnable() {
        @Override public void run() {
          AllInRealNameListener listener =
              KwaiUserDispatcher.getInstance().getRealNameListener();
          if (listener != null) {
            if (code == 0) {
              listener.onSuccess();
            } else {
              listener.onError(code, msg);
            }
          }
        }
      });
    }
  }

  public void onBindSuccess() {
    Map<String, String> customInfo = new HashMap<>();
    customInfo.put("result", "1");
    SDKReport.report("allin_sdk_bind", customInfo);

    final AccountModel model = new AccountModel();
    // The game id and token are read from the dispatcher on the calling thread, before the
    // callback is posted. The bind result reaches the listener through onSuccess, the same
    // callback a login uses.
    model.setSdkUserId(KwaiUserDispatcher.getInstance().getGameId());
    model.setSdkToken(KwaiUserDispatcher.getInstance().getToken());

    ThreadUtil.executeUI(new Runnable() {
      @Override public void run() {
        final AllInUserListener listener = KwaiUserDispatcher.getInstance().getListener();
        if (listener != null) {
          listener.onSuccess(model);
        }
      }
    });
  }

  public void onBindFail(final int code, final String msg) {
    // Unlike onLoginFail, only code 2007 maps to the cancel result "100" here. Code 1000 maps to
    // "101", and any other code is logged as itself with msg.
    if (code == 2007) {
      Map<String, String> customInfo = new HashMap<>();
      customInfo.put("result", "100");
      customInfo.put("error_msg", "cancel by user");
      SDKReport.report("allin_sdk_bind", customInfo);
    } else if (code == 1000) {
      Map<String, String> customInfo = new HashMap<>();
      customInfo.put("result", "101");
      customInfo.put("error_msg", "net work error");
      SDKReport.report("allin_sdk_bind", customInfo);
    } else {
      Map<String, String> customInfo = new HashMap<>();
      customInfo.put("result", code + "");
      customInfo.put("error_msg", msg);
      SDKReport.report("allin_sdk_bind", customInfo);
    }

    ThreadUtil.executeUI(new Runnable() {
      @Override public void run() {
        AllInUserListener listener = KwaiUserDispatcher.getInstance().getListener();
        if (listener != null) {
          listener.onError(code, msg);
        }
      }
    });
  }

  /**
   * 提现成功，返回给渠道相关数据
   */
  @ForCheck(current = "cash_success",
      expect = {"cash_success", "cash_cancel"},
      model = "提现", function = "")
  public void onCashSuccess(final String result) {
    // Cash callbacks log no statistics. Each one only posts to the UI thread and skips delivery
    // when no cash listener is set at the time it runs.
    ThreadUtil.executeUI(new Runnable() {
      @Override public void run() {
        if (KwaiCashDispatcher.getInstance().getCashListener() != null) {
          KwaiCashDispatcher.getInstance().getCashListener().onCashSuccess(result);
        }
      }
    });
  }

  /**
   * 提现失败。返回给渠道错误信息
   *
   * @param code 错误码
   * @param msg 错误信息
   */
  @ForCheck(current = "cash_fail",
      expect = {"cash_success", "cash_cancel"},
      model = "提现", function = "")
  public void onCashFail(final int code, final String msg) {
    ThreadUtil.executeUI(new Runnable() {
      @Override public void run() {
        if (KwaiCashDispatcher.getInstance().getCashListener() != null) {
          KwaiCashDispatcher.getInstance().getCashListener().onCashFailure(code, msg);
        }
      }
    });
  }

  @ForCheck(current = "cash_cancel",
      expect = {"cash_success", "cash_cancel"},
      model = "提现", function = "")
  public void onCashCancel(final String reason) {
    ThreadUtil.executeUI(new Runnable() {
      @Override public void run() {
        if (KwaiCashDispatcher.getInstance().getCashListener() != null) {
          KwaiCashDispatcher.getInstance().getCashListener()
              .onCashCancel(reason);
        }
      }
    });
  }
}
