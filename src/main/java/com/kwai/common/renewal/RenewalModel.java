/*
 * Holds the terms of one auto-renewal request as plain fields, each with a getter and a setter. No
 * setter checks or converts its value, so a unit other than the two constants, a zero cycle or a
 * negative price is kept as given. Fields never set stay null or 0, except the period, which
 * starts as one month.
 */
package com.kwai.common.renewal;

/**
 * An auto-renewal (subscription) the game asks the player to sign: the product, its price per
 * period and the period (periodCycle units of periodUnit), and the game's notify address.
 */
public class RenewalModel {

  /**
   * Period units.
   */
  public static final int PERIOD_UNIT_DAY = 1;
  public static final int PERIOD_UNIT_MONTH = 2;

  private String productId;
  private String productName;
  private String productDesc;
  private int provider;
  /**
   * Together with periodCycle starting at 1, a model whose period is never set renews every month.
   * Setting PERIOD_UNIT_DAY with a cycle of 7 gives a seven-day period.
   */
  private int periodUnit = PERIOD_UNIT_MONTH;
  private long periodCycle = 1;
  /**
   * Price per period in cents.
   */
  private long price;
  private String coinName;
  private String notifyUrl;
  private String callbackUrl;
  private String userIp;
  private String extension;
  private String sign;
  private String orderNo;
  private String extParams;

  public String getProductId() {
    return productId;
  }

  public void setProductId(String productId) {
    this.productId = productId;
  }

  public String getProductName() {
    return productName;
  }

  public void setProductName(String productName) {
    this.productName = productName;
  }

  public String getProductDesc() {
    return productDesc;
  }

  public void setProductDesc(String productDesc) {
    this.productDesc = productDesc;
  }

  public int getProvider() {
    return provider;
  }

  public void setProvider(int provider) {
    this.provider = provider;
  }

  public int getPeriodUnit() {
    return periodUnit;
  }

  /**
   * Takes any int. Only PERIOD_UNIT_DAY and PERIOD_UNIT_MONTH are named in this class.
   */
  public void setPeriodUnit(int periodUnit) {
    this.periodUnit = periodUnit;
  }

  public long getPeriodCycle() {
    return periodCycle;
  }

  /**
   * Counts periodUnit units, so a cycle of 3 with PERIOD_UNIT_MONTH means three months.
   */
  public void setPeriodCycle(long periodCycle) {
    this.periodCycle = periodCycle;
  }

  public long getPrice() {
    return price;
  }

  /**
   * The value stays in cents, e.g. 600 for a price of 6.00 per period. Nothing here converts it to
   * yuan.
   */
  public void setPrice(long price) {
    this.price = price;
  }

  public String getCoinName() {
    return coinName;
  }

  public void setCoinName(String coinName) {
    this.coinName = coinName;
  }

  public String getNotifyUrl() {
    return notifyUrl;
  }

  public void setNotifyUrl(String notifyUrl) {
    this.notifyUrl = notifyUrl;
  }

  public String getCallbackUrl() {
    return callbackUrl;
  }

  public void setCallbackUrl(String callbackUrl) {
    this.callbackUrl = callbackUrl;
  }

  public String getUserIp() {
    return userIp;
  }

  public void setUserIp(String userIp) {
    this.userIp = userIp;
  }

  public String getExtension() {
    return extension;
  }

  public void setExtension(String extension) {
    this.extension = extension;
  }

  public String getSign() {
    return sign;
  }

  public void setSign(String sign) {
    this.sign = sign;
  }

  public String getOrderNo() {
    return orderNo;
  }

  public void setOrderNo(String orderNo) {
    this.orderNo = orderNo;
  }

  public String getExtParams() {
    return extParams;
  }

  public void setExtParams(String extParams) {
    this.extParams = extParams;
  }
}
