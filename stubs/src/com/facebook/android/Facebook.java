package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.CloudStore;

/**
 * Stand-in for the old Facebook Android SDK's Facebook class (Graph API v1 and its sign-in are
 * gone). authorize signs in locally: the access token is computed from the app id and the asked
 * permissions and kept as issued (facebook/tokens.txt), and the listener is told on the main thread as the login dialog would. The Graph
 * request("me/feed", params, "POST") is a small working replacement: with an issued token the
 * message is appended to the local feed (standin.CloudStore "facebook/feed.txt", one post a line),
 * a post equal to the last one gets Facebook's "(#506) Duplicate status message", any other token
 * an OAuthException, and a feed that can't be written an IOException.
 */
public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
		accessToken = CloudStore.token("facebook", appId, Arrays.toString(permissions));
		try {
			if (!issuedTokens().contains(accessToken))
				append("tokens.txt", accessToken);
		} catch (IOException e) {
			throw new FacebookError(e.toString());
		}
		accessExpires = System.currentTimeMillis() + 60L * 24 * 3600 * 1000;
		final Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf(60L * 24 * 3600));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	/** A Graph API request, answered as a post of params' message to me/feed. */
	public String request(String graphPath, Bundle params, String method) throws IOException {
		String token = params.getString("access_token");
		if (token == null || !issuedTokens().contains(token)) {
			return "{\"error\":{\"message\":\"Invalid OAuth access token.\",\"type\":\"OAuthException\",\"code\":190}}";
		}
		String message = params.getString("message");
		File feed = new File(CloudStore.dir("facebook"), "feed.txt");
		if (feed.isFile()) {
			List<String> posts = Files.readAllLines(feed.toPath(), StandardCharsets.UTF_8);
			if (!posts.isEmpty() && posts.get(posts.size() - 1).equals(message.replace('\n', ' '))) {
				return "{\"error\":{\"message\":\"(#506) Duplicate status message\",\"type\":\"OAuthException\",\"code\":506}}";
			}
		}
		append("feed.txt", message.replace('\n', ' '));
		return "{\"id\":\"" + CloudStore.token(appId, message, feed.length() + "").substring(0, 16) + "\"}";
	}

	private static List<String> issuedTokens() throws IOException {
		File file = new File(CloudStore.dir("facebook"), "tokens.txt");
		return file.isFile() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
	}

	private static void append(String name, String line) throws IOException {
		FileWriter out = new FileWriter(new File(CloudStore.dir("facebook"), name), true);
		try {
			out.write(line + "\n");
		} finally {
			out.close();
		}
	}
}
