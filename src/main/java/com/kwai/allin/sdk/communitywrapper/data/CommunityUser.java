package com.kwai.allin.sdk.communitywrapper.data;

import android.text.TextUtils;

/**
 * The player as the community knows them: the game user id, and the name and avatar shown there.
 * An empty user (no id) stands for nobody logged in.
 */
public class CommunityUser {
    private String userId = "";
    private String nickName = "";
    private String avatarUrl = "";

    public CommunityUser() {
    }

    public CommunityUser(String userId, String nickName, String avatarUrl) {
        this.userId = userId == null ? "" : userId;
        this.nickName = nickName == null ? "" : nickName;
        this.avatarUrl = avatarUrl == null ? "" : avatarUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(userId);
    }

    @Override
    public String toString() {
        return "CommunityUser{userId='" + userId + "', nickName='" + nickName + "'}";
    }
}
