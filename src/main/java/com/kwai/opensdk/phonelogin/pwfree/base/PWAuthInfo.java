package com.kwai.opensdk.phonelogin.pwfree.base;

/**
 * A carrier's one-click login token, with the access code some carriers add. The expiry is
 * counted from when it is set.
 */
public class PWAuthInfo {
    private final String token;
    private final String accessCode;
    private long expiredAt = Long.MAX_VALUE;

    public PWAuthInfo(String token) {
        this(token, null);
    }

    public PWAuthInfo(String token, String accessCode) {
        this.token = token;
        this.accessCode = accessCode;
    }

    public String getToken() {
        return token;
    }

    public String getAccessCode() {
        return accessCode;
    }

    /**
     * @param seconds how long the token stays valid from now
     */
    public void setExpiredTime(int seconds) {
        expiredAt = System.currentTimeMillis() + seconds * 1000L;
    }

    public boolean isDataExpired() {
        return System.currentTimeMillis() >= expiredAt;
    }
}
