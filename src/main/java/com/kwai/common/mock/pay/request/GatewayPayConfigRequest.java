package com.kwai.common.mock.pay.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.mock.pay.bean.GatewayPayConfigBean;

/**
 * Asks the pay gateway for the merchant's pay configuration. The four flags tell which pay apps
 * and SDKs the device has ("true"/"false"), so the gateway offers only providers that can work.
 */
public interface GatewayPayConfigRequest {

  /**
   * 获取商户支付配置
   */
  @POST(
      host = KwaiHttpHost.PAY,
      path = "/pay/trade/config"
  )
  KwaiHttp.KwaiHttpDescriber<GatewayPayConfigBean> requestGatewayPayConfig(
      @Param("merchant_id")
      String merchantId,
      @Param("is_install_wechat_sdk")
      String isInstallWechatSdk,
      @Param("is_install_alipay_sdk")
      String isInstallAlipaySdk,
      @Param("is_install_wechat")
      String isInstallWechat,
      @Param("is_install_alipay")
      String isInstallAlipay
  );

}
