package com.kwai.opensdk.phonelogin.pwfree.base;

import com.kwai.common.internal.model.PWFreeType;

/**
 * Result of asking the carrier for a one-click login token.
 */
public interface GetTokenListener {
    void onSuccess(PWFreeType type, PWAuthInfo pwAuthInfo);

    void onError(PWFreeType type, int errorCode, String msg);
}
