package com.kwai.common.user.login.model;

/**
 * Where the user's login stands.
 */
public enum LoginStatusType {
  NONE_LOGIN,
  LOGINING,
  LOGIN_SUCCESSED
}
