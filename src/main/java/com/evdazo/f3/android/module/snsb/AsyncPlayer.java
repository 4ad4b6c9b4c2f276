package com.evdazo.f3.android.module.snsb;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * 语音播放：plays one sound at a time; the player prepares asynchronously, so play() returns at
 * once. The callback is told on the main thread when the sound ends or cannot be played, not when
 * it is stopped with stop().
 */
public class AsyncPlayer {

	public interface PlayOverCallback {
		void onPlayOver();
	}

	private final String tag;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MediaPlayer player;

	public AsyncPlayer(String tag) {
		this.tag = tag;
	}

	/**
	 * Stops what is playing and starts uri (a file path, file: or content: uri).
	 *
	 * @param streamType an AudioManager.STREAM_* value
	 */
	public void play(Context context, Uri uri, boolean looping, int streamType,
			final PlayOverCallback callback) {
		stop();
		final MediaPlayer mp = new MediaPlayer();
		player = mp;
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer p) {
				// A player replaced by a later play() or stop() is not started.
				if (player == p) {
					p.start();
				}
			}
		});
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer p) {
				finished(p, callback);
			}
		});
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer p, int what, int extra) {
				Log.w(tag, "cannot play: " + what + "/" + extra);
				finished(p, callback);
				// Returning true marks the error handled, so MediaPlayer does not call
				// onCompletion as well.
				return true;
			}
		});
		try {
			mp.setAudioStreamType(streamType);
			mp.setLooping(looping);
			mp.setDataSource(context, uri);
			mp.prepareAsync();
		} catch (Exception e) {
			Log.w(tag, "cannot play " + uri + ": " + e);
			// player is still mp here, so this failure is reported through the posted callback.
			finished(mp, callback);
		}
	}

	/** 停止播放 (the callback is not called) */
	public void stop() {
		MediaPlayer mp = player;
		// Cleared before release, so finished() for this player sees it is no longer current and
		// posts no callback.
		player = null;
		if (mp != null) {
			try {
				mp.stop();
			} catch (IllegalStateException e) {
				// not started yet
			}
			mp.release();
		}
	}

	/** The callback is posted, so it also comes after the caller's own work when play() fails. */
	private void finished(MediaPlayer mp, final PlayOverCallback callback) {
		// Only the current player reports; any player that finishes is released.
		boolean current = player == mp;
		if (current) {
			player = null;
		}
		mp.release();
		if (current && callback != null) {
			handler.post(new Runnable() {
				public void run() {
					callback.onPlayOver();
				}
			});
		}
	}
}
