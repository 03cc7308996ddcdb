package com.kwai.common.mock.pay.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.mock.pay.bean.PayAgreementConfigBean;

/**
 * Asks which providers can sign an auto-renewal agreement for the app.
 */
public interface PayAgreementConfigRequest {

  /**
   * 获取自动续费配置
   */
  @POST(
      host = KwaiHttpHost.PAY,
      path = "/agreement/config"
  )
  KwaiHttp.KwaiHttpDescriber<PayAgreementConfigBean> requestPayAgreement(
      @Param("app_id")
      String appId,
      @Param("timestamp")
      String timestamp
  );

}
