/*
 * Stand-in for the Sina Weibo Android SDK (com.sina.weibo.sdk), which cannot be had here: only
 * the members the app calls, answering as a phone without the Weibo app would.
 */
package com.sina.weibo.sdk.api;

public interface IWeiboHandler {

    /** Receiver of the Weibo app's answer to a share request (the app passes none). */
    interface Response {
    }
}
