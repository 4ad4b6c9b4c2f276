/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), a sign-in and share service that
 * cannot be had here: only the members the app calls, answering as a phone without WeChat
 * installed would (nothing is registered or sent).
 */
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    /** A share request: scene 0 = a chat with a friend, 1 = the moments timeline. */
    public static class Req {

        public String transaction;

        public WXMediaMessage message;

        public int scene;
    }
}
