/*
 * Wraps UniAccountHelper as one carrier's one-click login: init passes the app id and key to the
 * helper, getPhoneInfo asks it for the masked mobile number and getToken for an access code, each
 * with a 5000 ms timeout. Each request first passes checkState, then parses the helper's JSON
 * answer in its ResultListener: resultCode 100 with a resultData object is success, other answers
 * become -10013 and text that fails to parse becomes -10014. release sets the flag that checkState
 * and both callbacks read.
 */
package com.kwai.opensdk.phonelogin.pwfree;

import android.app.Activity;
import android.text.TextUtils;

import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.model.PWFreeParam;
import com.kwai.common.internal.model.PWFreeType;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.phonelogin.pwfree.base.BasePWFree;
import com.kwai.opensdk.phonelogin.pwfree.base.GetPhoneListener;
import com.kwai.opensdk.phonelogin.pwfree.base.GetTokenListener;
import com.kwai.opensdk.phonelogin.pwfree.base.PWAuthInfo;
import com.kwai.opensdk.phonelogin.pwfree.base.PWFreeCode;
import com.unicom.xiaowo.account.shield.ResultListener;
import com.unicom.xiaowo.account.shield.UniAccountHelper;

import org.json.JSONObject;

/**
 * Operator backed by UniAccountHelper. Like the other operators, each request re-checks the
 * release flag and the params, and answers arriving after release are dropped. resultCode 100 is
 * success; other codes become -10013.
 */
public class CUCCPWFree implements BasePWFree {
    private static final String TAG = "CUCCPWFree";
    private static final int TIMEOUT_MS = 5000;

    private Activity mActivity;
    private PWFreeParam mParam;
    private boolean mHasRelease;

    @Override
    public void init(Activity activity, PWFreeParam param) {
        mActivity = activity;
        mParam = param;
        // With missing or invalid params the helper is never initialised, but activity and params
        // are still kept, so later requests fail in checkState with -10010.
        if (null == mParam || mParam.isInvalid()) {
            return;
        }
        UniAccountHelper.getInstance().init(activity, mParam.getAppId(), mParam.getAppKey());
    }

    @Override
    public PWFreeType getType() {
        return PWFreeType.CUCC;
    }

    @Override
    public PWFreeParam getParam() {
        return mParam;
    }

    /**
     * Returns true only when a request may go on; otherwise it reports to whichever listener is
     * non-null, with from 0 for the phone listener, and the caller must return.
     */
    private boolean checkState(GetPhoneListener phoneListener, GetTokenListener tokenListener) {
        if (mHasRelease) {
            String msg = ResourceManager.getString(mActivity, "kwai_opensdk_pwfree_has_release");
            if (phoneListener != null) {
                phoneListener.onError(getType(), 0, -10011, msg);
            }
            if (tokenListener != null) {
                tokenListener.onError(getType(), -10011, msg);
            }
            return false;
        }
        if (mActivity == null || mParam == null || mParam.isInvalid()) {
            // The message is read from a string resource, which needs the activity, so without one
            // a fixed text is used.
            String msg = mActivity == null ? "pwfree param invalid"
                    : ResourceManager.getString(mActivity, "kwai_opensdk_pwfree_param_invalid");
            if (phoneListener != null) {
                phoneListener.onError(getType(), 0, -10010, msg);
            }
            if (tokenListener != null) {
                tokenListener.onError(getType(), -10010, msg);
            }
            Log.v(TAG, " request error "
                    + (mActivity == null ? "activity is null" : "") + " "
                    + (mParam == null || TextUtils.isEmpty(mParam.getAppId()) ? "  appid is null " : "")
                    + (mParam == null || TextUtils.isEmpty(mParam.getAppKey()) ? " appkey is null " : ""));
            return false;
        }
        return true;
    }

    @Override
    public void getPhoneInfo(final GetPhoneListener listener) {
        if (!checkState(listener, null)) {
            return;
        }
        UniAccountHelper.getInstance().getPhoneInfo(TIMEOUT_MS, new ResultListener() {
            @Override
            public void onResult(String s) {
                // Answers that arrive after release, or with no listener to tell, are dropped.
                if (mHasRelease || listener == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(s);
                    // A missing resultCode reads as -1 and so falls to the error branch; success
                    // also needs resultData, because the number is read from it.
                    int resultCode = json.optInt("resultCode", -1);
                    JSONObject data = json.optJSONObject("resultData");
                    if (resultCode == 100 && data != null) {
                        listener.onSuccess(getType(), data.optString("mobile"));
                    } else {
                        // from 1 marks a carrier refusal; for example code 101 with resultMsg
                        // "busy" gives "busy(101)", and with an empty resultMsg "operator error
                        // 101".
                        listener.onError(getType(), 1, -10013,
                                PWFreeCode.toErrorMsg(resultCode, json.optString("resultMsg")));
                    }
                } catch (Exception e) {
                    // Reached when the answer is not valid JSON or a listener call throws.
                    listener.onError(getType(), 0, -10014, e.getMessage() + "");
                }
            }
        });
    }

    @Override
    public void getToken(final GetTokenListener listener) {
        if (!checkState(null, listener)) {
            return;
        }
        UniAccountHelper.getInstance().login(TIMEOUT_MS, new ResultListener() {
            @Override
            public void onResult(String s) {
                if (mHasRelease || listener == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(s);
                    int resultCode = json.optInt("resultCode", -1);
                    JSONObject data = json.optJSONObject("resultData");
                    if (resultCode == 100 && data != null) {
                        PWAuthInfo info = new PWAuthInfo(data.optString("accessCode"));
                        // Without an expires field the token counts as valid for 1800 seconds, so
                        // isDataExpired turns true 30 minutes after this call.
                        info.setExpiredTime(data.optInt("expires", 1800));
                        listener.onSuccess(getType(), info);
                    } else {
                        listener.onError(getType(), -10013,
                                PWFreeCode.toErrorMsg(resultCode, json.optString("resultMsg")));
                    }
                } catch (Exception e) {
                    listener.onError(getType(), -10014, e.getMessage() + "");
                }
            }
        });
    }

    @Override
    public void release() {
        // After this, new requests fail with -10011 and callbacks still pending from the helper
        // deliver nothing.
        mHasRelease = true;
        mActivity = null;
    }
}
