/*
 * Holds the Login enum naming the kinds of sign-in the SDK distinguishes.
 */
package com.kwai.common.user;

public interface UserType {
  enum Login {CHANNEL, QQ, WEIXIN, VISITOR, PHONE, STAND_ALONE}
}
