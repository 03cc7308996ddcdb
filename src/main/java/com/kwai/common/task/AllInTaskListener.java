package com.kwai.common.task;

/**
 * Result of a task the game asked the SDK to run, such as changing the launcher badge. Exactly one
 * of the two methods is called per task.
 */
public interface AllInTaskListener {

  void onSuccess(String result);

  void onFailed(int code, String msg);
}
