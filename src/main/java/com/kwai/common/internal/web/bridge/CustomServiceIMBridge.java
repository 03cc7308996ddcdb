package com.kwai.common.internal.web.bridge;

import android.net.Uri;
import android.text.TextUtils;

import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;

/**
 * Opens the customer service chat page (the IM page the server config names) for one session.
 */
public class CustomServiceIMBridge {
  private static final String TAG = "CustomServiceIMBridge";

  /**
   * Opens the chat of the session in the SDK's web page, under the title given. Without a
   * configured chat page nothing opens; false is returned then.
   */
  public boolean showChatPage(String sessionId, String title) {
    String imUrl = ConfigTask.getCustomServiceIMUrl();
    if (TextUtils.isEmpty(imUrl)) {
      Flog.w(TAG, "no custom service im url");
      return false;
    }
    Uri.Builder builder = Uri.parse(imUrl).buildUpon();
    if (!TextUtils.isEmpty(sessionId)) {
      builder.appendQueryParameter("sessionId", sessionId);
    }
    KwaiRouter.getInstance().get(KwaiRouterCatalog.ACTIVITY_WEB)
        .with("extra_url", builder.build().toString())
        .with("extra_title", title == null ? "" : title)
        .with("extra_need_show_title", true)
        .request();
    return true;
  }
}
