/*
 * Sets the post thread's result code and intent on its activity and finishes it, running on the
 * looper the handler was built on.
 */
package com.zaltevan.alicoid;

import android.os.Handler;
import android.os.Message;

final class FacebookPostHandler extends Handler {
	final FacebookPostThread thread;

	FacebookPostHandler(final FacebookPostThread thread) {
		super();
		this.thread = thread;
	}

	@Override
	public void handleMessage(Message msg) {
		thread.activity.setResult(thread.resultCode, thread.resultIntent);
		thread.activity.finish();
	}
}
