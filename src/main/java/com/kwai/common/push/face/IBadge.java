package com.kwai.common.push.face;

import android.content.Context;

import com.kwai.common.task.AllInTaskListener;

/**
 * Launcher badge of one vendor. The implementation is loaded by name, so the SDK runs without it.
 */
public interface IBadge {

  /**
   * Whether this device's launcher shows badges this implementation can set.
   */
  boolean isSupport(Context context);

  /**
   * Sets the badge count, 0 clearing it. Returns false when the count could not be set; the
   * listener, when given, hears the same outcome.
   */
  boolean changeBadge(Context context, int count, AllInTaskListener listener);
}
