package com.kwai.common.mock.user.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.mock.user.bean.MockUserInfo;

/**
 * Asks for the profile of the player a game login belongs to.
 */
public interface UserInfoRequest {

  /**
   * 获取用户信息
   */
  @POST(
      host = KwaiHttpHost.USER,
      path = "/user_info"
  )
  KwaiHttp.KwaiHttpDescriber<MockUserInfo> requestUserInfo(
      @Param("app_id")
      String appId,
      @Param("game_id")
      String gameId,
      @Param("game_token")
      String gameToken
  );

}
