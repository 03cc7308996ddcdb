package com.kwai.common.push.face;

/**
 * Messages a push channel delivers. content is the message as the server sent it (JSON text that
 * PushProcess reads).
 */
public interface IPushMessageCallback {

  void onNotificationMessageArrived(String name, String content);

  void onNotificationMessageClicked(String name, String content);

  /**
   * A message for the app itself that the channel shows nothing for.
   */
  void onReceivePassThroughMessage(String name, String content);
}
