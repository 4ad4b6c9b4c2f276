/*
 * Stand-in for the Tencent Weibo Android SDK, which cannot be had here: only the members the app
 * calls, answering as a phone without the Tencent Weibo app and without a token would (the app is
 * not installed, authorisation is not possible, nothing can be posted).
 */
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;

/** Sign-in through the Tencent Weibo app (single sign-on). */
public final class AuthHelper {

    private static OnAuthListener listener;

    private AuthHelper() {
    }

    public static void register(Context context, long appKey, String appSecret, OnAuthListener authListener) {
        listener = authListener;
    }

    /** The Tencent Weibo app is not installed on this phone: the registered listener hears so. */
    public static void auth(Context context, String extra) {
        if (listener != null) {
            listener.onWeiBoNotInstalled();
        }
    }

    public static void unregister(Context context) {
        listener = null;
    }
}
