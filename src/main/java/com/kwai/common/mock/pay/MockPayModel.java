/*
 * Builds the HTTP request describers for the payment flow: creating an order, prepay, querying an
 * order, fetching gateway config, and fetching and applying for a pay agreement. One shared
 * instance serves all calls. Each method creates the matching request interface through KwaiHttp
 * and returns its describer rather than a result. The values come from the caller or a PayModel,
 * the app id from CommonConfig, and the game id from the current login. requestOrder alone returns
 * null, and it does so when no game login is present.
 */
package com.kwai.common.mock.pay;

import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.mock.login.bean.GameLoginBean;
import com.kwai.common.mock.login.model.MockLoginModel;
import com.kwai.common.mock.pay.bean.GatewayPayConfigBean;
import com.kwai.common.mock.pay.bean.OrderBean;
import com.kwai.common.mock.pay.bean.PayAgreementApplyBean;
import com.kwai.common.mock.pay.bean.PayAgreementConfigBean;
import com.kwai.common.mock.pay.bean.PrepayBean;
import com.kwai.common.mock.pay.bean.QueryOrderBean;
import com.kwai.common.mock.pay.request.GatewayPayConfigRequest;
import com.kwai.common.mock.pay.request.OrderRequest;
import com.kwai.common.mock.pay.request.PayAgreementApplyRequest;
import com.kwai.common.mock.pay.request.PayAgreementConfigRequest;
import com.kwai.common.mock.pay.request.PrepayRequest;
import com.kwai.common.mock.pay.request.QueryOrderRequest;
import com.kwai.common.pay.model.PayModel;
import com.kwai.common.plugins.router.KwaiUserDispatcher;

public class MockPayModel {

  private MockPayModel() {
  }

  public static MockPayModel getInstance() {
    return PayModelHolder.INSTANCE;
  }

  /**
   * Holder idiom: INSTANCE is built when getInstance first touches this class, so the JVM's class
   * initialization gives one lazily created instance without explicit locking.
   */
  private static class PayModelHolder {

    private static MockPayModel INSTANCE = new MockPayModel();
  }

  /**
   * Callers must check for null before using the result, because a missing login yields null
   * instead of a describer.
   */
  public KwaiHttp.KwaiHttpDescriber<OrderBean> requestOrder(PayModel payModel) {
    GameLoginBean currentGameLogin = MockLoginModel.getInstance().getCurrentGameLogin();
    if (currentGameLogin == null) {
      return null;
    }
    // Most fields are copied from payModel in the order the request expects. The game id comes
    // from the login fetched above, not from payModel. Price and product count are converted with
    // String.valueOf, and the last argument is always an empty string.
    return KwaiHttp.ins().create(OrderRequest.class).requestOrder(
        CommonConfig.getInstance().getAppId(),
        payModel.getChannel(),
        payModel.getRoleId(),
        payModel.getRoleName(),
        payModel.getRoleLevel(),
        payModel.getServerId(),
        payModel.getServerName(),
        payModel.getProductId(),
        payModel.getProductName(),
        payModel.getProductDesc(),
        String.valueOf(payModel.getPrice()),
        payModel.getCoinName(),
        payModel.getPayNotifyUrl(),
        payModel.getUserIp(),
        payModel.getExtension(),
        currentGameLogin.getGame_id(),
        payModel.getSign(),
        payModel.getOrderId(),
        payModel.getPointId(),
        payModel.getPointCount(),
        String.valueOf(payModel.getProductNum()),
        ""
    );
  }

  public KwaiHttp.KwaiHttpDescriber<PrepayBean> requestPrepay(
      String orderNo,
      String method,
      String totalAmount,
      String subject,
      String body,
      String notifyUrl,
      String returnUrl,
      String extraParamsStr) {
    // Passes every argument through unchanged with no login check, unlike requestOrder.
    return KwaiHttp.ins().create(PrepayRequest.class).prePay(orderNo, method,
        totalAmount,
        subject,
        body,
        notifyUrl,
        returnUrl,
        extraParamsStr);
  }

  /**
   * The order number is sent together with the app id from CommonConfig.
   */
  public KwaiHttp.KwaiHttpDescriber<QueryOrderBean> requestQueryOrder(String orderNo) {
    return KwaiHttp.ins().create(QueryOrderRequest.class).requestQueryOrder(
        orderNo,
        CommonConfig.getInstance().getAppId()
    );
  }

  public KwaiHttp.KwaiHttpDescriber<GatewayPayConfigBean> requestPayConfig(String channel) {
    // All four trailing arguments are the fixed string "false", whatever the channel is.
    return KwaiHttp.ins().create(GatewayPayConfigRequest.class).requestGatewayPayConfig(channel,
        "false", "false", "false", "false");
  }


  public KwaiHttp.KwaiHttpDescriber<PayAgreementConfigBean> requestAgreement() {
    // The current time in milliseconds is sent as a string, so each call carries a fresh value.
    return KwaiHttp.ins().create(PayAgreementConfigRequest.class).
        requestPayAgreement(CommonConfig.getInstance().getAppId(),
            String.valueOf(System.currentTimeMillis())
        );
  }

  /**
   * Sends the game id of the player's login (KwaiUserDispatcher). The fourth request argument is
   * fixed at 1.
   */
  public KwaiHttp.KwaiHttpDescriber<PayAgreementApplyBean> requestPayAgreementApply(
      String productId,
      int channel,
      String productName,
      String productDesc,
      int periodUnit,
      long periodCycle,
      long price,
      String client_callback_url,
      String webhook_url,
      String ip,
      String extension,
      String sign,
      String orderNo,
      String coinName,
      String extParamsJson
  ) {
    // The app id and game id come before the caller's values. The game id here is read from
    // KwaiUserDispatcher, whereas requestOrder takes it from MockLoginModel's current login.
    return KwaiHttp.ins().create(PayAgreementApplyRequest.class).requestPayAgreementApply(
        CommonConfig.getInstance().getAppId(),
        KwaiUserDispatcher.getInstance().getGameId(),
        productId,
        1,
        channel,
        productName,
        productDesc,
        periodUnit,
        periodCycle,
        price,
        client_callback_url,
        webhook_url,
        ip,
        extension,
        sign,
        orderNo,
        coinName,
        extParamsJson
    );
  }

}
