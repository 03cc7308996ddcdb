/*
 * Declares a quick phone-number login call as an annotated interface method, which the KwaiHttp
 * layer turns into a request: a POST to the BLACK_TAG host at the mobileQuick login path.
 */
package com.kwai.opensdk.kwaigame.client.login.requests;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.Cookie;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.opensdk.kwaigame.client.login.requests.bean.BlackTagPhoneQuickLoginResult;

/**
 * function：小黑条login request
 */
public interface BlackTagPhoneQuickLoginRequest {

  /**
   * The device id goes in a cookie named did, and appId, sid, type and token go as request params.
   * The call returns a describer whose response body is read as a BlackTagPhoneQuickLoginResult.
   */
  @POST(host = KwaiHttpHost.BLACK_TAG, path = "/pass/gamezt/login/mobileQuick")
  KwaiHttp.KwaiHttpDescriber<BlackTagPhoneQuickLoginResult> blackTagPhoneQuickLogin(@Cookie("did") String did,
                                                                                    @Param("appId") String appId,
                                                                                    @Param("sid") String sid,
                                                                                    @Param("type") int type,
                                                                                    @Param("token") String token);

}
