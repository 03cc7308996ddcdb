package com.kwai.common.mock.pay.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.mock.pay.bean.QueryOrderBean;

/**
 * Asks the pay service how far an order's payment went.
 */
public interface QueryOrderRequest {

  /**
   * 查询订单
   */
  @POST(
      host = KwaiHttpHost.PAY,
      path = "/order/query"
  )
  KwaiHttp.KwaiHttpDescriber<QueryOrderBean> requestQueryOrder(
      @Param("allin_trade_no")
      String orderNo,
      @Param("app_id")
      String appId
  );

}
