package com.kwai.common.mock.login.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.mock.login.bean.GameLoginBean;

/**
 * Exchanges the refresh token of a game login for a new game token and sign.
 */
public interface RefreshTokenRequest {

  /**
   * 刷新游戏token
   */
  @POST(
      host = KwaiHttpHost.USER,
      path = "/refresh_token"
  )
  KwaiHttp.KwaiHttpDescriber<GameLoginBean> refreshToken(
      @Param("app_id")
      String appId,
      @Param("game_id")
      String gameId,
      @Param("refresh_token")
      String refreshToken
  );

}
