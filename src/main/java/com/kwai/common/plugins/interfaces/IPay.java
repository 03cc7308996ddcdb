package com.kwai.common.plugins.interfaces;

import com.kwai.common.pay.model.PayModel;

import java.util.Map;

/**
 * The channel's pay service. Results go to the pay listener through AllInServer.
 */
public interface IPay {

    void pay(PayModel payModel);

    boolean isMethodSupport(String methodName);

    /**
     * Channel data the order request carries; may be null.
     */
    Map<String, String> getExtraData();
}
