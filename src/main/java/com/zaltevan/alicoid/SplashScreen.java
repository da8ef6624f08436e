/*
 * Splash screen that reads a timeout from its intent and starts a DelayedRepeater running
 * SplashTick; a touch or exitSplash clears waiting to end the wait.
 */
package com.zaltevan.alicoid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;

import com.zaltevan.alicoid.resources.Layout;
import com.zaltevan.alicoid.ui.DelayedRepeater;

public class SplashScreen extends Activity {

	boolean waiting = true;
	int elapsedMillis;
	int timeoutMillis;
	private Runnable timeoutTask = new SplashTick(this);
	DelayedRepeater timer = new DelayedRepeater(timeoutTask, 100);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as Android only accepts window features before content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(Layout.splash_screen);
		Intent intent = getIntent();
		// Defaults to 2000 when the intent has no "timeout" extra.
		timeoutMillis = intent.getIntExtra("timeout", 2000);
		timer.start();

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			waiting = false;
		}
		return true;
	}

	/** Ends the wait, so the next SplashTick stops the timer and finishes the screen. */
	final void exitSplash() {
		waiting = false;
	}
}
