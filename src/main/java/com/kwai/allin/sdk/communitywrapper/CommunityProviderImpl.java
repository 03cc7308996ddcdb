package com.kwai.allin.sdk.communitywrapper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.kwai.allin.sdk.communitywrapper.data.CommunityLanguage;
import com.kwai.allin.sdk.communitywrapper.data.CommunityUser;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.web.AllInWebViewActivity;

/**
 * The community providers, which CommunityProvider loads by this class's name: loading it fills
 * CommunityProvider.H5 and CommunityProvider.KTPLAY.
 */
public class CommunityProviderImpl extends CommunityProvider {
    private static final String TAG = "CommunityProviderImpl";

    static {
        H5 = new H5Community();
        KTPLAY = new KTPlayCommunity();
    }

    private CommunityProviderImpl() {
    }

    /**
     * Keeps the logged-in player; shared by the providers.
     */
    abstract static class BaseCommunity implements IKwaiGameCommunity {
        protected Uri mUri;
        private CommunityUser mUser = new CommunityUser();

        @Override
        public void prepare(Uri uri) {
            mUri = uri;
        }

        @Override
        public boolean login(CommunityUser user) {
            if (user == null || !user.isLogin()) {
                Flog.d(TAG, "community login without a user id");
                return false;
            }
            mUser = user;
            return true;
        }

        @Override
        public void logout() {
            mUser = new CommunityUser();
        }

        @Override
        public CommunityUser getCurrentUser() {
            return mUser;
        }
    }

    /**
     * The web community: the configured http(s) URI is the community page, opened in the SDK's web
     * page with the player and the language in its query (user_id, nick_name, avatar, lang).
     */
    static class H5Community extends BaseCommunity {
        @Override
        public boolean isAvailable() {
            return mUri != null && mUri.getHost() != null;
        }

        @Override
        public boolean show(Activity activity, CommunityLanguage language) {
            CommunityUser user = getCurrentUser();
            if (activity == null || !isAvailable() || !user.isLogin()) {
                Flog.d(TAG, "community can't show: activity " + activity + " uri " + mUri + " " + user);
                return false;
            }
            CommunityLanguage lang = language == null ? CommunityLanguage.CHINESE : language;
            String url = mUri.buildUpon()
                    .appendQueryParameter("user_id", user.getUserId())
                    .appendQueryParameter("nick_name", user.getNickName())
                    .appendQueryParameter("avatar", user.getAvatarUrl())
                    .appendQueryParameter("lang", lang.preferredLanguage())
                    .build().toString();
            Intent intent = new Intent(activity, AllInWebViewActivity.class);
            intent.putExtra("webview_url", url);
            activity.startActivity(intent);
            return true;
        }
    }

    /**
     * The KTPlay community needs the KTPlay SDK, which this app does not ship: it is never
     * available and opens nothing.
     */
    static class KTPlayCommunity extends BaseCommunity {
        @Override
        public boolean isAvailable() {
            return false;
        }

        @Override
        public boolean show(Activity activity, CommunityLanguage language) {
            Flog.d(TAG, "KTPlay SDK is not in this app");
            return false;
        }
    }
}
