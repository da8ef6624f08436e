/*
 * Runnable that hands its status string to owner.activity.handleLicenseResult when uiHandler runs
 * it.
 */
package com.zaltevan.alicoid;

final class PostStatusTask implements Runnable {
	
	final LicenseCallback owner;
	
		private final String str;

		PostStatusTask(LicenseCallback owner, String str) {
			super();
			this.owner = owner;
			this.str = str;
		}

		@Override
		public void run() {
			owner.activity.handleLicenseResult(str);
		}
}
