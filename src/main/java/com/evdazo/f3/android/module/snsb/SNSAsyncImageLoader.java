package com.evdazo.f3.android.module.snsb;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.evdazo.f3.android.util.AsyncImageLoader;

/**
 * 圈子图片异步加载 for list rows, over AsyncImageLoader (its memory and file caches). A row view
 * is recycled while its picture loads, so the view carries the url it waits for in its tag: the
 * callback gets the view only while the tag still names that url, otherwise null.
 */
public class SNSAsyncImageLoader {

	public interface ImageCallback {
		/** @param view null when the view has moved on to another picture; bitmap null on failure */
		void imageLoaded(ImageView view, Bitmap bitmap);
	}

	private final AsyncImageLoader loader = new AsyncImageLoader();

	/**
	 * The context is not kept or used.
	 */
	public SNSAsyncImageLoader(Context context) {
	}

	/**
	 * @return the picture when it is already in memory; otherwise null, and the callback follows
	 *         on the main thread
	 */
	public Bitmap loadData(final ImageView view, final String url, final ImageCallback callback) {
		// With no url nothing is loaded, null is returned and the callback is never called.
		if (url == null || url.length() == 0) {
			return null;
		}
		return loader.loadDrawable(url, true, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Bitmap bitmap) {
				if (callback != null) {
					// The tag is checked when the picture arrives, not when it was asked for. If
					// the row has been recycled to another url in between, the callback gets a
					// null view. The view itself must not be null.
					callback.imageLoaded(url.equals(view.getTag()) ? view : null, bitmap);
				}
			}
		});
	}
}
