package com.kwai.common.pay.model;

import java.io.Serializable;

/**
 * What a pay plugin pays: the signed order, the provider chosen (such as "alipay" or "wechat"),
 * and the callback the gateway notifies.
 */
public class PayParams implements Serializable {
  private static final long serialVersionUID = -3314125398836287418L;

  public PayOrder mOrder;
  public String mProvider;
  public String mCallback;
}
