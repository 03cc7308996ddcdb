/*
 * Declares, by annotations alone, the passport call that turns a phone number and its SMS code
 * into a login. The device id goes as the "did" cookie and the rest as request params.
 * BlackTagAnswer.Adapter reads the answer, so success means result 1, and the SID-named tokens are
 * found in getJson.
 */
package com.kwai.opensdk.kwaigame.client.login.requests;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.Cookie;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.opensdk.kwaigame.client.login.requests.bean.BlackTagSMSCodeLogin;

/**
 * Black-tag passport: logs in with the phone and the SMS code sent to it.
 */
public interface BlackTagSMSCodeLoginRequest {

    @POST(host = KwaiHttpHost.BLACK_TAG, path = "/pass/gamezt/login/mobileCode")
    KwaiHttp.KwaiHttpDescriber<BlackTagSMSCodeLogin> blackTagSMSCodeLogin(@Cookie("did") String did,
                                                                          @Param("sid") String sid,
                                                                          @Param("phone") String phone,
                                                                          @Param("countryCode") String countryCode,
                                                                          @Param("smsCode") String smsCode);
}
