package com.google.android.b;

/**
 * Stand-in for libs-for-android's image loader callback (ImageLoader.Callback), under the name the
 * app calls: told the URL once its image is on the view.
 */
public interface f {
	void a(String url);
}
