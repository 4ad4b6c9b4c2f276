/*
 * Stand-in for the Baidu Cloud Push SDK (com.baidu.android.pushservice), which cannot be had
 * here: only the members the app calls. There is no Baidu push service to bind to, so nothing is
 * registered remotely and no channel is ever made up.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.List;

public final class PushManager {

    /** Sent back after startWork with extras "method", "error_msg" (int) and "content" (byte[]). */
    private static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    private static final String METHOD_BIND = "method_bind";
    /** Bind error: the push service cannot be reached (network problem). */
    private static final int ERROR_NETWORK = 10001;

    private PushManager() {
    }

    /**
     * Starts push with an API key. Binding needs Baidu's push server, which cannot be reached
     * here, so the app gets the bind result it waits for as a failure: no channel id, no user id.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        Intent intent = new Intent(ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra("method", METHOD_BIND);
        intent.putExtra("error_msg", ERROR_NETWORK);
        intent.putExtra("content", "{\"error_msg\":\"push service not reachable\"}".getBytes());
        context.sendBroadcast(intent);
    }

    /** Tags live on Baidu's push server; without it none are set. */
    public static void setTags(Context context, List<String> tags) {
    }
}
