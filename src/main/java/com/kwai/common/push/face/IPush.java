package com.kwai.common.push.face;

import android.content.Context;

/**
 * One push channel (a vendor's push service). Implementations are loaded by name, so a channel
 * whose library is not packed in is simply absent.
 */
public interface IPush {

  /**
   * The channel's name, as PushChannel parses it.
   */
  String getName();

  /**
   * Whether the channel can work on this device.
   */
  boolean isSupport(Context context);

  /**
   * Checks and keeps the channel's parameters (such as app id and key); false when they are
   * missing or malformed, and the channel is then not used.
   */
  boolean checkParams(String[] params);

  void setDebug(boolean debug);

  void setPushCallback(IPushCallback callback);

  void setPushMessageCallback(IPushMessageCallback callback);

  void register(Context context);

  void unregister(Context context);

  void subscribeTopic(Context context, String topic);

  void unsubscribeTopic(Context context, String topic);
}
