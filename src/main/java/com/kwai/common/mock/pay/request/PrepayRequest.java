package com.kwai.common.mock.pay.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.mock.pay.bean.PrepayBean;

/**
 * Prepays a signed order with one provider: the %1$s and %2$s slots in path take the provider
 * (such as "alipay") and the pay type (such as "h5") in that order; the order's fields follow as
 * parameters.
 */
public interface PrepayRequest {

  /**
   * 预下单
   */
  @POST(
      host = KwaiHttpHost.PAY,
      path = "/pay/trade/prepay/%1$s/%2$s"
  )
  KwaiHttp.KwaiHttpDescriber<PrepayBean> prePay(
      @Param(inPath = true, value = "provider")
      String provider,
      @Param(inPath = true, value = "TYPE")
      String type,
      @Param("merchant_id")
      String merchantId,
      @Param("timestamp")
      String timestamp,
      @Param("version")
      String version,
      @Param("format")
      String format,
      @Param("sign")
      String sign,
      @Param("biz_content")
      String bizContent
  );

}
