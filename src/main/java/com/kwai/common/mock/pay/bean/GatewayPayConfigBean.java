package com.kwai.common.mock.pay.bean;

/**
 * Merchant pay configuration from the pay gateway. The gateway answers with a text code, and only
 * "SUCCESS" counts as success. provider_config is JSON text naming the providers the merchant
 * accepts.
 */
public class GatewayPayConfigBean {

  private String code;
  private String msg;
  private String provider_config;

  public String getCode() {
    return code;
  }

  public String getMsg() {
    return msg;
  }

  public String getProvider_config() {
    return provider_config;
  }

  public boolean isSuccess() {
    return "SUCCESS".equals(code);
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }

  public void setProvider_config(String provider_config) {
    this.provider_config = provider_config;
  }
}
