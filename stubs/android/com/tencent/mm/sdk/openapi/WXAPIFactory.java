/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), a sign-in and share service that
 * cannot be had here: only the members the app calls, answering as a phone without WeChat
 * installed would (nothing is registered or sent).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    /**
     * This stub ignores appId and checkSignature, which the SDK's API uses.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new NoWeChatAPI();
    }

    private static final class NoWeChatAPI implements IWXAPI {

        @Override
        public boolean registerApp(String appId) {
            return false;
        }

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public boolean sendReq(SendMessageToWX.Req req) {
            return false;
        }
    }
}
