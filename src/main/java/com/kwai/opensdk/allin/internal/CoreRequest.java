package com.kwai.opensdk.allin.internal;

import android.app.Activity;

import com.kwai.opensdk.common.InternalRequest;

/**
 * A request IKwaiAPI.sendRequest runs. Requests that need the Kwai app are checked first and get
 * onValidateAppError when it is missing or too old.
 */
public abstract class CoreRequest extends InternalRequest {

    public abstract boolean needValidateApp();

    public abstract void onValidateAppError();

    /**
     * @return whether the request was started
     */
    public abstract boolean execute(Activity activity);
}
