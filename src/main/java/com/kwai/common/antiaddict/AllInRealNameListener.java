package com.kwai.common.antiaddict;

/**
 * Answers of real-name registration (realNameRegister) and of the anti-addiction query
 * (queryAntiAddiction).
 */
public interface AllInRealNameListener {

    /**
     * Real-name registration succeeded.
     */
    void onSuccess();

    /**
     * The anti-addiction query answered; resultJson carries the player's "status".
     */
    void onQueryResult(String resultJson);

    void onError(int code, String msg);
}
