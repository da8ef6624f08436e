/*
 * Holds process-wide singletons. The constructor installs a file response cache and builds a
 * shared image loader, and onCreate starts crash reporting and publishes the application context.
 * Static getters return both the context and the loader.
 */
package com.zaltevan.alicoid;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.google.android.imageloader.BitmapContentHandler;
import com.google.android.imageloader.ImageLoader;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "", formUri = "https://reports.example/crash.php")
public class AlicoidApplication extends Application {
	private static Context appContext;
	private static ImageLoader service;
	public static final String TAG = AlicoidApplication.class.getSimpleName();
	public static final boolean isEmulator = "goldfish".equals(Build.HARDWARE);
	public static boolean debugMode = false;
	public static final int sdkVersion = android.os.Build.VERSION.SDK_INT;
	public AlicoidApplication() {
		super();
		// debugMode is true only when the hardware name is "goldfish".
		debugMode = isEmulator;
		// The cache is installed before the loader is built, because the loader's handlers come
		// from FileResponseCache.
		FileResponseCache.install(this);
		service = new ImageLoader(FileResponseCache.toContentHandler(new BitmapContentHandler()), FileResponseCache
						.toContentHandler(FileResponseCache.getDefault()), ImageLoader.DEFAULT_CACHE_SIZE);
		
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ACRA.init(this);
		// getContext returns null until this line has run.
		AlicoidApplication.appContext = this;
	}

	public static Context getContext() {
		return appContext;
	}

	public static ImageLoader getService() {
		return service;
	}
}
