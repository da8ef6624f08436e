/*
 * Supplies context and optional token to a query, then receives its reply.
 */
package com.zaltevan.alicoid;

import android.content.Context;

public interface QueryListener {
	void onResult(String result);
	Context getContext();
	String getToken();
	boolean hasToken();
}
