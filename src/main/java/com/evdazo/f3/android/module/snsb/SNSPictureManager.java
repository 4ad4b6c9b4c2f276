package com.evdazo.f3.android.module.snsb;

import android.text.TextUtils;

import com.evdazo.f3.android.corea.manager.Constants;

/**
 * 圈子图片地址：the server answers an upload (UploadFile, UploadVideo) with a FileKey and lists
 * pictures by that key; the picture itself is fetched from DownloadFile.
 */
public class SNSPictureManager {

	/**
	 * @param original true for the picture as uploaded, false for its thumbnail (avatars)
	 * @return "" for an empty key; a key that already is an address is returned as it is
	 */
	public static String getImgURLFromKey(String key, boolean original) {
		// The text "null" counts as empty, because optString turns a JSON null into "null".
		if (TextUtils.isEmpty(key) || "null".equals(key)) {
			return "";
		}
		if (key.startsWith("http://") || key.startsWith("https://")) {
			return key;
		}
		// E.g. key "abc" with original false gives the domain +
		// "DownloadFile?FileKey=abc&Thumb=1".
		return Constants.SNSB_SERVER_DOMAIN + "DownloadFile?FileKey=" + key
				+ (original ? "" : "&Thumb=1");
	}
}
