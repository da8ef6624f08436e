/*
 * Collects static helpers for the SDK: reading the API key from the manifest, choosing the
 * environment from ApiConfig, converting dp to pixels, and firing SMS, call and URL intents. It
 * also offers a status-only HTTP check and copies a class-loader resource into app storage.
 */
package org.evvotor.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.evvotor.playback.ApiConfig;

/**
 * Static helpers of the SDK.
 */
public final class EnvironmentUtil {

	/**
	 * The API key from the manifest's meta-data "org.evvotor.API_KEY", or null.
	 */
	public static String getApiKey(Context context) {
		// Returns null when the package cannot be found and when the application has no meta-data
		// bundle; getString also gives null for an absent key.
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			return meta == null ? null : meta.getString("org.evvotor.API_KEY");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * ApiConfig.environment 0 selects the development hosts, any other value production.
	 */
	public static boolean isDevelopment(Context context) {
		// The context is not used; only the static ApiConfig.environment decides.
		return ApiConfig.environment == 0;
	}

	public static float dpToPx(float dp, Context context) {
		// Example: 12 dp at density 1.5 gives 18.0 px.
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static void sendSms(String number, String text) {
		// With null sent and delivery intents, the caller gets no report of the outcome.
		SmsManager.getDefault().sendTextMessage(number, null, text, null, null);
	}

	public static void placeCall(Context context, String number) {
		// FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context such as the
		// application context.
		context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public static void launchUrl(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** Requests url with the parameters as its query; an answer other than 200 is an IOException. */
	public static void createConnection(String url, List<NameValuePair> params, int timeoutMillis)
			throws IOException {
		// Only the status code is checked; the response body is never read.
		HttpURLConnection connection = (HttpURLConnection) new URL(UrlParams.buildQuery(url, params)).openConnection();
		connection.setConnectTimeout(timeoutMillis);
		connection.setReadTimeout(timeoutMillis);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(url + " answered " + connection.getResponseCode());
			}
		} finally {
			connection.disconnect();
		}
	}

	/** Copies a class-loader resource to the file fileName in the app's files folder. */
	public static File extractResource(Context context, String resource, String fileName) throws IOException {
		InputStream in = EnvironmentUtil.class.getClassLoader().getResourceAsStream(resource);
		if (in == null) {
			throw new IOException("no resource " + resource);
		}
		File file = new File(context.getFilesDir(), fileName);
		// An existing file of that name is overwritten; copy closes both streams.
		copy(in, new FileOutputStream(file));
		return file;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[4096];
			// Copies 4096 bytes at a time until read returns -1.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
