/*
 * Stand-in for the China Telecom one-click sign-in SDK (cn.com.chinatelecom.account.api), which
 * can't be had here: the callback of CtAuth, handed the JSON answer as text.
 */
package cn.com.chinatelecom.account.api;

public interface ResultListener {
    void onResult(String result);
}
