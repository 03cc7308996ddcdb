/*
 * Holds the user, token, group key, amount and URL for one cash-out request, filled through the
 * constructors and setUrl and read through the getters.
 */
package com.kwai.opensdk.kwaigame.client.pay;

public class CashParams {
  public String userId;
  public String userToken;
  public String mGroupKey;

  public int mMoney;

  public String url = "";

  public String getUserId() {
    return userId;
  }

  public String getUserToken() {
    return userToken;
  }

  public CashParams(String userId, String userToken,String groupKey) {
    // The three-argument form sets the amount to 0.
    this(userId, userToken,groupKey, 0);
  }

  public CashParams(String userId, String userToken,String groupKey, int money) {
    this.userId = userId;
    this.userToken = userToken;
    this.mGroupKey = groupKey;
    this.mMoney = money;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getUrl() {
    return this.url;
  }

  /**
   * 获取渠道对应的key
   */
  public String getGroupKey() {
    return this.mGroupKey;
  }

  /**
   * 取现金额
   */
  public int getMoney() {
    return this.mMoney;
  }
}
