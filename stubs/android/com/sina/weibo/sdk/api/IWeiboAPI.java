/*
 * Stand-in for the Sina Weibo Android SDK (com.sina.weibo.sdk), which cannot be had here: only
 * the members the app calls, answering as a phone without the Weibo app would.
 */
package com.sina.weibo.sdk.api;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboAPI {

    boolean responseListener(Intent intent, IWeiboHandler.Response response);

    boolean isWeiboAppInstalled();

    boolean isWeiboAppSupportAPI();

    boolean registerApp();

    int getWeiboAppSupportAPI();

    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);

    boolean sendRequest(Activity activity, SendMessageToWeiboRequest request);
}
