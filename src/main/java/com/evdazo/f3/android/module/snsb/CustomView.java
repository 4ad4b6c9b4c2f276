/*
 * An ImageView whose background is swapped for a frame animation and driven by hand.
 * startAnimation installs the voice-play animation when none is in place, then starts it.
 * stopAnimation halts it and rewinds it to frame 0.
 */
package com.evdazo.f3.android.module.snsb;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evdazo.f3.ec602935.android.R;

/**
 * 语音播放图标：its background is the frame animation anim_voice_play, which runs while the clip
 * plays.
 */
public class CustomView extends ImageView {

	public CustomView(Context context) {
		super(context);
	}

	public CustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAnimation(Context context) {
		Drawable background = getBackground();
		// Any other background, or none, is replaced. Once installed, the animation is reused on
		// later calls, so repeated starts don't reload the resource.
		if (!(background instanceof AnimationDrawable)) {
			background = context.getResources().getDrawable(R.anim.anim_voice_play);
			setBackgroundDrawable(background);
		}
		// Checked again so that the loaded resource is only cast and started when it really is an
		// AnimationDrawable.
		if (background instanceof AnimationDrawable) {
			((AnimationDrawable) background).start();
		}
	}

	/** Stops the animation on its first frame. */
	public void stopAnimation() {
		Drawable background = getBackground();
		if (background instanceof AnimationDrawable) {
			((AnimationDrawable) background).stop();
			((AnimationDrawable) background).selectDrawable(0);
		}
	}
}
