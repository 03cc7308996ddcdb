package com.kwai.common.mock.login.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.common.mock.login.bean.MobileCodeRequestResultBean;

/**
 * Asks the passport service to send an SMS code to the phone; sid names the service the code
 * logs in to, and type the purpose of the code.
 */
public interface MobileCodeRequest {

  /**
   * 请求短信验证码
   */
  @POST(
      host = KwaiHttpHost.BLACK_TAG,
      path = "/pass/kuaishou/sms/requestMobileCode"
  )
  KwaiHttp.KwaiHttpDescriber<MobileCodeRequestResultBean> requestMobileCode(
      @Param("sid")
      String sid,
      @Param("type")
      String type,
      @Param("countryCode")
      String countryCode,
      @Param("phone")
      String phone
  );

}
