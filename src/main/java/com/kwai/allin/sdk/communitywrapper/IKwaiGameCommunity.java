package com.kwai.allin.sdk.communitywrapper;

import android.app.Activity;
import android.net.Uri;

import com.kwai.allin.sdk.communitywrapper.data.CommunityLanguage;
import com.kwai.allin.sdk.communitywrapper.data.CommunityUser;

/**
 * A game community the player can open from the game. KwaiGameCommunity picks the provider named
 * by the configured community URI and calls prepare with that URI before every other call.
 */
public interface IKwaiGameCommunity {
    /**
     * Takes the provider's settings (host, path, query) from the configured URI.
     */
    void prepare(Uri uri);

    /**
     * Whether this provider can open its community in this app.
     */
    boolean isAvailable();

    /**
     * Tells the community who the player is. false for a user without an id.
     */
    boolean login(CommunityUser user);

    void logout();

    /**
     * The player given to login, or an empty user (no id) before that.
     */
    CommunityUser getCurrentUser();

    /**
     * Opens the community for the logged-in player, in the language given (null: Chinese). false
     * when no player is logged in, the activity is null or the provider is not available.
     */
    boolean show(Activity activity, CommunityLanguage language);
}
