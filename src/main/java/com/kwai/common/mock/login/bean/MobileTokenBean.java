package com.kwai.common.mock.login.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the SMS code login and of the account choice that follows it. A phone bound to
 * several accounts answers with the accounts and a multi-user token instead of a session token;
 * the chosen account is then exchanged for the session token.
 */
public class MobileTokenBean {

  /**
   * Result code the passport service gives when the phone is bound to more than one account.
   */
  public static final int RESULT_MULTI_USER = 100110031;

  private int result;
  private String error_msg;
  private String userId;
  /**
   * Session token of the oauth service, sent to the H5 authorization page as a cookie.
   */
  @SerializedName("kuaishou.oauth_st")
  private String _st;
  private String passToken;
  private boolean isNewUser;
  private String phone;
  private String multiUserToken;
  private List<UserInfo> userInfos = new ArrayList<>();

  public int getResult() {
    return result;
  }

  public String getError_msg() {
    return error_msg;
  }

  public String getUserId() {
    return userId;
  }

  public String get_st() {
    return _st;
  }

  public String getPassToken() {
    return passToken;
  }

  public boolean isNewUser() {
    return isNewUser;
  }

  public String getPhone() {
    return phone;
  }

  public String getMultiUserToken() {
    return multiUserToken;
  }

  public List<UserInfo> getUserInfos() {
    return userInfos;
  }

  /**
   * Only a result of exactly 1 counts as success.
   */
  public boolean isSuccess() {
    return result == 1;
  }

  /**
   * True when the phone has several accounts to choose from: the multi-user result, or a list of
   * more than one account together with the token that chooses among them.
   */
  public boolean isMultiUser() {
    return result == RESULT_MULTI_USER
        || (userInfos != null && userInfos.size() > 1 && multiUserToken != null
        && multiUserToken.length() > 0);
  }

  public void setResult(int result) {
    this.result = result;
  }

  public void setError_msg(String error_msg) {
    this.error_msg = error_msg;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public void set_st(String _st) {
    this._st = _st;
  }

  public void setPassToken(String passToken) {
    this.passToken = passToken;
  }

  public void setNewUser(boolean newUser) {
    isNewUser = newUser;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public void setMultiUserToken(String multiUserToken) {
    this.multiUserToken = multiUserToken;
  }

  public void setUserInfos(List<UserInfo> userInfos) {
    this.userInfos = userInfos;
  }

  /**
   * One account bound to the phone, as offered for choice.
   */
  public static class UserInfo {

    private String userId;
    private String name;
    private String headUrl;

    public String getUserId() {
      return userId;
    }

    public String getName() {
      return name;
    }

    public String getHeadUrl() {
      return headUrl;
    }

    public void setUserId(String userId) {
      this.userId = userId;
    }

    public void setName(String name) {
      this.name = name;
    }

    public void setHeadUrl(String headUrl) {
      this.headUrl = headUrl;
    }
  }
}
