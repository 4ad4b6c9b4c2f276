package com.evdazo.f3.android.module.snsb;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.NetworkUtils;
import com.evdazo.f3.android.util.base.StringUtil;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 语音文件下载：a voice clip of the feed is played from Constants.YY_FILE + md5(its url).
 * checkFile fetches the file there when it is not yet on the card.
 */
public class AsyncFileLoader {

	public interface LoadedCallback {
		/** @param view the view given to checkFile */
		void loadSuccess(View view);

		void loadFailure();
	}

	/**
	 * One pool of two threads shared by all loaders; further downloads wait in its queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(2);

	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Calls loadSuccess at once when the file is there; otherwise downloads it and reports on the
	 * main thread.
	 */
	public void checkFile(final View view, final String url, final LoadedCallback callback) {
		final String path = Constants.YY_FILE + StringUtil.toMD5(url);
		File file = new File(path);
		// An empty file counts as missing and is fetched again.
		if (file.isFile() && file.length() > 0) {
			// Here the callback runs at once on the caller's thread, before checkFile returns.
			callback.loadSuccess(view);
			return;
		}
		executor.execute(new Runnable() {
			public void run() {
				final boolean saved = NetworkUtils.getRemoteFile(url, path);
				handler.post(new Runnable() {
					public void run() {
						if (saved) {
							callback.loadSuccess(view);
						} else {
							callback.loadFailure();
						}
					}
				});
			}
		});
	}
}
