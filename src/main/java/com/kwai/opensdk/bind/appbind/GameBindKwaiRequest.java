/*
 * Sends a game-bind request to the Kwai app by packing scope, state, type and base fields into a
 * Bundle, attaching it to a VIEW intent for the OAuth scheme, and starting it for result from the
 * bind activity. The work is handed to ThreadUtil.executeUI. Failures found before or during the
 * launch go back to the same view as a GameBindKwaiResponse with an error code and message.
 */
package com.kwai.opensdk.bind.appbind;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.kwai.common.utils.ThreadUtil;
import com.kwai.opensdk.BuzConfig;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.internal.bind.GameBindKwaiResponse;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.bind.KwaiBindView;
import com.kwai.opensdk.common.InternalRequest;
import com.kwai.opensdk.manager.KwaiOauthManager;

public class GameBindKwaiRequest extends InternalRequest {

    private static final String LOGIN_REQUEST_PROP_SCOPE = "kwai_request_scope";
    private static final String LOGIN_REQUEST_PROP_STATE = "kwai_state";
    private static final String LOGIN_REQUEST_PROP_TYPE = "kwai_request_type";
    private static final String TAG = "GameBindKwaiRequest";

    private String scope = BuzConfig.getLoginScope();

    private String state = BuzConfig.STATE;

    private String type = BuzConfig.TYPE;

    public GameBindKwaiRequest() {
    }

    /**
     * A null or empty scope keeps the default from BuzConfig instead of overwriting it.
     */
    public GameBindKwaiRequest(String scope) {
        if (!TextUtils.isEmpty(scope)) {
            this.scope = scope;
        }
    }

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        bundle.putString(LOGIN_REQUEST_PROP_SCOPE, scope);
        bundle.putString(LOGIN_REQUEST_PROP_STATE, state);
        bundle.putString(LOGIN_REQUEST_PROP_TYPE, type);

    }

    @Override
    public String getCommand() {
        return "kwai.internal.game.bind";
    }

    public boolean execute(final KwaiBindView frameView) {
        setPackageName(frameView.getPackageName());
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                // Without a game token, binding cannot go on: the view gets error -1003 and is
                // closed at once.
                if (KwaiAPIFactory.getGameToken() == null) {
                    callBindIfGameToken(frameView, -1003, "no token");
                    frameView.finish();
                } else {
                    // Request code 0 is the value the view will receive in its result callback for
                    // this launch.
                    int requestCode = 0;
                    String oauthScheme = KwaiOauthManager.getOauthScheme();
                    // An empty scheme is only logged, and no response reaches the view in this
                    // case.
                    if (TextUtils.isEmpty(oauthScheme)) {
                        Log.e(TAG, "oauth scheme is empty.......");
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(oauthScheme));
                        Bundle bundle = new Bundle();
                        GameBindKwaiRequest.this.toBundle(bundle);
                        intent.putExtras(bundle);
                        try {
                            // The launch is skipped for a finishing activity; only a log is
                            // written and no response is sent.
                            if (frameView != null && !frameView.isFinishing()) {
                                frameView.startActivityForResult(intent, requestCode);
                            } else {
                                Log.e(TAG, "Please don't finish activity:" + frameView);
                            }
                        } catch (ActivityNotFoundException e) {
                            // No installed app handles the scheme, so the view gets error -1.
                            Log.e(TAG, "Kwai activity not found");
                            callBindIfGameToken(frameView, -1, "Kwai activity not found");
                        } catch (SecurityException e) {
                            // Prefixing with an empty string turns a null message into the text
                            // null instead of passing null on.
                            Log.e(TAG, "" + e.getMessage());
                            callBindIfGameToken(frameView, -1, "" + e.getMessage());
                        }
                    }
                }
            }
        });

        // True is returned at once, whatever happens later in the runnable, so it does not signal
        // success.
        return true;
    }

    /**
     * Builds an error response and delivers it directly to the view's onBindResponse; the callers
     * above pass -1003 for a missing token and -1 for launch failures.
     */
    public void callBindIfGameToken(KwaiBindView view, int code, String message) {
        GameBindKwaiResponse response = new GameBindKwaiResponse();
        response.setErrorCode(code);
        response.setErrorMsg(message);
        view.onBindResponse(response);
    }
}
