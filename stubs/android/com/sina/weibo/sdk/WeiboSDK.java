/*
 * Stand-in for the Sina Weibo Android SDK (com.sina.weibo.sdk), which cannot be had here: only
 * the members the app calls, answering as a phone without the Weibo app would.
 */
package com.sina.weibo.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.IWeiboAPI;
import com.sina.weibo.sdk.api.IWeiboHandler;
import com.sina.weibo.sdk.api.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.SendMultiMessageToWeiboRequest;

public final class WeiboSDK {

    private WeiboSDK() {
    }

    /** The API of the Weibo app; on this phone there is none, so it sends and registers nothing. */
    public static IWeiboAPI createWeiboAPI(Context context, String appKey) {
        return new NoWeiboAppAPI();
    }

    private static final class NoWeiboAppAPI implements IWeiboAPI {

        @Override
        public boolean responseListener(Intent intent, IWeiboHandler.Response response) {
            // No Weibo app ever answers, so no intent carries a response.
            return false;
        }

        @Override
        public boolean isWeiboAppInstalled() {
            return false;
        }

        @Override
        public boolean isWeiboAppSupportAPI() {
            return false;
        }

        @Override
        public boolean registerApp() {
            return false;
        }

        @Override
        public int getWeiboAppSupportAPI() {
            return -1;
        }

        @Override
        public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
            return false;
        }

        @Override
        public boolean sendRequest(Activity activity, SendMessageToWeiboRequest request) {
            return false;
        }
    }
}
