package com.kwai.common.mock.user.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.mock.user.bean.UserStatusBean;

/**
 * Asks for the logged-in player's status actions (anti-addiction state, log upload). The player
 * is the one of the game login cookies the request carries; type says why it is asked (such as
 * QUERY) and scene where.
 */
public interface UserStatusRequest {

  /**
   * 获取用户状态
   */
  @POST(
      host = KwaiHttpHost.USER,
      path = "/user-status"
  )
  KwaiHttp.KwaiHttpDescriber<UserStatusBean> requestUserStatus(
      @Param("app_id")
      String appId,
      @Param("type")
      String type,
      @Param("scene")
      String scene
  );

}
