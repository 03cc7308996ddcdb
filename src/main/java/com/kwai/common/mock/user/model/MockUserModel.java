/*
 * Keeps the current user's profile and issues user-info and user-status requests. getUserInfo
 * returns the cached profile and, when none is held, loads it from PreferenceUtil. requestUserInfo
 * runs its request at once and reports to a UserInfoCallback, saving successful replies through
 * PreferenceUtil. requestUserStatus returns a describer only while MockLoginModel reports a login.
 */
package com.kwai.common.mock.user.model;

import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.mock.login.model.MockLoginModel;
import com.kwai.common.mock.user.bean.MockUserInfo;
import com.kwai.common.mock.user.bean.UserStatusBean;
import com.kwai.common.mock.user.request.UserInfoRequest;
import com.kwai.common.mock.user.request.UserStatusRequest;
import com.kwai.common.utils.PreferenceUtil;

public class MockUserModel {

  /**
   * In-memory copy. It is null until loaded from preferences or after clearUserInfo.
   */
  private MockUserInfo mUserInfo;

  private MockUserModel() {
  }

  public static MockUserModel getInstance() {
    return MockUserModelHolder.INSTANCE;
  }

  /**
   * Clears only the memory copy, so the next getUserInfo call reads PreferenceUtil again.
   */
  public void clearUserInfo() {
    mUserInfo = null;
  }

  public MockUserInfo getUserInfo() {
    if (mUserInfo == null) {
      mUserInfo = PreferenceUtil.getUserInfo();
    }
    if (mUserInfo == null) {
      return null;
    }
    return mUserInfo;
  }

  /**
   * Sends CommonConfig's app id first, then the token and the appId argument, so two app ids
   * travel in each request.
   */
  public void requestUserInfo(String gameAccessToken, String appId,
      UserInfoCallback userInfoCallback) {
    KwaiHttp.ins().create(UserInfoRequest.class)
        .requestUserInfo(CommonConfig.getInstance().getAppId(), gameAccessToken, appId).subscribe(
        new KwaiHttp.KwaiHttpSubscriber<MockUserInfo>() {
          // Failures are reported to the callback through exception.
          @Override
          public void onFailure(Exception e) {
            if (userInfoCallback != null) {
              userInfoCallback.exception(String.valueOf(e));
            }
          }

          @Override
          public void onResponse(MockUserInfo mockUserInfo) {
            if (mockUserInfo == null) {
              if (userInfoCallback != null) {
                userInfoCallback.exception("empty response");
              }
              return;
            }
            // A successful reply is written through PreferenceUtil, but mUserInfo is not updated.
            // getUserInfo reads the store only when mUserInfo is null.
            if (mockUserInfo.isSuccess()) {
              PreferenceUtil.saveUserInfo(mockUserInfo);
              if (userInfoCallback != null) {
                userInfoCallback.handleUserInfo(mockUserInfo);
              }
            } else {
              if (userInfoCallback != null) {

                // The failing result code is sent as text, e.g. a result of 0 becomes "0".
                userInfoCallback.exception("" + mockUserInfo.getResult());
              }
            }
          }
        }
    );
  }

  public KwaiHttp.KwaiHttpDescriber<UserStatusBean> requestUserStatus(String gameAccessToken,
      String appId) {
    // Returns null instead of a describer when not logged in, so callers must check before
    // subscribing.
    if(!MockLoginModel.getInstance().isLogin()){
      return null;
    }
    return KwaiHttp.ins().create(UserStatusRequest.class).requestUserStatus(
        CommonConfig.getInstance().getAppId(), gameAccessToken, appId);
  }

  /**
   * Each path in requestUserInfo calls at most one of these methods, and none is called when the
   * callback is null.
   */
  public interface UserInfoCallback {

    void handleUserInfo(MockUserInfo userInfo);

    void exception(String exceptionMsg);
  }

  private static class MockUserModelHolder {

    private static MockUserModel INSTANCE = new MockUserModel();
  }
}
