package com.kwai.common.push;

/**
 * What the game hears from push: registration results, the device token and the messages. name
 * is the push channel's name.
 */
public interface AllInPushListener {

  void onRegisterResult(String name, boolean isSuccess, long errorCode);

  void onUnRegisterResult(String name, boolean isSuccess, long errorCode);

  void onSubscribeResult(String name, boolean isSuccess, long errorCode);

  void onUnSubscribeResult(String name, boolean isSuccess, long errorCode);

  void onTokenAvailable(String name, String token);

  void onNotificationMessageArrived(String name, String content);

  void onNotificationMessageClicked(String name, String content);

  void onReceivePassThroughMessage(String name, String content);
}
