package com.kwai.common.mock.pay.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.mock.pay.bean.OrderBean;

/**
 * Places an order for the logged-in game account. money is the price in cents as text; the
 * answer's data is the signed order the pay plugin pays.
 */
public interface OrderRequest {

  /**
   * 下单
   */
  @POST(
      host = KwaiHttpHost.PAY,
      path = "/order"
  )
  KwaiHttp.KwaiHttpDescriber<OrderBean> requestOrder(
      @Param("app_id")
      String appId,
      @Param("channel_id")
      String channelId,
      @Param("role_id")
      String roleId,
      @Param("role_name")
      String roleName,
      @Param("role_level")
      String roleLevel,
      @Param("server_id")
      String serverId,
      @Param("server_name")
      String serverName,
      @Param("product_id")
      String productId,
      @Param("product_name")
      String productName,
      @Param("product_desc")
      String productDesc,
      @Param("money")
      String money,
      @Param("currency_type")
      String currencyType,
      @Param("notify_url")
      String notifyUrl,
      @Param("user_ip")
      String userIp,
      @Param("extension")
      String extension,
      @Param("game_id")
      String gameId,
      @Param("sign")
      String sign,
      @Param("third_party_trade_no")
      String thirdPartyTradeNo,
      @Param("point_id")
      String pointId,
      @Param("point_count")
      String pointCount,
      @Param("product_num")
      String productNum,
      @Param("sdk_payload")
      String sdkPayload
  );

}
