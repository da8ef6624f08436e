package org.evvotor.util;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.evvotor.RecognitionRequest;
import org.evvotor.RecognitionResult;

/*
 * Performs the action for a recognized command. The following command types
 * are known:
 * UNKNOWN
 * COMMAND_SEND_SMS
 * COMMAND_PHONE_CALL
 * COMMAND_LAUNCH_URL
 * After each result a notification request is sent.
 */
final class CommandHandler extends RecognitionRequest {
	
	private final Context context;
	
	/*
	 * Identify how the command should be handled
	 */
	private final CommandMessage message;
	
	/*
	 * Name to target mapping if it exists
	 */
	private final Map parameters;
	
	/*
	 * Milliseconds to wait until the request times out
	 */
	private final int timeoutMillis;
	
	/*
	 * Override parent class
	 */
	@Override
	public final void onStart() { }

	/*
	 * Override parent class to handle result
	 */
	@Override
	public final void onResult(RecognitionResult result) {
		
		// Acts only on non-blank text with positive confidence. With an even part count, the text
		// must be a parameters key. The text must also differ, ignoring case, from the last part,
		// so message needs at least one part.
		if (result != null && 
			result.text != null && 
			result.text.trim().length() > 0 && 
			result.confidence > 0.0f && 
			(this.message.getPartCount() % 2 != 0 || (this.parameters != null && this.parameters.containsKey(result.text.toLowerCase()))) &&
			!this.message.getPart(this.message.getPartCount() - 1).toLowerCase().equals(result.text.toLowerCase())
			) {
			
			// Keys are looked up with lower-cased text, so parameters must use lower-case keys.
			if (this.parameters != null && this.parameters.containsKey(result.text.toLowerCase())) {

				switch (this.message.type) {
				case COMMAND_SEND_SMS:
					EnvironmentUtil.sendSms(this.parameters.get(result.text.toLowerCase()).toString(), new String(this.message.payload));
					break;
				case COMMAND_PHONE_CALL:
					EnvironmentUtil.placeCall(this.context, this.parameters.get(result.text.toLowerCase()).toString());
					break;
				case COMMAND_LAUNCH_URL:
					EnvironmentUtil.launchUrl(this.context, this.parameters.get(result.text.toLowerCase()).toString());
					break;
				default:
					break;
				}
				
			}
			
		}
		
		// The notification with label "u" and "s" = "0" is sent after every result, including null
		// or rejected ones. Failures are only logged.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("u", this.message.label));
		params.add(new BasicNameValuePair("s", "0"));
		
		try {
			EnvironmentUtil.createConnection("https://api.voiceapi.example/a/n", params, this.timeoutMillis);
		} catch (Exception e) {
			Log.e("Utilities.createConnection", String.valueOf(e.getMessage()));
		}
	}

	/*
	 * Override parent class
	 */
	@Override
	public final void onFinish() { }
	
	/*
	 * Override parent class
	 */
	@Override
	public final void onError(Exception e) { }
	
	/*
	 * Handle the incoming command message
	 */
	CommandHandler(CommandMessage message, Map parameters, Context context) {		
		this.message = message;
		this.parameters = parameters;
		this.context = context;
		// Fixed 5000 ms timeout for the notification request.
		this.timeoutMillis = 5000;
	}
}
