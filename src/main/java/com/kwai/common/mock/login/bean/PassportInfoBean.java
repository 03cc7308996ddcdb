/*
 * Carries the passport answer as plain fields. GameLoginBean holds one in a transient field, so
 * serializing a login drops it, and it must be set again after the login is read back.
 */
package com.kwai.common.mock.login.bean;

/**
 * Passport service token of the logged-in user, as the passport token request answers it.
 */
public class PassportInfoBean {

  /**
   * Stays 0 until set or parsed, and isSuccess reads 0 as failure.
   */
  private int result;
  private String error_msg;
  private String sid;
  private String service_token;
  private String ssecurity;
  private String uid;

  public int getResult() {
    return result;
  }

  public String getError_msg() {
    return error_msg;
  }

  public String getSid() {
    return sid;
  }

  public String getService_token() {
    return service_token;
  }

  public String getSsecurity() {
    return ssecurity;
  }

  public String getUid() {
    return uid;
  }

  /**
   * Only a result of exactly 1 counts as success.
   */
  public boolean isSuccess() {
    return result == 1;
  }

  /**
   * The setters store values unchecked, so null or empty tokens are kept as given.
   */
  public void setResult(int result) {
    this.result = result;
  }

  public void setError_msg(String error_msg) {
    this.error_msg = error_msg;
  }

  public void setSid(String sid) {
    this.sid = sid;
  }

  public void setService_token(String service_token) {
    this.service_token = service_token;
  }

  public void setSsecurity(String ssecurity) {
    this.ssecurity = ssecurity;
  }

  public void setUid(String uid) {
    this.uid = uid;
  }
}
