/*
 * Adapts the CtAuth SDK to the BasePWFree interface. CtAuth is initialized only when the
 * parameters are valid. getPhoneInfo and getToken both call requestPreLogin, and treat a result of
 * 0 with a "data" object as success. Each success caches a PWAuthInfo built from the gwAuth token,
 * the access code and an expiry. getToken returns that cache without a new request while it has
 * not expired, so a phone lookup followed by a login can share a single pre-login. release sets a
 * flag and clears the cache, and SDK callbacks that arrive after release are ignored.
 */
package com.kwai.opensdk.phonelogin.pwfree;

import android.app.Activity;
import android.text.TextUtils;

import cn.com.chinatelecom.account.api.CtAuth;
import cn.com.chinatelecom.account.api.ResultListener;

import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.model.PWFreeParam;
import com.kwai.common.internal.model.PWFreeType;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.phonelogin.pwfree.base.BasePWFree;
import com.kwai.opensdk.phonelogin.pwfree.base.GetPhoneListener;
import com.kwai.opensdk.phonelogin.pwfree.base.GetTokenListener;
import com.kwai.opensdk.phonelogin.pwfree.base.PWAuthInfo;

import org.json.JSONObject;

public class CTCCPWFree implements BasePWFree {
  private static final String TAG = "CTCCPWFree";
  private Activity mActivity; //上下文
  private PWFreeParam mPWFreeParam; //授权参数
  private boolean mHasRelease; //是否已经释放
  /**
   * The cache shared by getPhoneInfo and getToken; it stays null until the first successful
   * pre-login and is cleared by release.
   */
  private PWAuthInfo pwAuthInfo = null;

  @Override
  public void init(Activity activity, PWFreeParam param) {
    mActivity = activity;
    mPWFreeParam = param;
    // With missing or invalid params, CtAuth is not initialized, and later requests fail the param
    // check with -10010.
    if (null == mPWFreeParam || mPWFreeParam.isInvalid()) {
      return;
    }

    CtAuth.getInstance().init(mActivity, mPWFreeParam.getAppId(), mPWFreeParam.getAppKey(), null);
  }

  @Override
  public PWFreeType getType() {
    return PWFreeType.CTCC;
  }

  @Override
  public PWFreeParam getParam() {
    return mPWFreeParam;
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

    if (mActivity == null || mPWFreeParam == null || mPWFreeParam.isInvalid()) {
      if (listener != null) {
        listener.onError(getType(), 0, -10010,
          ResourceManager.getString(mActivity, "kwai_opensdk_pwfree_param_invalid"));
      }
      Log.v(TAG, " getPhoneInfo error "
        + (mActivity == null ? "activity is null" : "") + " "
        + (mPWFreeParam == null || TextUtils.isEmpty(mPWFreeParam.getAppId()) ? "  appid is null " : "")
        + (mPWFreeParam == null || TextUtils.isEmpty(mPWFreeParam.getAppKey()) ? " appkey is null " : "")
      );
      return;
    }

    boolean dataEnabled = CtAuth.getInstance().isMobileDataEnabled();
    // Mobile data being off is reported as -10017 only when a listener is present; with a null
    // listener the check is skipped and the pre-login still runs.
    if (!dataEnabled && listener != null) {
      listener.onError(getType(), 1, -10017, "移动流量未开启");
      return;
    }

    CtAuth.getInstance().requestPreLogin(null, new ResultListener() {
      @Override
      public void onResult(String s) {
        if (mHasRelease) {
          return;
        }
        try {
          JSONObject jsonObj = new JSONObject(s);
          // A missing "result" defaults to -1 and so counts as a failure. A missing "expiredTime"
          // defaults to 3600 seconds.
          int resultCode = jsonObj.optInt("result", -1);
          String msg = jsonObj.optString("msg", "");
          JSONObject data = jsonObj.optJSONObject("data");

          if (resultCode == 0 && null != data) {
            String accessCode = data.optString("accessCode", "");
            data.optString("operatorType", "");
            String phoneNumber = data.optString("number", "");
            String token = data.optString("gwAuth", "");
            int expireTime = data.optInt("expiredTime", 3600);// 有效期，单位秒
            // Caching here lets a getToken call within the expiry, for example within 3600
            // seconds, reuse this pre-login instead of sending another.
            pwAuthInfo = new PWAuthInfo(token, accessCode);
            pwAuthInfo.setExpiredTime(expireTime);
            listener.onSuccess(getType(), phoneNumber);
          } else {
            // On failure the SDK's own result code is passed on as the error code, with its "msg".
            listener.onError(getType(), 1, resultCode, msg);
          }
        } catch (Exception e) {
          // Unparsable or null response text is reported as -10014 with the exception message.
          e.printStackTrace();
          if (listener != null) {
            listener.onError(getType(), 0, -10014, e.getMessage() + "");
          }
        }
      }
    });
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

    if (mActivity == null || mPWFreeParam == null || mPWFreeParam.isInvalid()) {
      if (listener != null) {
        listener.onError(getType(), -10010,
          ResourceManager.getString(
            mActivity, "kwai_opensdk_pwfree_param_invalid"));
      }
      Log.v(TAG, " getPhoneInfo error "
        + (mActivity == null ? "activity is null" : "") + " "
        + (mPWFreeParam == null || TextUtils.isEmpty(mPWFreeParam.getAppId()) ? "  appid is null " : "")
        + (mPWFreeParam == null || TextUtils.isEmpty(mPWFreeParam.getAppKey()) ? " appkey is null " : ""));
      return;
    }

    // A cached, unexpired auth info is returned at once; whether it has expired is decided by
    // PWAuthInfo.isDataExpired.
    if (pwAuthInfo != null && !pwAuthInfo.isDataExpired() && listener != null) {
      listener.onSuccess(getType(), pwAuthInfo);
      return;
    }

    CtAuth.getInstance().requestPreLogin(null, new ResultListener() {
      @Override
      public void onResult(String s) {
        if (mHasRelease) {
          return;
        }
        try {
          JSONObject jsonObj = new JSONObject(s);
          int resultCode = jsonObj.optInt("result", -1);
          String msg = jsonObj.optString("msg", "");
          JSONObject data = jsonObj.optJSONObject("data");

          if (resultCode == 0 && null != data) {
            String accessCode = data.optString("accessCode", "");
            data.optString("operatorType", "");
            data.optString("number", "");
            String token = data.optString("gwAuth", "");
            int expireTime = data.optInt("expiredTime", 3600);// 有效期，单位秒
            // This replaces the cache, so the next getToken within the new expiry is answered from
            // it.
            pwAuthInfo = new PWAuthInfo(token, accessCode);
            pwAuthInfo.setExpiredTime(expireTime);
            listener.onSuccess(getType(), pwAuthInfo);
          } else {
            listener.onError(getType(), resultCode, msg);
          }


        } catch (Exception e) {
          e.printStackTrace();
          if (listener != null) {
            listener.onError(getType(), -10014, e.getMessage() + "");
          }
        }

      }
    });
  }

  @Override
  public void release() {
    // mPWFreeParam is kept, so getParam still works after release, while the cached auth info is
    // dropped.
    mHasRelease = true;
    mActivity = null;
    pwAuthInfo = null;
  }
}
