package com.kwai.common.mock.login.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.mock.login.bean.MobileTokenBean;

/**
 * Finishes an SMS login whose phone has several accounts: the account chosen and the multi-user
 * token of the SMS login give the session token of that account.
 */
public interface MultiUserTokenRequest {

  /**
   * 多账号选择登录
   */
  @POST(
      host = KwaiHttpHost.BLACK_TAG,
      path = "/pass/kuaishou/login/multiUserToken"
  )
  KwaiHttp.KwaiHttpDescriber<MobileTokenBean> requestMultiUserToken(
      @Param("sid")
      String sid,
      @Param("countryCode")
      String countryCode,
      @Param("phone")
      String phone,
      @Param("targetUserId")
      String userId,
      @Param("multiUserToken")
      String multiUserToken
  );

}
