/*
 * Adapts the AuthnHelper SDK to the BasePWFree interface. init stores the activity and parameters
 * and obtains the AuthnHelper instance. getPhoneInfo and getToken each check first for release and
 * then for invalid parameters. They then call the SDK with the app id and key, and turn its JSON
 * callback into listener calls, where a resultCode of 103000 means success. release sets a flag
 * that both methods and any pending callbacks check, so SDK results that arrive late are dropped.
 */
package com.kwai.opensdk.phonelogin.pwfree;

import android.app.Activity;
import android.text.TextUtils;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.model.PWFreeParam;
import com.kwai.common.internal.model.PWFreeType;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.phonelogin.pwfree.base.BasePWFree;
import com.kwai.opensdk.phonelogin.pwfree.base.GetPhoneListener;
import com.kwai.opensdk.phonelogin.pwfree.base.GetTokenListener;
import com.kwai.opensdk.phonelogin.pwfree.base.PWAuthInfo;
import com.kwai.opensdk.phonelogin.pwfree.base.PWFreeCode;

import org.json.JSONObject;

public class CMCCPWFree implements BasePWFree {

  private static final String TAG = "CMCCPWFree";

  Activity mActivity;
  AuthnHelper mAuthnHelper;
  PWFreeParam mParam;
  /**
   * Set only by release and never reset, so a released instance answers every later request with
   * -10011.
   */
  boolean mHasRelease;

  @Override
  public void init(Activity activity, PWFreeParam param) {
    mActivity = activity;
    mParam = param;
    mAuthnHelper = AuthnHelper.getInstance(mActivity);
  }

  @Override
  public PWFreeType getType() {
    return PWFreeType.CMCC;
  }

  @Override
  public void getPhoneInfo(final GetPhoneListener listener) {
    if (mHasRelease) {
      if (listener != null) {
        listener.onError(getType(), 0, -10011,
          ResourceManager.getString(mActivity, "kwai_opensdk_pwfree_has_release"));
      }
      return;
    }

    // Reports -10010 when the activity or params are missing or the params are invalid. The log
    // line names only a missing activity, app id or app key.
    if (mActivity == null || mParam == null || mParam.isInvalid()) {
      if (listener != null) {
        listener.onError(getType(), 0, -10010,
          ResourceManager.getString(mActivity, "kwai_opensdk_pwfree_param_invalid"));
      }
      Log.v(TAG, " getPhoneInfo error "
        + (mActivity == null ? "activity is null" : "") + " "
        + (mParam == null || TextUtils.isEmpty(mParam.getAppId()) ? "  appid is null " : "")
        + (mParam == null || TextUtils.isEmpty(mParam.getAppKey()) ? " appkey is null " : "")
      );
      return;
    }

    TokenListener mTokenListener = new TokenListener() {
      @Override
      public void onGetTokenComplete(JSONObject obj) {
        // The SDK callback can fire after release or with no listener; in both cases the result is
        // dropped.
        if (mHasRelease || listener == null) {
          return;
        }

        if (obj != null) {
          int resultCode = obj.optInt("resultCode");
          String desc = obj.optString("desc");

          // Only 103000 counts as success, and the number comes from "securityphone". Any other
          // code is mapped through PWFreeCode with the "desc" text and reported as -10013.
          if (resultCode == 103000) {
            String resultString = obj.optString("securityphone");
            listener.onSuccess(getType(), resultString);
          } else {
            listener.onError(getType(), 1, -10013,
              PWFreeCode.toErrorMsg(resultCode, desc));
          }

        } else {
          // A null response object is reported as -10012.
          listener.onError(getType(), 0, -10012,
            ResourceManager.getString(mActivity, "kwai_opensdk_pwfree_reponse_is_null"));
        }
      }
    };

    mAuthnHelper.getPhoneInfo(mParam.getAppId(), mParam.getAppKey(), mTokenListener);
  }


  @Override
  public void getToken(final GetTokenListener listener) {
    if (mHasRelease) {
      if (listener != null) {
        listener.onError(getType(), -10011,
          ResourceManager.getString(
            mActivity, "kwai_opensdk_pwfree_has_release"));
      }
      return;
    }

    if (mActivity == null || mParam == null || mParam.isInvalid()) {
      if (listener != null) {
        listener.onError(getType(), -10010,
          ResourceManager.getString(
            mActivity, "kwai_opensdk_pwfree_param_invalid"));
      }
      Log.v(TAG, " getPhoneInfo error "
        + (mActivity == null ? "activity is null" : "") + " "
        + (mParam == null || TextUtils.isEmpty(mParam.getAppId()) ? "  appid is null " : "")
        + (mParam == null || TextUtils.isEmpty(mParam.getAppKey()) ? " appkey is null " : ""));
      return;
    }

    TokenListener mTokenListener = new TokenListener() {

      @Override
      public void onGetTokenComplete(JSONObject obj) {
        if (mHasRelease || listener == null) {
          return;
        }
        if (obj != null) {
          int resultCode = obj.optInt("resultCode");
          // The description is read from "resultDesc" here, while getPhoneInfo reads "desc".
          String desc = obj.optString("resultDesc");

          if (resultCode == 103000) {
            String token = obj.optString("token");

            // The auth info carries only the token, with no access code.
            listener.onSuccess(getType(), new PWAuthInfo(token));

          } else {
            listener.onError(getType(), -10013, PWFreeCode.toErrorMsg(resultCode, desc));
          }

        } else {
          listener.onError(getType(), -10012,
            ResourceManager.getString(
              mActivity, "kwai_opensdk_pwfree_reponse_is_null"));
        }
      }
    };

    mAuthnHelper.loginAuth(mParam.getAppId(), mParam.getAppKey(), mTokenListener);
  }

  @Override
  public PWFreeParam getParam() {
    return mParam;
  }

  @Override
  public void release() {
    // mParam is kept, so getParam still returns the parameters after release.
    mHasRelease = true;
    mActivity = null;
    mAuthnHelper = null;
  }
}
