package com.kwai.common.mock.pay.bean;

/**
 * Prepay answer of the pay gateway. provider_config is what the provider's page is opened with
 * (for the H5 page, the form posted to it), and referer is sent along as the Referer header.
 */
public class PrepayBean {

  private String code;
  private String msg;
  private String out_trade_no;
  private String gateway_trade_no;
  private String referer;
  private String provider_config;

  public String getCode() {
    return code;
  }

  public String getMsg() {
    return msg;
  }

  public String getOut_trade_no() {
    return out_trade_no;
  }

  public String getGateway_trade_no() {
    return gateway_trade_no;
  }

  public String getReferer() {
    return referer;
  }

  public String getProvider_config() {
    return provider_config;
  }

  /**
   * Only the text code "SUCCESS" counts as success.
   */
  public boolean isSuccess() {
    return "SUCCESS".equals(code);
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }

  public void setOut_trade_no(String out_trade_no) {
    this.out_trade_no = out_trade_no;
  }

  public void setGateway_trade_no(String gateway_trade_no) {
    this.gateway_trade_no = gateway_trade_no;
  }

  public void setReferer(String referer) {
    this.referer = referer;
  }

  public void setProvider_config(String provider_config) {
    this.provider_config = provider_config;
  }
}
