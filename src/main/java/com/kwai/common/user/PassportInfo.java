package com.kwai.common.user;

/**
 * The logged-in user's passport service token (used by the feedback page and other passport
 * services). A fresh instance has every field empty.
 */
public class PassportInfo {
  private String serviceToken = "";
  private String sid = "";
  private String userId = "";
  private String ssecurity = "";

  public String getServiceToken() {
    return serviceToken;
  }

  public void setServiceToken(String serviceToken) {
    this.serviceToken = serviceToken;
  }

  public String getSid() {
    return sid;
  }

  public void setSid(String sid) {
    this.sid = sid;
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String getSsecurity() {
    return ssecurity;
  }

  public void setSsecurity(String ssecurity) {
    this.ssecurity = ssecurity;
  }

  @Override
  public String toString() {
    return "PassportInfo{sid='" + sid + "', userId='" + userId + "'}";
  }
}
