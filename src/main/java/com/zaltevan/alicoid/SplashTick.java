package com.zaltevan.alicoid;

final class SplashTick implements Runnable {
	final SplashScreen screen;

	SplashTick(SplashScreen screen) {
		super();
		this.screen = screen;
	}

	/**
	 * Adds 100 to elapsedMillis on each tick and exits the splash at timeoutMillis. Once waiting is
	 * false, the timer stops and the screen finishes.
	 */
	public void run() {
		this.screen.elapsedMillis = this.screen.elapsedMillis + 100;

		if (this.screen.elapsedMillis >= this.screen.timeoutMillis) {
			this.screen.exitSplash();
		}

		if (!this.screen.waiting) {
			this.screen.timer.stop();
			this.screen.finish();
		}
	}
}
