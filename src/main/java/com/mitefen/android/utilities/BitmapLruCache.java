package com.mitefen.android.utilities;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * The app's one in-memory cache of decoded pictures for Volley's ImageLoader: least recently used
 * bitmaps go first once their bytes pass an eighth of the app's memory class.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	private static BitmapLruCache instance;

	public static synchronized BitmapLruCache getBitmapLruCache(Context context) {
		if (instance == null) {
			instance = new BitmapLruCache(getCacheSize(context));
		}
		return instance;
	}

	private static int getCacheSize(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		int memoryClassMb = am != null && am.getMemoryClass() > 0 ? am.getMemoryClass() : 16;
		return memoryClassMb * 1024 * 1024 / 8;
	}

	public BitmapLruCache(int maxSizeBytes) {
		super(maxSizeBytes);
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		return value.getByteCount();
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
