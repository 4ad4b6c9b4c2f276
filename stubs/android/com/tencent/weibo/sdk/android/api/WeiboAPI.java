/*
 * Stand-in for the Tencent Weibo Android SDK, which cannot be had here: only the members the app
 * calls, answering as a phone without the Tencent Weibo app and without a token would (the app is
 * not installed, authorisation is not possible, nothing can be posted).
 */
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

public class WeiboAPI {

    private static final String NOT_AVAILABLE = "腾讯微博服务不可用，发送失败";

    /** The text of the last post (tests read it); tokenExpired: each post is answered as made with an expired token. */
    public static volatile String lastContent;
    public static volatile boolean tokenExpired;

    private final AccountModel account;

    public WeiboAPI(AccountModel account) {
        this.account = account;
    }

    /** Posts a text. Tencent Weibo cannot be reached here, so the callback gets a failure. */
    public void addWeibo(Context context, String content, String format, double longitude, double latitude,
            int syncFlag, int compatibleFlag, HttpCallback callback, Class<?> resultClass, int requestType) {
        lastContent = content;
        fail(callback);
    }

    /** Posts a text with a picture by URL. Tencent Weibo cannot be reached here, so the callback gets a failure. */
    public void addPicUrl(Context context, String content, String format, double longitude, double latitude,
            String picUrl, int syncFlag, int compatibleFlag, HttpCallback callback, Class<?> resultClass,
            int requestType) {
        lastContent = content;
        fail(callback);
    }

    /** The answer arrives later on the main thread, as an answer from the network would. */
    private static void fail(final HttpCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(new ModelResult(false, tokenExpired, NOT_AVAILABLE));
            }
        });
    }
}
