package com.kwai.common.push;

import android.app.Application;
import android.content.Context;

import com.kwai.common.GlobalData;
import com.kwai.common.task.AllInTaskListener;

import java.util.Locale;

/**
 * Push entry point for the game. The implementation (PushImpl) registers itself in mPush when its
 * class loads; getImpl loads it by name, so the SDK runs without it.
 */
public abstract class Push {

  private static final String IMPL = "com.kwai.common.push.PushImpl";

  static Push mPush;

  /**
   * Whether a click on a notification brings the game to the foreground.
   */
  static boolean mAutoForeGround = true;

  /**
   * Null when the implementation is not in the app.
   */
  public static Push getImpl() {
    if (mPush == null) {
      try {
        Class.forName(IMPL);
      } catch (Throwable e) {
        // no push in this app
      }
    }
    return mPush;
  }

  public static void setAutoForeGround(boolean autoForeGround) {
    mAutoForeGround = autoForeGround;
  }

  /**
   * Registers the game's listener and starts push registration. Without an implementation the
   * listener hears a failed registration.
   */
  public static void registerPushListener(AllInPushListener listener) {
    Push push = getImpl();
    if (push != null) {
      push.registerPushListenerImpl(listener);
    } else if (listener != null) {
      listener.onRegisterResult("", false, -1);
    }
  }

  public static void unRegisterPushListener() {
    Push push = getImpl();
    if (push != null) {
      push.unRegisterPushCallListenerImpl();
    }
  }

  public static void subscribeTopic(String topic) {
    Push push = getImpl();
    if (push != null) {
      push.subscribeTopicImpl(GlobalData.getContext(), topic);
    }
  }

  public static void unsubscribeTopic(String topic) {
    Push push = getImpl();
    if (push != null) {
      push.unsubscribeTopicImpl(GlobalData.getContext(), topic);
    }
  }

  /**
   * Sets the launcher badge count; false when no badge support is in the app or the launcher has
   * none.
   */
  public static boolean changeBadge(int count, AllInTaskListener listener) {
    Push push = getImpl();
    boolean changed = push != null && push.changeBadgeImpl(count, listener);
    if (push == null && listener != null) {
      listener.onFailed(-1, "push not found");
    }
    return changed;
  }

  public static boolean isSupportBadge() {
    Push push = getImpl();
    return push != null && push.isSupportBadgeImpl();
  }

  /**
   * The language the push server writes its messages in, from the device locale, e.g. "zh-CN".
   */
  public String getPushLanguage() {
    Locale locale = Locale.getDefault();
    return locale.getLanguage() + "-" + locale.getCountry();
  }

  public abstract void initOnAppCreate(Application context);

  public abstract void registerPushListenerImpl(AllInPushListener listener);

  public abstract void unRegisterPushCallListenerImpl();

  public abstract void subscribeTopicImpl(Context context, String topic);

  public abstract void unsubscribeTopicImpl(Context context, String topic);

  protected abstract boolean changeBadgeImpl(int count, AllInTaskListener allInTaskListener);

  protected abstract boolean isSupportBadgeImpl();
}
