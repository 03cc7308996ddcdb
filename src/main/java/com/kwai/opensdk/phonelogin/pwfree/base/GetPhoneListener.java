package com.kwai.opensdk.phonelogin.pwfree.base;

import com.kwai.common.internal.model.PWFreeType;

/**
 * Result of reading the SIM's (masked) number from the carrier.
 */
public interface GetPhoneListener {
    void onSuccess(PWFreeType type, String phone);

    /**
     * @param from 0 when reading the number failed, 1 when the carrier refused
     */
    void onError(PWFreeType type, int from, int code, String msg);
}
