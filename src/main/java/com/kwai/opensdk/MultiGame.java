/*
 * Singleton that tracks which app id is active, compared against the app id in CommonConfig, plus
 * a cached OAuth code and game token. init records the configured id. switchGame replaces it with
 * any non-empty id, after which isInParasiticGame reports true until the active id equals the
 * configured one again.
 */
package com.kwai.opensdk;

import android.text.TextUtils;

import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.login.GameToken;

/**
 * 当前主客模式
 *
 * @hide
 */
public class MultiGame {

  private static final String TAG = "MultiGame";

  private static class SingletonHolder {
    private static MultiGame instance = new MultiGame();
  }

  public static MultiGame getInstance() {
    return SingletonHolder.instance;
  }

  private String mCurrentParasiticAppId;

  private String mHostOauthCode;

  private GameToken mParasiticGameToken;

  /**
   * Fields start empty, so before init isInParasiticGame returns true unless the configured app id
   * is the empty string.
   */
  private MultiGame() {
    mCurrentParasiticAppId = "";
    mHostOauthCode = "";
  }

  public void init() {
    mCurrentParasiticAppId = CommonConfig.getInstance().getAppId();
  }

  public boolean isInParasiticGame() {
    return !mCurrentParasiticAppId.equals(CommonConfig.getInstance().getAppId());
  }

  public void cacheOAuthCode(String hostOAuthCode) {
    mHostOauthCode = hostOAuthCode;
  }

  public String getOAuthCode() {
    return mHostOauthCode;
  }

  public String getHostAppId() {
    return CommonConfig.getInstance().getAppId();
  }

  public String getCurrentParasiticAppId() {
    return mCurrentParasiticAppId;
  }

  public void cacheParasiticToken(GameToken token) {
    mParasiticGameToken = token;
  }

  public void switchGame(String appId) {
    if (TextUtils.isEmpty(appId)) {
      Flog.e(TAG, "switch game required app id.");
      return;
    }

    mCurrentParasiticAppId = appId;
  }
}
