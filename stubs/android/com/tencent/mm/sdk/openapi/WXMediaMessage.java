/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), a sign-in and share service that
 * cannot be had here: only the members the app calls, answering as a phone without WeChat
 * installed would (nothing is registered or sent).
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

    public WXWebpageObject mediaObject;

    public String title;

    public String description;

    /** The thumbnail as compressed image bytes. */
    public byte[] thumbData;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
