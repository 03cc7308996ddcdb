/*
 * Plain data holder for one user's profile, filled by UserInfoManager.queryUserInfo from the JSON
 * reply of the user-info endpoint. Every String field starts as an empty string, so a User built
 * without reply data, as returned on failure, holds empty strings and zero or false values rather
 * than nulls.
 */
package com.kwai.common.user;

public class User {
  public String gameId = "";
  public int uid;
  public String userName = "";
  public String userHeader = "";
  public String userGender = "";
  public String userCity = "";
  public String userBigHeader = "";
  public boolean anonymous;
  public boolean certificated;
  public boolean adult;
  public String ksOpenId = "";
  public int status;
  public int banStatus;
  public String sdkPayload = "";

  @Override
  public String toString() {
    return "User{" +
        "gameId='" + gameId + '\'' +
        ", uid=" + uid +
        ", userName='" + userName + '\'' +
        ", userHeader='" + userHeader + '\'' +
        ", userGender='" + userGender + '\'' +
        ", userCity='" + userCity + '\'' +
        ", userBigHeader='" + userBigHeader + '\'' +
        ", anonymous=" + anonymous +
        ", certificated=" + certificated +
        ", adult=" + adult +
        ", ksOpenId='" + ksOpenId + '\'' +
        ", status=" + status +
        ", banStatus=" + banStatus +
        ", sdkPayload=" + sdkPayload +
        '}';
  }
}
