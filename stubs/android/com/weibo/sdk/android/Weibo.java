/*
 * Stand-in for the old Sina Weibo Android SDK (com.weibo.sdk.android), which cannot be had here:
 * only the members the app calls, answering as a phone without the Weibo app and without a
 * token would (authorisation is not possible).
 */
package com.weibo.sdk.android;

import android.content.Context;

public class Weibo {

    private static final Weibo INSTANCE = new Weibo();

    private Weibo() {
    }

    /**
     * Arguments are ignored here; the SDK stores them.
     */
    public static Weibo getInstance(String appKey, String redirectUrl, String scope) {
        return INSTANCE;
    }

    /**
     * Authorisation needs Weibo's sign-in page, which cannot be reached here: the listener gets
     * onError and no token.
     */
    public void anthorize(Context context, WeiboAuthListener listener) {
        listener.onError(new WeiboDialogError("Weibo authorisation is not available"));
    }
}
