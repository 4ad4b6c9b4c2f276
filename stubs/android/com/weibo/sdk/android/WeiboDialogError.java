/*
 * Stand-in for the old Sina Weibo Android SDK (com.weibo.sdk.android), which cannot be had here:
 * only the members the app calls, answering as a phone without the Weibo app and without a
 * token would (authorisation is not possible).
 */
package com.weibo.sdk.android;

/** The authorisation page could not be shown. */
public class WeiboDialogError extends Throwable {

    private static final long serialVersionUID = 1L;

    public WeiboDialogError(String message) {
        super(message);
    }
}
