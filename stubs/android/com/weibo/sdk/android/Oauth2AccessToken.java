/*
 * Stand-in for the old Sina Weibo Android SDK (com.weibo.sdk.android), which cannot be had here:
 * only the members the app calls, answering as a phone without the Weibo app and without a
 * token would (authorisation is not possible).
 */
package com.weibo.sdk.android;

/** An OAuth 2 access token and the time (ms since the epoch) it expires. */
public class Oauth2AccessToken {

    private String token = "";
    private long expiresTime = 0;

    public Oauth2AccessToken() {
    }

    /** expiresIn: seconds from now, as Weibo sends it; an unreadable value gives an expired token. */
    public Oauth2AccessToken(String token, String expiresIn) {
        this.token = token == null ? "" : token;
        try {
            this.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
        } catch (NumberFormatException e) {
            this.expiresTime = 0;
        }
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token == null ? "" : token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }
}
