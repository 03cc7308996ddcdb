package com.kwai.common.mock.login.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.mock.login.bean.PassportInfoBean;

/**
 * Asks for the passport service token of the logged-in player (uid), proven by the game login's
 * token.
 */
public interface PassportInfoRequest {

  /**
   * 获取passport信息
   */
  @POST(
      host = KwaiHttpHost.USER,
      path = "/passport/token"
  )
  KwaiHttp.KwaiHttpDescriber<PassportInfoBean> requestPassportInfo(
      @Param("game_id")
      String gameId,
      @Param("game_token")
      String gameToken,
      @Param("app_id")
      String appId,
      @Param("game_uid")
      String uid
  );

}
