/*
 * Stand-in for the old Sina Weibo Android SDK (com.weibo.sdk.android), which cannot be had here:
 * only the members the app calls, answering as a phone without the Weibo app and without a
 * token would (authorisation is not possible).
 */
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {

    /** Authorised: the bundle holds "access_token" and "expires_in" (seconds). */
    void onComplete(Bundle values);

    void onCancel();

    void onError(WeiboDialogError error);

    void onWeiboException(WeiboException exception);
}
