package com.evdazo.f3.android.util;

import android.graphics.BitmapFactory;

/**
 * 图片解码参数。
 */
public class ImageUtils {

	/**
	 * 按最大宽高计算解码参数。
	 *
	 * @param maxWidth  0 for no limit
	 * @param maxHeight 0 for no limit
	 * @param justDecodeBounds the value of inJustDecodeBounds in the returned options
	 * @return options whose inSampleSize (a power of two) makes the decoded picture fit
	 */
	public static BitmapFactory.Options getOptions(String path, int maxWidth, int maxHeight,
			boolean justDecodeBounds) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Only the size is read. An unreadable path leaves outWidth not positive, so sample stays
		// 1.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		if (options.outWidth > 0 && options.outHeight > 0) {
			// Unlike AsyncImageLoader.decode, this stops once each side fits: 1000 px with
			// maxWidth 300 gives sample 4 (250 px).
			while ((maxWidth > 0 && options.outWidth / sample > maxWidth)
					|| (maxHeight > 0 && options.outHeight / sample > maxHeight)) {
				sample *= 2;
			}
		}
		options.inSampleSize = sample;
		// A caller passing false can decode with these options directly.
		options.inJustDecodeBounds = justDecodeBounds;
		return options;
	}

	/**
	 * 计算缩放比例 (for options.outWidth x outHeight read with inJustDecodeBounds).
	 *
	 * @param minSideLength  the shorter side should stay at least this long; -1 for no limit
	 * @param maxNumOfPixels the picture should have at most this many pixels; -1 for no limit.
	 *            When both are given, the pixel limit wins.
	 * @return a power of two up to 8, above that a multiple of 8
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength,
			int maxNumOfPixels) {
		int initial = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
		if (initial <= 8) {
			int size = 1;
			while (size < initial) {
				size <<= 1;
			}
			return size;
		}
		// Above 8, rounds up to a multiple of 8: 9 becomes 16 and 17 becomes 24.
		return (initial + 7) / 8 * 8;
	}

	private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength,
			int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		if (w <= 0 || h <= 0) {
			return 1;
		}
		if (maxNumOfPixels > 0) {
			// A 2000x1500 picture with a limit of 1,000,000 gives ceil(sqrt(3)) = 2.
			return Math.max(1, (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels)));
		}
		if (minSideLength > 0) {
			// Floors, so the shorter side stays at least minSideLength: 1500 / 400 gives 3.
			return Math.max(1, (int) Math.floor(Math.min(w, h) / minSideLength));
		}
		return 1;
	}
}
