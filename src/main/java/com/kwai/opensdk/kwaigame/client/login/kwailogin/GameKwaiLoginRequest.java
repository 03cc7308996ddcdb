/*
 * Builds a login request from a scope, state, auth type, optional command and login type, then
 * launches it from execute on the UI thread. For the APP type, toBundle writes the request into
 * the extras of an ACTION_VIEW intent for the configured oauth scheme, which is started for a
 * result; launch failures go through callError, which sends an error intent to a handler activity
 * inside the host app. For the H5 type, the same bundle feeds a KwaiH5LoginView that is added to
 * the current or a new FrameViewContainer. Other types build and launch nothing.
 */
package com.kwai.opensdk.kwaigame.client.login.kwailogin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.login.KwaiH5LoginView;
import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.BuzConfig;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.kwaigame.client.login.kwailogin.applogin.LoginRequest;
import com.kwai.opensdk.kwaigame.client.login.kwailogin.h5login.H5LoginRequest;
import com.kwai.opensdk.manager.KwaiOauthManager;

public class GameKwaiLoginRequest {
    private final static String TAG = "GameKwaiLoginRequest";

    /**
     * Comma-separated scope list; toBundle reassigns this field to the combined value, so getScope
     * afterwards also includes the configured login scope.
     */
    private String scope;
    private String state;
    /**
     * Optional command passed to the serialized request and used by callError; the four-argument
     * constructor leaves it null.
     */
    private String command;
    private String authType;
    /**
     * The H5 default is overwritten by both constructors with the passed type, which picks the
     * branch in both toBundle and execute.
     */
    private KwaiLoginType loginType = KwaiLoginType.H5;

    public GameKwaiLoginRequest(String scope, String state, String authType, KwaiLoginType type) {
        this.scope = scope;
        this.state = state;
        this.authType = authType;
        this.loginType = type;
    }

    public GameKwaiLoginRequest(String scope, String state, String authType, KwaiLoginType type, String command) {
        this.scope = scope;
        this.state = state;
        this.authType = authType;
        this.loginType = type;
        this.command = command;
    }

    /**
     * Appends "," plus BuzConfig.getLoginScope() to the scope field, then lets the type-specific
     * request write itself into the bundle; only the APP path also records the caller's package
     * name. With scope "user_info" and configured scope "x", the field becomes "user_info,x", and
     * since the field itself is reassigned, each further call appends once more.
     */
    public void toBundle(Activity activity, Bundle bundle) {
        String loginScope = BuzConfig.getLoginScope();
        scope = scope + ",";
        scope = scope + loginScope;

        switch (loginType) {
            case APP:
                LoginRequest loginRequest = new LoginRequest(scope, state, authType,command);
                loginRequest.setPackageName(activity.getPackageName());
                loginRequest.toBundle(bundle);
                break;
            case H5:
                H5LoginRequest webLoginRequest = new H5LoginRequest(scope, state, authType,command);
                webLoginRequest.toBundle(bundle);
                break;
            default:
                break;
        }
    }

    /**
     * Only posts the work to the UI thread and returns true at once, so the result does not show
     * whether a login screen opened; failures surface only through logs or callError.
     */
    public boolean execute(final Activity activity) {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                // Checked inside the runnable because the activity may finish between posting and
                // running.
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                if (loginType.equals(KwaiLoginType.APP)) {
                    String oauthScheme = KwaiOauthManager.getOauthScheme();
                    // Without a scheme there is no intent target, so the request is dropped with a
                    // log line and no error callback.
                    if (TextUtils.isEmpty(oauthScheme)) {
                        Log.e(TAG, "oauth scheme is empty.......");
                        return;
                    }
                    // 激活
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(oauthScheme));

                    boolean anmi = true;
                    int requestCode = 0;

                    Bundle bundle = new Bundle();
                    GameKwaiLoginRequest.this.toBundle(activity, bundle);
                    intent.putExtras(bundle);
                    // ActivityNotFoundException, when nothing resolves the scheme, and
                    // SecurityException both end in callError, giving the host one failure path.
                    try {
                        // Re-checked just before launching; a finishing activity gets only a log
                        // message, with no error callback.
                        if (activity.isFinishing()) {
                            Log.e(TAG, "Please don't finish activity");
                        } else {
                            activity.startActivityForResult(intent, requestCode);
                            if (anmi) {
                                // The exit animation argument 0 leaves the outgoing screen without
                                // an animation.
                                activity.overridePendingTransition(ResourceManager.findAnimByName(activity, "kwai_fade_in"), 0);
                            }
                        }
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "Kwai activity not found");
                        callError(activity);
                    } catch (SecurityException e) {
                        Log.e(TAG, "" + e.getMessage());
                        callError(activity);
                    }
                } else if (loginType.equals(KwaiLoginType.H5)) {
                    // Request code 1000 tags the H5 frame, apart from the 0 used by the APP path.
                    int requestCode = 1000;
                    Bundle bundle = new Bundle();
                    GameKwaiLoginRequest.this.toBundle(activity, bundle);

                    FrameView mAdFrame = new KwaiH5LoginView(activity, bundle);
                    mAdFrame.setRequest(requestCode);

                    // Reuses the current container if there is one, otherwise creates one for this
                    // activity, so the login frame is added on top of existing frames.
                    FrameViewContainer frameViewContainer = FrameViewContainer.getCurrent();
                    if (frameViewContainer == null) {
                        frameViewContainer = FrameViewContainer.newInstance(activity);
                    }

                    frameViewContainer.addFrame(mAdFrame);
                }

            }
        });

        return true;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public KwaiLoginType getLoginType() {
        return loginType;
    }

    public void setLoginType(KwaiLoginType loginType) {
        this.loginType = loginType;
    }

    //启动activity失败错误的统一处理
    private void callError(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            // Explicit intent to "<package>.kwai.KwaiHandlerActivity" in the host app, carrying
            // the command (default "kwai.login" when command is empty), error code -1 and a fixed
            // message; for package "com.game" the target is "com.game.kwai.KwaiHandlerActivity".
            Intent intent = new Intent();
            String commandForCallBack = "kwai.login";
            if(!TextUtils.isEmpty(command)){
                commandForCallBack = command;
            }
            intent.setClassName(activity.getPackageName(), activity.getPackageName() + ".kwai.KwaiHandlerActivity");
            intent.putExtra("kwai_command", commandForCallBack);
            intent.putExtra("kwai_response_error_code", -1);
            intent.putExtra("kwai_response_error_msg", " start Kwai error");
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }
}
