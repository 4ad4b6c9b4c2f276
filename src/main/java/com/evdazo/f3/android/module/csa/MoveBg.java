package com.evdazo.f3.android.module.csa;

import android.view.View;
import android.view.animation.TranslateAnimation;

/**
 * 标签下划线的移动动画。
 */
public class MoveBg {

	private static final int DURATION = 200;

	/**
	 * Slides the view from (startX, startY) to (toX, toY), offsets from its laid-out position,
	 * and leaves it at the end position.
	 */
	public static void moveBackBg(View v, int startX, int toX, int startY, int toY) {
		TranslateAnimation anim = new TranslateAnimation(startX, toX, startY, toY);
		anim.setDuration(DURATION);
		// Only the drawing stays at the end; the laid-out position does not move, so offsets in
		// the next call are still from the original place.
		anim.setFillAfter(true);
		v.startAnimation(anim);
	}
}
