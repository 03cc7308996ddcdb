/*
 * Stand-in for the China Unicom one-click sign-in SDK (com.unicom.xiaowo.account.shield), which
 * can't be had here: the callback of UniAccountHelper, handed the JSON answer as text.
 */
package com.unicom.xiaowo.account.shield;

public interface ResultListener {
    void onResult(String result);
}
