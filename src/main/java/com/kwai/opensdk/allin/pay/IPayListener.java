package com.kwai.opensdk.allin.pay;

/**
 * Client callback for a channel payment.
 */
public interface IPayListener {
    /** The payment client was called; the final state is checked with the server. */
    void onCallPayClientSuccess(String paymentType, String merchantId);

    /** code "UNKNOWN" leaves the outcome open. */
    void onPayFailure(String code, String msg, String paymentType, String merchantId);
}
