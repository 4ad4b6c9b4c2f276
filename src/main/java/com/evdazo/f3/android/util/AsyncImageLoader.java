package com.evdazo.f3.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.util.base.FileUtils;
import com.evdazo.f3.android.util.base.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载网络图片。
 * <p>
 * Pictures are kept in memory (shared by all loaders) and, when asked to, as files in
 * {@code Constants.TT_IMG_CACHE_FOLDE} named md5(url). A loader made with a maximum width and
 * height decodes pictures scaled down (by powers of two) to fit them. Callbacks run on the main
 * thread.
 */
public class AsyncImageLoader {

	public interface ImageCallback {
		/** @param bitmap the picture, or null when it could not be loaded */
		void imageLoaded(Bitmap bitmap);
	}

	/**
	 * One cache for all loaders, limited in bytes to an eighth of the heap limit. A 100x100
	 * ARGB_8888 picture counts 400 * 100 = 40,000.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	/**
	 * Three workers shared by every loader; further loads wait in the queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	/**
	 * Posting to the main looper lets callbacks touch views even when the loader is built on
	 * another thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int maxWidth;
	private final int maxHeight;

	public AsyncImageLoader() {
		this(0, 0);
	}

	/** @param maxWidth, maxHeight 0 for no limit */
	public AsyncImageLoader(int maxWidth, int maxHeight) {
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
	}

	/**
	 * 加载图片。A picture already in memory is returned (and also given to the callback at once);
	 * otherwise null is returned and the callback gets the picture, or null, once loaded.
	 *
	 * @param fileCache true keeps a copy on the SD card and reads it from there next time
	 */
	public Bitmap loadDrawable(final String url, final boolean fileCache,
			final ImageCallback callback) {
		// An empty url still answers through deliver, so the callback runs later on the main
		// thread, after this call returns.
		if (StringUtil.isNullOrEmpty(url)) {
			deliver(callback, null);
			return null;
		}
		Bitmap cached = memoryCache.get(key(url));
		if (cached != null) {
			// A memory hit calls back at once on the caller's thread, unlike the posted delivery
			// after a load.
			if (callback != null) {
				callback.imageLoaded(cached);
			}
			return cached;
		}
		// Two calls for the same uncached url both download; pending loads are not merged.
		executor.execute(new Runnable() {
			public void run() {
				deliver(callback, load(url, fileCache));
			}
		});
		return null;
	}

	/**
	 * 加载图片到 view: the view shows loadingRes while the picture loads and defaultRes when there
	 * is no url or the picture cannot be loaded; a loaded picture goes to the callback.
	 */
	public Bitmap loadDrawable(final ImageView view, final int defaultRes, int loadingRes,
			String url, boolean fileCache, final ImageCallback callback) {
		if (StringUtil.isNullOrEmpty(url)) {
			view.setImageResource(defaultRes);
			return null;
		}
		Bitmap cached = memoryCache.get(key(url));
		// The loading picture shows only on a miss; on a hit the inner call delivers the picture
		// straight away.
		if (cached == null) {
			view.setImageResource(loadingRes);
		}
		return loadDrawable(url, fileCache, new ImageCallback() {
			public void imageLoaded(Bitmap bitmap) {
				// A loaded picture is not set on the view here. The caller's callback must do
				// that; with no callback the view keeps loadingRes.
				if (bitmap == null) {
					view.setImageResource(defaultRes);
				} else if (callback != null) {
					callback.imageLoaded(bitmap);
				}
			}
		});
	}

	private String key(String url) {
		// Limits are part of the key, so one url is cached once per limit, e.g. "u@0x0" and
		// "u@80x80".
		return url + "@" + maxWidth + "x" + maxHeight;
	}

	private void deliver(final ImageCallback callback, final Bitmap bitmap) {
		if (callback == null) {
			return;
		}
		handler.post(new Runnable() {
			public void run() {
				callback.imageLoaded(bitmap);
			}
		});
	}

	/** Runs on a worker thread. */
	private Bitmap load(String url, boolean fileCache) {
		try {
			byte[] data = null;
			// The file name depends only on the url, so loaders with different limits share one
			// file and each decode it their own way.
			File file = new File(Constants.TT_IMG_CACHE_FOLDE, StringUtil.toMD5(url));
			// An empty file counts as missing and is downloaded again.
			if (fileCache && file.isFile() && file.length() > 0) {
				data = FileUtils.getBytesFromFile(file);
			}
			if (data == null) {
				data = download(url);
				if (data == null) {
					return null;
				}
				// Stores the raw downloaded bytes, not the decoded picture; a failed write leaves
				// the picture in memory only.
				if (fileCache) {
					try {
						File dir = file.getParentFile();
						if (dir != null && !dir.isDirectory()) {
							dir.mkdirs();
						}
						java.io.FileOutputStream out = new java.io.FileOutputStream(file);
						try {
							out.write(data);
						} finally {
							out.close();
						}
					} catch (Exception e) {
						// no SD card: memory only
					}
				}
			}
			// Data that does not decode gives null and nothing goes into memory. A file copy
			// written above stays on disk.
			Bitmap bitmap = decode(data);
			if (bitmap != null) {
				memoryCache.put(key(url), bitmap);
			}
			return bitmap;
		} catch (Throwable e) {
			LogManager.d("AsyncImageLoader", url + ": " + e);
			return null;
		}
	}

	private Bitmap decode(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		if (options.outWidth > 0 && options.outHeight > 0) {
			// Doubles only while half again would still reach the limit, so the result never falls
			// below it. 1000 px wide with maxWidth 300 gives sample 2 (500 px), since 1000/4 = 250
			// is under 300.
			while ((maxWidth > 0 && options.outWidth / (sample * 2) >= maxWidth)
					|| (maxHeight > 0 && options.outHeight / (sample * 2) >= maxHeight)) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private static byte[] download(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// 20 s to connect and 30 s per read, so a stalled server cannot hold a worker
			// indefinitely.
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(30000);
			// Any status other than 200 gives null instead of an exception.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				FileUtils.copy(in, out);
				return out.toByteArray();
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
