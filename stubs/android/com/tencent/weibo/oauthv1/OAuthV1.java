/*
 * Stand-in for the Tencent Weibo Android SDK, which cannot be had here: only the members the app
 * calls, answering as a phone without the Tencent Weibo app and without a token would (the app is
 * not installed, authorisation is not possible, nothing can be posted).
 */
package com.tencent.weibo.oauthv1;

/** OAuth 1 credentials (the app only declares a field of this type). */
public class OAuthV1 {
}
