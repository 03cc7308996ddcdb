/*
 * Declares the passport call that sends an SMS code to a phone. The device id goes as the "did"
 * cookie, and sid, type, phone and country code go as params. BlackTagSMSCodeResult reads the
 * answer, so isSuccess means result 1 and error_msg holds the server's reason.
 */
package com.kwai.opensdk.kwaigame.client.login.requests;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.net.KwaiHttpHost;
import com.kwai.common.internal.net.annotation.Cookie;
import com.kwai.common.internal.net.annotation.POST;
import com.kwai.common.internal.net.annotation.Param;
import com.kwai.opensdk.kwaigame.client.login.requests.bean.BlackTagSMSCodeResult;

/**
 * Black-tag passport: sends an SMS code to the phone.
 */
public interface BlackTagSMSCodeRequest {

    @POST(host = KwaiHttpHost.BLACK_TAG, path = "/pass/gamezt/sms/code")
    KwaiHttp.KwaiHttpDescriber<BlackTagSMSCodeResult> requestSMSCode(@Cookie("did") String did,
                                                                     @Param("sid") String sid,
                                                                     @Param("type") String type,
                                                                     @Param("phone") String phone,
                                                                     @Param("countryCode") String countryCode);
}
