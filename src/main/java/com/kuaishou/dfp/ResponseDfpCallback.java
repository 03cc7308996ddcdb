package com.kuaishou.dfp;

/**
 * Told the device id once it is known, or why it could not be had (a KWEGIDDFP.ERROR_TYPE_* code
 * and a detail).
 */
public interface ResponseDfpCallback {
    void onSuccess(String egid);

    void onFailed(int errorCode, String message);
}
