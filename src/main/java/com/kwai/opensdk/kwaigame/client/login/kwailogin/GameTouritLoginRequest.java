/*
 * Requests an anonymous login response on a background thread and hands it to a FrameView. The
 * Activity overload of execute does nothing and returns false, so callers need the FrameView
 * overload, which returns true once the task is queued.
 */
package com.kwai.opensdk.kwaigame.client.login.kwailogin;

import android.app.Activity;
import android.os.AsyncTask;

import com.kwai.common.internal.view.FrameView;
import com.kwai.common.login.GameLoginResponse;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.internal.CoreRequest;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.manager.GameTokenManager;

public class GameTouritLoginRequest extends CoreRequest {

    private KwaiLoginType loginType;

    public GameTouritLoginRequest(KwaiLoginType loginType) {
        this.loginType = loginType;
    }

    @Override
    public String getCommand() {
        return "game.internal.tourit.login";
    }

    @Override
    public void onValidateAppError() {

    }

    @Override
    public boolean needValidateApp() {
        return false;
    }

    @Override
    public boolean execute(Activity activity) {
        return false;
    }

    public boolean execute(final FrameView activity) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                GameLoginResponse response = GameTokenManager.createAnonymous(KwaiAPIFactory.getContext(),
                        KwaiAPIFactory.getAppId(), KwaiLoginType.STAND_ALONE.equals(loginType));
                // Runs on the AsyncTask thread rather than the UI thread; a null frame discards
                // the response.
                if(activity!=null) {
                    activity.onLoginResponse(response);
                }
            }
        });
        return true;
    }
}
