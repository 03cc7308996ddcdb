package com.kwai.common.mock.login.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.mock.login.bean.LogoutBean;

/**
 * Ends a game login on the server; the game token is no longer accepted afterwards.
 */
public interface LoginOutRequest {

  /**
   * 登出
   */
  @POST(
      host = KwaiHttpHost.USER,
      path = "/logout"
  )
  KwaiHttp.KwaiHttpDescriber<LogoutBean> logout(
      @Param("app_id")
      String appId,
      @Param("game_id")
      String gameId,
      @Param("game_token")
      String gameToken
  );

}
