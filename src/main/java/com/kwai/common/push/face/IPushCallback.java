package com.kwai.common.push.face;

/**
 * Registration results of a push channel. name is the channel's name, as PushChannel parses it.
 */
public interface IPushCallback {

  void onRegisterResult(String name, boolean isSuccess, long errorCode);

  void onSubscribeTopicResult(String name, boolean isSuccess, long errorCode);

  /**
   * The channel's device token, once the channel has one.
   */
  void onTokenAvaliable(String name, String token);

  void onUnregisterResult(String name, boolean isSuccess, long errorCode);

  void onUnsubscribeTopicResult(String name, boolean isSuccess, long errorCode);
}
