/*
 * Declares the login call on the USER host: platform and app_id are written into the path's %1$s
 * and %2$s placeholders, code is a plain parameter, paramToJson is set, and the reply is typed as
 * GameLoginBean.
 */
package com.kwai.common.mock.login.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.mock.login.bean.GameLoginBean;

public interface KwaiLoginRequest {

  /**
   * 登录
   */
  @POST(
      host = KwaiHttpHost.USER,
      path = "/login?platform=%1$s&app_id=%2$s",
      paramToJson = true
  )
  KwaiHttp.KwaiHttpDescriber<GameLoginBean> login(
      @Param(inPath = true, value = "platform")
      String platform,
      @Param(inPath = true, value = "app_id")
      String appId,
      @Param("code")
      String code
  );

}
