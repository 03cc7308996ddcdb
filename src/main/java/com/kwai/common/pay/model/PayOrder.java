package com.kwai.common.pay.model;

import java.io.Serializable;

/**
 * An order as the pay gateway signs it: the merchant, the business content (JSON text holding
 * out_trade_no, total_amount, subject, ...), and the signature over them.
 */
public class PayOrder implements Serializable {
  private static final long serialVersionUID = 2937816394117162713L;

  public String mBizContent;
  public String mFormat;
  public String mMerchantId;
  public String mSign;
  public long mTimestamp;
  public String mVersion;
}
