/*
 * Logs the current game account off: the game id, token and app id are read on the calling thread,
 * then GameTokenManager.logoff runs on an AsyncTask thread.
 */
package com.kwai.opensdk.kwaigame.client.login;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.internal.CoreRequest;
import com.kwai.opensdk.manager.GameTokenManager;

public class GameLogoffRequest extends CoreRequest {

    @Override
    public String getCommand() {
        return "game.kwai.logoff";
    }

    @Override
    public boolean needValidateApp() {
        return false;
    }

    @Override
    public void onValidateAppError() {
    }

    @Override
    public boolean execute(Activity activity) {
        final String gameId = KwaiAPIFactory.getGameToken().getGameId();
        final String token = KwaiAPIFactory.getGameToken().getGameToken();
        final String appId = KwaiAPIFactory.getAppId();
        final Context context = KwaiAPIFactory.getContext();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                GameTokenManager.logoff(context, appId, gameId, token);
            }
        });
        // Returns false even though the logoff was scheduled; no result of the call is reported
        // back.
        return false;
    }
}
