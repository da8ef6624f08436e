/*
 * Turns a SpeechPlayer's text and voice into an audio file. The constructor links synthesizer and
 * player both ways. synthesize() sends one GET request carrying the API key, the voice and the
 * text. It copies the response body into the cache folder and stores the file's absolute path back
 * on the player.
 */
package org.evvotor.playback;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.evvotor.util.EnvironmentUtil;
import org.evvotor.util.UrlParams;

/**
 * Fetches the speech audio of a SpeechPlayer's text and voice from the API and saves it in the
 * cache folder under the player's outputFileName.
 */
public final class Synthesizer
{
	final SpeechPlayer player;
	
	public Synthesizer(SpeechPlayer player)
	{
		this.player = player;
		// Links the player to this synthesizer; a later Synthesizer built for the same player
		// replaces the link.
		player.synthesizer = this;
	}
	
	
	/**
	 * Sets the player's filePath. An HTTP status other than 200 is an IOException.
	 */
	public final void synthesize(Context context) throws IOException
	{
		List<NameValuePair> query = new ArrayList<NameValuePair>();
		query.add(new BasicNameValuePair("apikey", EnvironmentUtil.getApiKey(context)));
		query.add(new BasicNameValuePair("action", "convert"));
		query.add(new BasicNameValuePair("voice", player.voice));
		query.add(new BasicNameValuePair("text", player.text));
		
		HttpURLConnection connection = (HttpURLConnection) new URL(UrlParams.buildQuery(ApiConfig.getApiUrl(context), query)).openConnection();
		connection.setConnectTimeout(player.timeoutMillis);
		connection.setReadTimeout(player.timeoutMillis);
		// The player's extra headers are set before getResponseCode() sends the request.
		for (Map.Entry<String, String> header : player.headers.entrySet())
		{
			connection.setRequestProperty(header.getKey(), header.getValue());
		}
		
		try
		{
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				throw new IOException("TTS request failed: HTTP " + connection.getResponseCode());
			}
			// The name is the same on every call, so FileOutputStream overwrites this player's
			// previous audio.
			File file = new File(context.getCacheDir(), player.outputFileName);
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try
			{
				byte[] buffer = new byte[8192];
				// read returns -1 at the end of the stream, which ends the loop.
				for (int n; (n = in.read(buffer)) > 0;)
				{
					out.write(buffer, 0, n);
				}
			}
			finally
			{
				out.close();
				in.close();
			}
			// Set only after the whole body was written; on any exception, filePath keeps its
			// earlier value.
			player.filePath = file.getAbsolutePath();
		}
		finally
		{
			// Runs both after success and after the non-200 IOException.
			connection.disconnect();
		}
	}
}
