/*
 * Stores a Weibo OAuth token and its expiry in a private SharedPreferences file, and rebuilds a
 * token object from them. readAccessToken never returns null: when nothing is stored, the token
 * string is empty and the expiry is 0.
 */
package com.evdazo.f3.android.util.share.sinaweibo;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * 保存和读取新浪微博的access_token（SharedPreferences）。
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "sina_weibo_preferences";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_EXPIRES_TIME = "expiresTime";

	/**
	 * 保存access_token和过期时间
	 */
	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// The token must not be null. commit writes synchronously, so a read that follows sees the
		// new values.
		pref.edit().putString(KEY_TOKEN, token.getToken())
				.putLong(KEY_EXPIRES_TIME, token.getExpiresTime()).commit();
	}

	/**
	 * 读取保存的access_token；没有保存时token为空
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		token.setToken(pref.getString(KEY_TOKEN, ""));
		token.setExpiresTime(pref.getLong(KEY_EXPIRES_TIME, 0));
		return token;
	}
}
