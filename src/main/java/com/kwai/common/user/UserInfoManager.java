/*
 * Makes two blocking HTTP GET calls through OkHttpManager and turns their JSON replies into plain
 * objects: the user profile into a User and the passport credentials into a PassportInfo. Both
 * calls run on the calling thread via execute(), so they cannot be made on the Android main
 * thread, where network I/O is refused. Neither method returns null once its request is built: a
 * failed request, an empty body or a parse error falls through to a freshly built default object,
 * so callers tell failure apart only by its empty values.
 */
package com.kwai.common.user;

import android.text.TextUtils;
import android.util.Log;

import com.kwai.common.KwaiGameConstant;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.net.OkHttpManager;
import com.kwai.common.utils.DataUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class UserInfoManager {
  private static final String TAG = "UserInfoManager";

  /**
   * Asks the user-info endpoint for the profile tied to a game id and client token, sent as query
   * parameters with the app id from DataUtil. Returns a filled User on a successful, non-empty
   * reply, otherwise a default User.
   */
  public static User queryUserInfo(String gameId, String clientInfo) {
    User user;
    try {
      Request.Builder requestBuilder = OkHttpManager.getDefaultRequestBuild().get().url(
          KwaiGameConstant.getUserInfo() + "?app_id=" + DataUtil.getAppId() + "&game_id=" + gameId
              + "&game_token=" + clientInfo);
      OkHttpClient okHttpClient = OkHttpManager.getOkHttpClient(null);
      Response response = okHttpClient.newCall(requestBuilder.build()).execute();
      // An unsuccessful response is closed here to release its connection; the next check then
      // skips it and control reaches the default User.
      if (response != null && !response.isSuccessful()) {
        response.close();
      }
      if (response != null && response.isSuccessful()) {
        String result = response.body().string();
        if (!TextUtils.isEmpty(result)) {
          JSONObject resultJson = new JSONObject(result);
          user = new User();
          // The opt getters do not throw on a missing key; they give an empty string, 0 or false,
          // so a partial reply still yields a User with those defaults.
          user.gameId = resultJson.optString("game_id");
          user.uid = resultJson.optInt("uid");
          user.userName = resultJson.optString("user_name");
          user.userHeader = resultJson.optString("user_head");
          user.userGender = resultJson.optString("user_gender");
          user.userCity = resultJson.optString("user_city");
          user.userBigHeader = resultJson.optString("user_bighead");
          user.anonymous = resultJson.optBoolean("anonymous");
          user.certificated = resultJson.optBoolean("certificated");
          user.adult = resultJson.optBoolean("adult");
          user.ksOpenId = resultJson.optString("ks_openid");
          user.status = resultJson.optInt("status");
          user.banStatus = resultJson.optInt("ban_status");
          user.sdkPayload = resultJson.optString("sdk_payload");
          return user;
        }
      }
    } catch (Exception e) {
      // Network and JSON failures are only logged; the method still returns a default User below.
      Flog.e(TAG, e.getMessage());
    }
    user = new User();
    return user;
  }

  /**
   * Fetches passport credentials for a game user. The query carries the app id from DataUtil and
   * gameUid, while gameToken and the appId argument go into a map handed to
   * OkHttpManager.getOkHttpClient under the keys game_token and game_id.
   */
  public static PassportInfo requestPassportInfo(String gameUid, String appId, String gameToken) {
    String requestUrl = KwaiGameConstant.getPassportInfoUrl() + "?app_id=" + DataUtil.getAppId()
        + "&game_uid=" + gameUid;
    // The request is built outside the try, so a failure while building it reaches the caller
    // instead of giving the default PassportInfo.
    Request.Builder requestBuilder = OkHttpManager.getDefaultRequestBuild().
        get().url(requestUrl);
    PassportInfo passportInfo;
    try {
      Map<String, String> extraHeader = new HashMap<>();
      extraHeader.put("game_token", gameToken);
      extraHeader.put("game_id", appId);
      OkHttpClient okHttpClient = OkHttpManager.getOkHttpClient(extraHeader);
      Response response = okHttpClient.newCall(requestBuilder.build()).execute();
      if (response != null && !response.isSuccessful()) {
        response.close();
      }
      if (response != null && response.isSuccessful()) {
        ResponseBody responseBody = response.body();
        // Here a null body is tested directly instead of being left to the catch below.
        if (responseBody != null) {
          String result = responseBody.string();
          if (!TextUtils.isEmpty(result)) {
            JSONObject resultJson = new JSONObject(result);
            passportInfo = new PassportInfo();
            passportInfo.setServiceToken(resultJson.optString("service_token"));
            passportInfo.setSid(resultJson.optString("sid"));
            // The reply's uid key is stored as the user id string.
            passportInfo.setUserId(resultJson.optString("uid"));
            passportInfo.setSsecurity(resultJson.optString("ssecurity"));
            return passportInfo;
          }
        }
      }
    } catch (Exception e) {
      // Logs the full stack trace, then falls through to the default PassportInfo.
      Flog.e(TAG, Log.getStackTraceString(e));
    }
    passportInfo = new PassportInfo();
    return passportInfo;
  }
}
