package com.kwai.common.mock.pay.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.mock.pay.bean.PayAgreementApplyBean;

/**
 * Applies for an auto-renewal agreement: the product is charged price (cents) every periodCycle
 * units of periodUnit through the provider given.
 */
public interface PayAgreementApplyRequest {

  /**
   * 申请自动续费协议
   */
  @POST(
      host = KwaiHttpHost.PAY,
      path = "/agreement/apply"
  )
  KwaiHttp.KwaiHttpDescriber<PayAgreementApplyBean> requestPayAgreementApply(
      @Param("app_id")
      String appId,
      @Param("game_id")
      String gameId,
      @Param("product_id")
      String productId,
      @Param("product_num")
      int productNum,
      @Param("provider")
      int provider,
      @Param("product_name")
      String productName,
      @Param("product_desc")
      String productDesc,
      @Param("period_unit")
      int periodUnit,
      @Param("period_cycle")
      long periodCycle,
      @Param("price")
      long price,
      @Param("client_callback_url")
      String clientCallbackUrl,
      @Param("webhook_url")
      String webhookUrl,
      @Param("user_ip")
      String userIp,
      @Param("extension")
      String extension,
      @Param("sign")
      String sign,
      @Param("third_party_trade_no")
      String orderNo,
      @Param("currency_type")
      String coinName,
      @Param("ext_params")
      String extParams
  );

}
