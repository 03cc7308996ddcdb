package com.kwai.common.login;

/**
 * The name and password of a tourist account, shown to the player so the account can be kept.
 */
public class KwaiTouristsUserInfo {

    private String user;
    private String password;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
