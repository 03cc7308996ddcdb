package com.kwai.common.mock.pay.bean;

/**
 * Answer of an auto-renewal agreement application. data is the agreement order as JSON text, in
 * the same form as an order's data. Only a code of exactly 1 counts as success.
 */
public class PayAgreementApplyBean {

  private int code;
  private String message;
  private String agreement_no;
  private String data;

  public int getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }

  public String getAgreement_no() {
    return agreement_no;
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

  public void setAgreement_no(String agreement_no) {
    this.agreement_no = agreement_no;
  }

  public void setData(String data) {
    this.data = data;
  }
}
