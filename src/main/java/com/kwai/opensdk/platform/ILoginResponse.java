package com.kwai.opensdk.platform;

import android.os.Bundle;

/**
 * Result of a third-party (QQ, WeChat) login.
 */
public interface ILoginResponse {
    void onSuccess(Bundle bundle);

    void onFailed(int errCode, String errMsg);

    void onCancel();
}
