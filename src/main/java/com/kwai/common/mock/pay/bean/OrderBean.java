package com.kwai.common.mock.pay.bean;

/**
 * Answer of the order request. On success data is the order as JSON text (merchant_id,
 * biz_content, timestamp, sign, version, format), which the pay plugin is started with. Only a
 * code of exactly 1 counts as success.
 */
public class OrderBean {

  private int code;
  private String message;
  private String data;

  public int getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }

  public String getData() {
    return data;
  }

  public boolean isSuccess() {
    return code == 1;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setData(String data) {
    this.data = data;
  }
}
