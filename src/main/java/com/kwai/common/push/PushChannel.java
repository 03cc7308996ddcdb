package com.kwai.common.push;

import android.text.TextUtils;

/**
 * The push channels. mType is the number the push server knows the channel by; device tokens are
 * reported keyed by it.
 */
public enum PushChannel {
  UNKNOWN(0, "unknown"),
  XIAOMI(1, "xiaomi"),
  HUAWEI(2, "huawei"),
  GETUI(3, "getui"),
  VIVO(4, "vivo"),
  OPPO(5, "oppo"),
  MEIZU(6, "meizu");

  public final int mType;
  public final String mName;

  PushChannel(int type, String name) {
    mType = type;
    mName = name;
  }

  /**
   * Matches the name case-insensitively; an empty or unknown name gives UNKNOWN, never null.
   */
  public static PushChannel parsePushChannel(String name) {
    if (!TextUtils.isEmpty(name)) {
      for (PushChannel channel : values()) {
        if (channel.mName.equalsIgnoreCase(name)) {
          return channel;
        }
      }
    }
    return UNKNOWN;
  }
}
