/*
 * Handles the three callback methods of l and posts a status string to the activity's uiHandler,
 * where PostStatusTask passes it to handleLicenseResult. a(t) joins response.a() and response.h
 * with "|". b() calls a with null, which rebuilds a response with t.a from the raw value and
 * signature saved in the ServerManagedPolicy preferences. a() posts an empty string.
 */
package com.zaltevan.alicoid;

import android.content.SharedPreferences;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.PreferenceObfuscator;
import com.android.vending.licensing.l;
import com.android.vending.licensing.t;

public final class LicenseCallback implements l{
	final AlicoidActivity activity;

	public LicenseCallback(AlicoidActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void b() {
		this.a((t)null);
	}	
	
	@Override
	public void a(t response) {

		// Nothing is posted once the activity is finishing.
		if (this.activity.isFinishing()) {
			return;
		}

		if (response == null){

			// Get the last reponse from the preferences
			final SharedPreferences prefs = this.activity.getSharedPreferences("com.android.vending.licensing.ServerManagedPolicy", 0);
			final AESObfuscator Obfuscator = new AESObfuscator(AlicoidActivity.licenseSalt, this.activity.getPackageName(), this.activity.deviceId);
			final PreferenceObfuscator Policy = new PreferenceObfuscator(prefs, Obfuscator);
			
			final String lastResponseStr = Policy.getString("lastResponseRaw", "");
			final String lastSignatureStr = Policy.getString("lastResponseSig", "");
			
			// A response is rebuilt only when both the saved raw value and the saved signature are
			// non-empty.
			if (!lastResponseStr.equals("") && !lastSignatureStr.equals("")) {
				response = t.a(lastResponseStr, lastSignatureStr);
			}

		}
		
	    final String log1 = "License: allow" + response.a();
	    final String log2 = "Signature: " + response.h;

	    final String responseInfo = response.a() + "|" + response.h;
	    
	    postStatus(responseInfo);
		
	}

	@Override
	public void a() {
	    
	    if (!this.activity.isFinishing()) {
		    
		    postStatus("");
		    
	    }
	    
	}
	
	
	private void postStatus (final String str)
	{
	    // Posting to uiHandler makes handleLicenseResult run on that handler's thread, not on the
	    // thread that called this callback.
	    activity.uiHandler.post(new PostStatusTask(this, str) );
	    
	}
	
	
}
