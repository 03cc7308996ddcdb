package com.kwai.common.user.account;

/**
 * The account a login hands to the game: the SDK user id and token the game's server verifies,
 * the token's signature and whether the account is new.
 */
public class AccountModel {
  private String sdkUserId;
  private String sdkToken;
  private String sdkTokenSign;
  private boolean newUser;
  private String extension;

  public String getSdkUserId() {
    return sdkUserId;
  }

  public void setSdkUserId(String sdkUserId) {
    this.sdkUserId = sdkUserId;
  }

  public String getSdkToken() {
    return sdkToken;
  }

  public void setSdkToken(String sdkToken) {
    this.sdkToken = sdkToken;
  }

  public String getSdkTokenSign() {
    return sdkTokenSign;
  }

  public void setSdkTokenSign(String sdkTokenSign) {
    this.sdkTokenSign = sdkTokenSign;
  }

  public boolean isNewUser() {
    return newUser;
  }

  public void setNewUser(boolean newUser) {
    this.newUser = newUser;
  }

  public String getExtension() {
    return extension;
  }

  public void setExtension(String extension) {
    this.extension = extension;
  }

  @Override
  public String toString() {
    return "AccountModel{sdkUserId='" + sdkUserId + "', newUser=" + newUser + "}";
  }
}
