/*
 * Chooses one carrier-specific password-free phone login backend at init and sends phone-number
 * lookup and one-tap login through it. The backend is chosen from the operator that SystemUtil
 * detects on the device, and only if that operator is in the configured operator list and has
 * parameters. getPhoneNum makes sure READ_PHONE_STATE is granted, asking through
 * PhoneStateRequestActivity if needed, and then queries the backend on a background thread.
 * gotoLogin shows a loading view and requests an operator token. In black-tag mode it trades the
 * token for a service token and hands that to the top frame view; otherwise it resolves an auth
 * URL and opens a web view. Each outcome logs a final-result statistic, except a black-tag
 * response that is not a success.
 */
package com.kwai.opensdk.phonelogin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.config.CommonConfigManager;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.model.PWFreeParam;
import com.kwai.common.internal.model.PWFreeType;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.utils.PermissionUtil;
import com.kwai.common.utils.SystemUtil;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.bind.KwaiBindView;
import com.kwai.opensdk.kwaigame.client.login.KwaiLoginView;
import com.kwai.opensdk.kwaigame.client.login.model.BlackTagLoginModel;
import com.kwai.opensdk.kwaigame.client.login.requests.bean.BlackTagPhoneQuickLoginResult;
import com.kwai.opensdk.manager.GameTokenManager;
import com.kwai.opensdk.phonelogin.pwfree.CMCCPWFree;
import com.kwai.opensdk.phonelogin.pwfree.CTCCPWFree;
import com.kwai.opensdk.phonelogin.pwfree.CUCCPWFree;
import com.kwai.opensdk.phonelogin.pwfree.PhoneStateRequestActivity;
import com.kwai.opensdk.phonelogin.pwfree.base.BasePWFree;
import com.kwai.opensdk.phonelogin.pwfree.base.GetPhoneListener;
import com.kwai.opensdk.phonelogin.pwfree.base.GetTokenListener;
import com.kwai.opensdk.phonelogin.pwfree.base.PWAuthInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PhonePWFreeLoginManager extends BasePhoneLoginManager {
  private static final String TAG = "PhonePWFreeManager";

  /**
   * Stays null unless init finds a matching configured operator that has parameters; support() and
   * release() treat null as "password-free login unavailable".
   */
  private BasePWFree mPWFreeOperator; //当前服务运营商操作类


  @Override
  public void init(Activity activity) {
    super.init(activity);
    // When no operator is detected, no backend is created and support() stays false.
    PWFreeType pwFreeType = SystemUtil.getChineseOperator(activity);
    if (null == pwFreeType) {
      Log.d(TAG, " getChineseOperator is null");
    } else {
      Log.d(TAG, " getChineseOperator is " + pwFreeType);

      PWFreeType[] pwFreeOperators = CommonConfigManager.getPWFreeOperators();
      Map<PWFreeType, PWFreeParam> paramMap = CommonConfigManager.getPWFreeParams();
      // If either config value is missing, the manager stays unsupported.
      if (null == pwFreeOperators || null == paramMap) {
        return;
      }

      // The loop stops at the first configured entry equal to the detected operator, even if that
      // entry has no params. For example, with CUCC detected, a config of [CMCC, CUCC] and no CUCC
      // entry in paramMap, the loop breaks at CUCC and creates nothing.
      for (PWFreeType item : pwFreeOperators) {
        if (item.equals(pwFreeType)) {
          if (paramMap.containsKey(item)) {
            Log.d(TAG, " paramMap container " + item);
            // Any other enum value leaves mPWFreeOperator null, and the null check below then
            // skips init.
            switch (item) {
              case CMCC:
                mPWFreeOperator = new CMCCPWFree();
                break;
              case CUCC:
                mPWFreeOperator = new CUCCPWFree();
                break;
              case CTCC:
                mPWFreeOperator = new CTCCPWFree();
                break;
            }
            if (null != mPWFreeOperator) {
              mPWFreeOperator.init(activity, paramMap.get(item));
            }
          }
          break;
        }
      }
    }
  }

  public boolean support() {
    return mPWFreeOperator != null;
  }

  /**
   * Reports -10015 without touching the backend when it is unsupported, and -10016 when the user
   * refuses the permission.
   */
  public void getPhoneNum(final GetPhoneListener listener) {
    if (!support()) {
      if (listener != null) {
        listener.onError(null, 0, -10015, "");
      }
      return;
    }

    if (PermissionUtil.checkPermission(mActivity, Manifest.permission.READ_PHONE_STATE)) {
      // The backend call runs on the AsyncTask thread pool, so listener callbacks may arrive off
      // the main thread.
      AsyncTask.execute(new Runnable() {
        @Override
        public void run() {
          mPWFreeOperator.getPhoneInfo(listener);
        }
      });
    } else {
      // Without the permission, a helper activity asks for it; on grant, the same background query
      // runs as in the branch above.
      PhoneStateRequestActivity.startActivity(mActivity, new PhoneStateRequestActivity.PhoneStateRequestListener() {
        @Override
        public void onGrant() {
          AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
              mPWFreeOperator.getPhoneInfo(listener);
            }
          });
        }

        @Override
        public void onReject() {
          if (listener != null) {
            listener.onError(null, 0, -10016, "please set read phone state permission");
          }
        }
      });
    }
  }

  /**
   * Callers must check support() first, because mPWFreeOperator is dereferenced here without a
   * check. requestCode and scope are used only in the web-view branch.
   */
  public void gotoLogin(final int requestCode, final String scope, PhoneLoginListener listener) {
    super.gotoLogin(requestCode, listener);
    showLoadingView();
    mPWFreeOperator.getToken(new GetTokenListener() {
      @Override
      public void onSuccess(final PWFreeType type, final PWAuthInfo pwAuthInfo) {
        // Black-tag mode sends the passport app id, operator value, token and access code straight
        // to the server. The other mode asks GameTokenManager for an auth URL.
        if (CommonConfig.getInstance().isBlackTag()) {
          String appId = mPWFreeOperator.getParam().getPassportAPPID();
          BlackTagLoginModel.getInstance()
                            .phoneQuickLogin(appId, type.getValue(), pwAuthInfo.getToken(), pwAuthInfo.getAccessCode())
                            .subscribe(new KwaiHttp.KwaiHttpSubscriber<BlackTagPhoneQuickLoginResult>() {
                              @Override
                              public void onResponse(BlackTagPhoneQuickLoginResult response) {
                                dismissLoadingView();
                                // A non-success response dismisses the loading view and shows the
                                // server's own code and message; no statistic is logged.
                                if (response.isSuccess()) {
                                  String json = response.getJson();
                                  // An empty JSON body skips the token handoff, but the success
                                  // statistic below is still logged.
                                  if (!TextUtils.isEmpty(json)) {
                                    try {
                                      JSONObject jsonObject = new JSONObject(json);
                                      //发起授权，获取serviceToken
                                      String passportSID = ConfigTask.getPassportSID();
                                      String serviceToken = jsonObject.optString(passportSID + "_st");
                                      BlackTagLoginModel.getInstance().setServiceToken(serviceToken);
                                      passportSID = ConfigTask.getPassportSID();
                                      String oauthToken = jsonObject.optString(passportSID + ".at");
                                      BlackTagLoginModel.getInstance().setOauthToken(oauthToken);

                                      // The service token goes out under "SERVICE_TOKEN" with
                                      // request code 1000. A login or bind view gets it through
                                      // onActivityResult; any other top frame gets it as its
                                      // result and is finished. With no top frame, the tokens are
                                      // only stored in BlackTagLoginModel.
                                      FrameView topFrameView = FrameViewContainer.getCurrent().getTopFrame();
                                      Intent topIntent = new Intent();
                                      topIntent.putExtra("SERVICE_TOKEN", serviceToken);
                                      if (topFrameView != null) {
                                        if (topFrameView instanceof KwaiLoginView || topFrameView instanceof KwaiBindView) {
                                          topFrameView.onActivityResult(1000, Activity.RESULT_OK, topIntent);
                                        } else {
                                          topFrameView.setRequest(1000);
                                          topFrameView.setResult(Activity.RESULT_OK, topIntent);
                                          topFrameView.finish();
                                        }
                                      }
                                    } catch (Exception e) {
                                      Flog.e(TAG, android.util.Log.getStackTraceString(e));
                                    }
                                  }

                                  HashMap<String, String> map = new HashMap<>();
                                  if (type != null) {
                                    map.put("operator", "" + type.getValue());
                                  }
                                  map.put("result", "1");
                                  Statics.logLoginShowOrClick("allin_sdk_mobile_quick_login_final_result", map);
                                } else {
                                  showErrorTip(response.getResult(), response.getError_msg());
                                }
                              }

                              @Override
                              public void onFailure(Exception e) {
                                // Any network failure is shown and logged as -10002 with a timeout
                                // message, whatever the actual exception was.
                                dismissLoadingView();
                                showErrorTip(-10002, "");
                                HashMap<String, String> map = new HashMap<>();
                                if (type != null) {
                                  map.put("operator", "" + type.getValue());
                                }
                                map.put("result", "-10002");
                                map.put("errorMsg", "http request time out");
                                Statics.logLoginShowOrClick("allin_sdk_mobile_quick_login_final_result", map);
                              }
                            });
        } else {
          // phoneQuickLogin runs off the main thread. A null or empty URL is treated like a
          // network failure and reported as -10002.
          AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
              String authUrl = GameTokenManager.phoneQuickLogin(mActivity, pwAuthInfo, mPWFreeOperator.getParam().getPassportAPPID(), type);
              if (TextUtils.isEmpty(authUrl)) {
                dismissLoadingView();
                showErrorTip(-10002, "");
                HashMap<String, String> map = new HashMap<>();
                if (type != null) {
                  map.put("operator", "" + type.getValue());
                }
                map.put("result", "-10002");
                map.put("errorMsg", "http request time out");
                Statics.logLoginShowOrClick("allin_sdk_mobile_quick_login_final_result", map);
              } else {
                showAuthWebView(requestCode, scope, authUrl);
                HashMap<String, String> map = new HashMap<>();
                if (type != null) {
                  map.put("operator", "" + type.getValue());
                }
                map.put("result", "1");
                Statics.logLoginShowOrClick("allin_sdk_mobile_quick_login_final_result", map);
              }
            }
          });
        }
      }

      @Override
      public void onError(PWFreeType type, final int errorCode, String msg) {
        dismissLoadingView();
        showErrorTip(errorCode, msg);
        HashMap<String, String> map = new HashMap<>();
        if (type != null) {
          map.put("operator", "" + type.getValue());
        }
        map.put("result", "" + errorCode);
        map.put("errorMsg", msg);
        Statics.logLoginShowOrClick("allin_sdk_mobile_quick_login_final_result", map);
      }
    });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void release() {
    // Guarded because mPWFreeOperator stays null when init found no usable operator; the base
    // class is released after the backend.
    if (support()) {
      mPWFreeOperator.release();
    }

    super.release();
  }
}
