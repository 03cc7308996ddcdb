package com.kwai.common.mock.pay.bean;

/**
 * Answer of the order query. On success data is the order as JSON text whose "status" tells how
 * far the payment went. Only a code of exactly 1 counts as success.
 */
public class QueryOrderBean {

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
