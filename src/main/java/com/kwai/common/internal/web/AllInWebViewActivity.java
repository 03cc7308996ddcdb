/*
 * Hosts one GameStyleWebView built from the launching intent and passes activity events on to it.
 * Without a URL the activity finishes at once and keeps no view. Every forwarding method then
 * skips, and back press falls to the default.
 */
package com.kwai.common.internal.web;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Full-screen host of a game-style web page: the page given as "webview_url", for the game client
 * given as "game_webview_id" (the feedback center, or a page a game's AllInWebViewClient opens).
 */
public class AllInWebViewActivity extends Activity {

  private BaseWebView mWebView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    if (intent == null || TextUtils.isEmpty(intent.getStringExtra(BaseWebView.EXTRA_URL))) {
      finish();
      return;
    }
    // The view reads the URL and the client id from this same intent.
    mWebView = new GameStyleWebView(this, intent);
    setContentView(mWebView);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    String url = intent == null ? null : intent.getStringExtra(BaseWebView.EXTRA_URL);
    if (mWebView != null && !TextUtils.isEmpty(url)) {
      mWebView.loadUrl(url);
    }
  }

  @Override
  public void onBackPressed() {
    if (mWebView != null) {
      mWebView.onBackPressed();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (mWebView != null) {
      mWebView.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (mWebView != null) {
      mWebView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (mWebView != null) {
      mWebView.onConfigurationChanged(newConfig);
    }
  }

  @Override
  protected void onDestroy() {
    // The view's onDestroy unregisters it from its client id and frees its WebView; the field is
    // cleared so that nothing reaches the view afterwards.
    super.onDestroy();
    if (mWebView != null) {
      mWebView.onDestroy();
      mWebView = null;
    }
  }
}
