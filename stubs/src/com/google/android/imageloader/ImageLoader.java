package com.google.android.imageloader;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for libs-for-android's ImageLoader, under the names the app calls. loadImage/displayImage
 * fetch the URL off the UI thread through the bitmap handler (HttpURLConnection), keep the bitmap in
 * a memory cache of the given size in bytes, put it on the view on the UI thread (unless the view
 * was bound to another URL meanwhile) and tell the callback.
 */
public final class ImageLoader {
	/** Default memory cache size: a quarter of the heap, at most 16 MB. */
	public static final long DEFAULT_CACHE_SIZE = Math.min(Runtime.getRuntime().maxMemory() / 4, 16L * 1024 * 1024);

	private final ContentHandler bitmapHandler;
	private final LruCache<String, Bitmap> bitmaps;
	private final Map<ImageView, String> boundUrls = new WeakHashMap<ImageView, String>();
	/** The views (with their callbacks) waiting for a URL that is being fetched: one fetch per URL. */
	private final Map<String, List<Object[]>> waiting = new HashMap<String, List<Object[]>>();

	/** The prefetch handler is taken as the app hands it over; nothing here prefetches. */
	public ImageLoader(ContentHandler bitmapHandler, ContentHandler prefetchHandler, long cacheSize) {
		this.bitmapHandler = bitmapHandler;
		this.bitmaps = new LruCache<String, Bitmap>((int) cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public void displayImage(ImageView view, String url, Callback callback) {
		loadImage(view, url, callback);
	}

	public void loadImage(ImageView view, final String url, Callback callback) {
		boundUrls.put(view, url);
		Bitmap cached = bitmaps.get(url);
		if (cached != null) {
			show(view, url, cached, callback);
			return;
		}
		view.setImageDrawable(null);
		List<Object[]> views = waiting.get(url);
		if (views != null) {
			views.add(new Object[] { view, callback });
			return;
		}
		views = new ArrayList<Object[]>();
		views.add(new Object[] { view, callback });
		waiting.put(url, views);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					return (Bitmap) bitmapHandler.getContent(new URL(url).openConnection());
				} catch (IOException | RuntimeException e) {
					Log.w("ImageLoader", "cannot load " + url + ": " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				List<Object[]> views = waiting.remove(url);
				if (bitmap == null) {
					return;
				}
				bitmaps.put(url, bitmap);
				for (Object[] waiter : views) {
					ImageView view = (ImageView) waiter[0];
					if (url.equals(boundUrls.get(view))) {
						show(view, url, bitmap, (Callback) waiter[1]);
					}
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void show(ImageView view, String url, Bitmap bitmap, Callback callback) {
		view.setImageBitmap(bitmap);
		if (callback != null) {
			callback.onImageLoaded(url);
		}
	}

	/** Told the URL once its image is on the view. */
	public interface Callback {
		void onImageLoaded(String url);
	}
}
