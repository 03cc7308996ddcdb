package com.kwai.common.mock.pay.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Auto-renewal agreement configuration of the app: the providers that can sign an agreement.
 * Only a code of exactly 1 counts as success.
 */
public class PayAgreementConfigBean {

  private int code;
  private String message;
  private List<Integer> providers = new ArrayList<>();

  public int getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }

  public List<Integer> getProviders() {
    return providers;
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

  public void setProviders(List<Integer> providers) {
    this.providers = providers;
  }
}
