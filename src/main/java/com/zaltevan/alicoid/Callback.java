package com.zaltevan.alicoid;

/**
 * Simple callback without arguments.
 */
public interface Callback {
	/**
	 * Takes no arguments, so implementations hold any state they need.
	 */
	public void onCallback();
}
