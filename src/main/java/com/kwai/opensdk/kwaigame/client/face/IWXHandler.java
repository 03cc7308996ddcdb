package com.kwai.opensdk.kwaigame.client.face;

import android.app.Activity;

/**
 * Receives the callbacks of the host app's WeChat entry activity. The request and response are
 * the WeChat SDK's objects, passed on untyped so the SDK runs without that library.
 */
public interface IWXHandler {

  void onActivityCreate(Activity activity);

  void onReq(Activity activity, Object baseReq);

  void onResp(Activity activity, Object baseResp);
}
