/*
 * Converts density-independent pixels to device pixels using the display density of the given
 * context.
 */
package com.evdazo.f3.android.util;

import android.content.Context;

/**
 * 尺寸换算。
 */
public class DensityUtil {

	/** dp 转像素 (四舍五入) */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel for positive values. For
		// example, 10 dp at density 1.5 gives 15, and 1 dp at density 1.5 gives 2.
		return (int) (dpValue * scale + 0.5f);
	}
}
