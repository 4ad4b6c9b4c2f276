/*
 * Stand-in for the Tencent Weibo Android SDK, which cannot be had here: only the members the app
 * calls, answering as a phone without the Tencent Weibo app and without a token would (the app is
 * not installed, authorisation is not possible, nothing can be posted).
 */
package com.tencent.weibo.sdk.android.component.sso;

public interface OnAuthListener {

    void onWeiBoNotInstalled();

    void onWeiboVersionMisMatch();

    void onAuthFail(int result, String error);

    void onAuthPassed(String name, WeiboToken token);
}
