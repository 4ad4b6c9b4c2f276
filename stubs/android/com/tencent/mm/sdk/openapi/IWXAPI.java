/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), a sign-in and share service that
 * cannot be had here: only the members the app calls, answering as a phone without WeChat
 * installed would (nothing is registered or sent).
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** Hands the request to WeChat; false when it could not be handed over. */
    boolean sendReq(SendMessageToWX.Req req);
}
