/*
 * Stand-in for the Tencent Weibo Android SDK, which cannot be had here: only the members the app
 * calls, answering as a phone without the Tencent Weibo app and without a token would (the app is
 * not installed, authorisation is not possible, nothing can be posted).
 */
package com.tencent.weibo.sdk.android.model;

public class ModelResult {

    private final boolean success;
    private final boolean expires;
    private final String errorMessage;

    public ModelResult(boolean success, boolean expires, String errorMessage) {
        this.success = success;
        this.expires = expires;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    /** True when the token has expired. */
    public boolean isExpires() {
        return expires;
    }

    public String getError_message() {
        return errorMessage;
    }
}
