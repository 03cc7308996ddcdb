package com.kwai.common.mock.login.bean;

/**
 * Answer of the SMS code request. The code itself goes to the phone, so only the result and the
 * error message come back.
 */
public class MobileCodeRequestResultBean {

  private int result;
  private String error_msg;

  public int getResult() {
    return result;
  }

  public String getError_msg() {
    return error_msg;
  }

  /**
   * Only a result of exactly 1 counts as success.
   */
  public boolean isSuccess() {
    return result == 1;
  }

  public void setResult(int result) {
    this.result = result;
  }

  public void setError_msg(String error_msg) {
    this.error_msg = error_msg;
  }
}
