package com.kwai.common.mock.login.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.mock.login.bean.MobileTokenBean;

/**
 * Logs in to the passport service with the phone and the SMS code it sent. The answer holds the
 * service's session token, or the accounts to choose from when the phone has several.
 */
public interface SmsCodeLoginRequest {

  /**
   * 验证码登录
   */
  @POST(
      host = KwaiHttpHost.BLACK_TAG,
      path = "/pass/kuaishou/login/mobileCode"
  )
  KwaiHttp.KwaiHttpDescriber<MobileTokenBean> requestMobileToken(
      @Param("sid")
      String sid,
      @Param("countryCode")
      String countryCode,
      @Param("phone")
      String phone,
      @Param("smsCode")
      String smsCode,
      @Param("setCookie")
      String setCookie
  );

}
