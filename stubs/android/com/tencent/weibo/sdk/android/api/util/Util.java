/*
 * Stand-in for the Tencent Weibo Android SDK, which cannot be had here: only the members the app
 * calls, answering as a phone without the Tencent Weibo app and without a token would (the app is
 * not installed, authorisation is not possible, nothing can be posted).
 */
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;

/** Values the SDK keeps for the app (token, expiry...), stored in the app's SharedPreferences. */
public final class Util {

    private static final String PREFERENCES_NAME = "tencent_weibo_sdk";

    private Util() {
    }

    /** The stored value, or "" when there is none. */
    public static String getSharePersistent(Context context, String key) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void saveSharePersistent(Context context, String key, String value) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
