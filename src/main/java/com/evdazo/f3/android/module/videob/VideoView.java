/*
 * Extends the platform video view to record the video's pixel size once playback is prepared. At
 * construction, init installs an internal prepared listener on the parent class. The overridden
 * setOnPreparedListener only stores the page's listener, and the internal one calls it after
 * updating the size. When the size has changed, the size callback fires before the page's prepared
 * listener, and it fires only when width or height differs from the last stored values.
 */
package com.evdazo.f3.android.module.videob;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * 播放器页面的视频控件：android.widget.VideoView 加上播放页需要的几样东西 —— 视频尺寸（准备好后
 * 才知道）、尺寸得知时的回调、按给定宽高缩放、把毫秒转成 MM:SS / HH:MM:SS。
 */
public class VideoView extends android.widget.VideoView {

	/** 视频尺寸得知（或改变）时回调 */
	public interface MySizeChangeLinstener {
		public void doMyThings();
	}

	private int mVideoWidth;
	private int mVideoHeight;
	private MySizeChangeLinstener mMySizeChangeLinstener;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;

	public VideoView(Context context) {
		super(context);
		// Every constructor calls init, so the wrapping listener is in place however the view is
		// created or inflated.
		init();
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	// The page's prepared listener is wrapped, so the video size is read before the page sees the
	// prepared player.
	private void init() {
		// Calling super bypasses the override below. The overridden version would only store the
		// listener in a field, and nothing would reach the player.
		super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				int width = mp.getVideoWidth();
				int height = mp.getVideoHeight();
				// Comparing with the stored size means a second video with the same dimensions
				// does not trigger the size callback again. The first nonzero video always differs
				// from the initial 0 by 0.
				if (width != mVideoWidth || height != mVideoHeight) {
					mVideoWidth = width;
					mVideoHeight = height;
					if (mMySizeChangeLinstener != null) {
						mMySizeChangeLinstener.doMyThings();
					}
				}
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(mp);
				}
			}
		});
	}

	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		// This only stores the listener; registration stays with the wrapper from init. A later
		// call replaces the page's listener without stopping size tracking.
		mOnPreparedListener = l;
	}

	public void setMySizeChangeLinstener(MySizeChangeLinstener l) {
		mMySizeChangeLinstener = l;
	}

	/** 视频宽度，未准备好时为 0 */
	public int getVideoWidth() {
		return mVideoWidth;
	}

	/** 视频高度，未准备好时为 0 */
	public int getVideoHeight() {
		return mVideoHeight;
	}

	/** 把控件设为给定的宽高（像素） */
	public void setVideoScale(int width, int height) {
		// getLayoutParams returns null until the view has layout params (for example, after
		// inflation into a parent), so call this only after that point.
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = width;
		lp.height = height;
		setLayoutParams(lp);
	}

	/** 毫秒转成 MM:SS，一小时以上为 HH:MM:SS；未知时长（-1）显示 00:00 */
	public String getTime(int ms) {
		// Negative input becomes zero, and integer division drops leftover milliseconds. For
		// example, 3725999 ms gives 3725 s, so h=1, m=2 and s=5, shown as 01:02:05.
		int seconds = ms < 0 ? 0 : ms / 1000;
		int h = seconds / 3600;
		int m = (seconds / 60) % 60;
		int s = seconds % 60;
		if (h > 0) {
			return String.format("%02d:%02d:%02d", h, m, s);
		}
		// Below one hour the minutes stay under 60. For example, 59999 ms gives 59 s and shows as
		// 00:59.
		return String.format("%02d:%02d", m, s);
	}
}
