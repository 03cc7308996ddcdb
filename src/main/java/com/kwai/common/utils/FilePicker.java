package com.kwai.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * Lets a web page's file input pick files: the system picker is started for a result, and the
 * files chosen go back to the page's callback. The hosting activity forwards its
 * onActivityResult and onRequestPermissionsResult here. One pick at a time; a new pick cancels
 * the one still open.
 */
public final class FilePicker {

  public static final int REQUEST_CODE_PICK_FILE = 20001;
  private static final int REQUEST_CODE_STORAGE = 20002;

  private static final FilePicker INSTANCE = new FilePicker();

  private ValueCallback<Uri[]> mCallback;
  private Activity mPendingActivity;
  private Intent mPendingIntent;

  private FilePicker() {
  }

  public static FilePicker ins() {
    return INSTANCE;
  }

  /**
   * Starts the picker for a page's file input. Returns false, and the page keeps no pending
   * callback, when no picker can be started.
   */
  public boolean pick(Activity activity, ValueCallback<Uri[]> callback,
      WebChromeClient.FileChooserParams params) {
    cancel();
    if (activity == null || callback == null) {
      return false;
    }
    mCallback = callback;
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    String[] types = params == null ? null : params.getAcceptTypes();
    intent.setType(types != null && types.length == 1 && types[0] != null && types[0].length() > 0
        ? types[0] : "*/*");
    if (params != null && params.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
      intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
        && activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {
      // The picker starts once the permission answer comes back.
      mPendingActivity = activity;
      mPendingIntent = intent;
      activity.requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
          REQUEST_CODE_STORAGE);
      return true;
    }
    return start(activity, intent);
  }

  private boolean start(Activity activity, Intent intent) {
    try {
      activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE_PICK_FILE);
      return true;
    } catch (ActivityNotFoundException e) {
      cancel();
      return false;
    }
  }

  /**
   * Hands the files chosen to the page; a cancel or an empty answer gives the page null.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode != REQUEST_CODE_PICK_FILE || mCallback == null) {
      return;
    }
    Uri[] result = null;
    if (resultCode == Activity.RESULT_OK && data != null) {
      if (data.getClipData() != null && data.getClipData().getItemCount() > 0) {
        int count = data.getClipData().getItemCount();
        result = new Uri[count];
        for (int i = 0; i < count; i++) {
          result[i] = data.getClipData().getItemAt(i).getUri();
        }
      } else if (data.getData() != null) {
        result = new Uri[] {data.getData()};
      }
    }
    ValueCallback<Uri[]> callback = mCallback;
    mCallback = null;
    callback.onReceiveValue(result);
  }

  /**
   * Starts the picker waiting for the storage permission; the picker opens whatever the answer,
   * since a picker document needs no permission.
   */
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    if (requestCode != REQUEST_CODE_STORAGE || mPendingActivity == null) {
      return;
    }
    Activity activity = mPendingActivity;
    Intent intent = mPendingIntent;
    mPendingActivity = null;
    mPendingIntent = null;
    if (activity.isFinishing()) {
      cancel();
    } else {
      start(activity, intent);
    }
  }

  /**
   * Tells a page still waiting that nothing was picked.
   */
  public void cancel() {
    mPendingActivity = null;
    mPendingIntent = null;
    if (mCallback != null) {
      ValueCallback<Uri[]> callback = mCallback;
      mCallback = null;
      callback.onReceiveValue(null);
    }
  }
}
