package com.evdazo.f3.android.module.snsb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evdazo.f3.android.util.ImageUtils;

import java.io.ByteArrayOutputStream;

/**
 * 圈子发图前的图片处理.
 */
public class SNSImageUtils {

	/** A picture to upload is brought under this many bytes of JPEG by comp. */
	private static final int MAX_UPLOAD_BYTES = 100 * 1024;

	/**
	 * 缩小图片：scales the bitmap down, keeping its proportions, until it is at most maxWidth wide
	 * and maxHeight high (0 = no limit on that side); a bitmap that already fits is returned as is.
	 */
	public static Bitmap fixImage(Bitmap bitmap, int maxWidth, int maxHeight) {
		if (bitmap == null) {
			return null;
		}
		// E.g. 1600x1200 with limits 800x800: width gives 0.5 and height 0.667; the smaller factor
		// wins, giving 800x600.
		float scale = 1f;
		if (maxWidth > 0 && bitmap.getWidth() > maxWidth) {
			scale = Math.min(scale, (float) maxWidth / bitmap.getWidth());
		}
		if (maxHeight > 0 && bitmap.getHeight() > maxHeight) {
			scale = Math.min(scale, (float) maxHeight / bitmap.getHeight());
		}
		if (scale >= 1f) {
			return bitmap;
		}
		// Math.max keeps a very thin picture at least 1 pixel on each side, which
		// createScaledBitmap needs.
		int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** 解码参数：the same as ImageUtils.getOptions (a sample size that fits the limits). */
	public static BitmapFactory.Options getOptions(String path, int maxWidth, int maxHeight,
			boolean justDecodeBounds) {
		return ImageUtils.getOptions(path, maxWidth, maxHeight, justDecodeBounds);
	}

	/**
	 * 质量压缩：lowers the JPEG quality from 90 in steps of 10 (not below 10) until the picture
	 * takes at most 100 KB, and returns it decoded from that JPEG.
	 */
	public static Bitmap comp(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// At most nine tries (90, 80, … 10). At quality 10 the result is kept even if it is still
		// over 100 KB.
		while (out.size() > MAX_UPLOAD_BYTES && quality > 10) {
			quality -= 10;
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		byte[] data = out.toByteArray();
		Bitmap result = BitmapFactory.decodeByteArray(data, 0, data.length);
		// If the JPEG cannot be decoded, the original bitmap comes back without compression.
		return result == null ? bitmap : result;
	}
}
