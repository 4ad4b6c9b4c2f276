/*
 * Encodes a bitmap to JPEG bytes in memory.
 */
package com.evdazo.f3.android.util.base;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 图片处理。
 */
public class ImageUtils {

	/**
	 * 把图片压缩为 JPEG 数据。
	 *
	 * @param quality 0-100
	 */
	public static byte[] compressImage(Bitmap bitmap, int quality) {
		// Null gives an empty array, not null.
		if (bitmap == null) {
			return new byte[0];
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality is clamped, e.g. 150 becomes 100 and -5 becomes 0.
		bitmap.compress(Bitmap.CompressFormat.JPEG, Math.max(0, Math.min(100, quality)), out);
		return out.toByteArray();
	}
}
