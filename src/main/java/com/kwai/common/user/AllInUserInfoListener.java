package com.kwai.common.user;

/**
 * Answer to AllInSDKClient.getUserInfo. The user may come back on a background thread.
 */
public interface AllInUserInfoListener {

  void onResult(User user);
}
