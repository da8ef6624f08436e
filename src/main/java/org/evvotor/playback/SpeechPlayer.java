/*
 * Holds per-request speech settings and state flags alongside one static MediaPlayer shared by all
 * instances, with the static instance used as the lock when that player is read.
 */
package org.evvotor.playback;

import android.media.MediaPlayer;

import java.util.HashMap;
import java.util.Map;

import org.evvotor.util.BinaryStore;

/**
 * Manages the playback of speech through a {@link android.media.MediaPlayer}.
 */
public final class SpeechPlayer
{
	public Synthesizer synthesizer;
	/**
	 * Copied from ApiConfig when the player is constructed, so later ApiConfig changes don't reach
	 * existing players.
	 */
	public int streamType = ApiConfig.streamType;
	public boolean busy = false;
	public boolean volumeLowered = false;
	public boolean paused = false;
	
	public int volume;
	
	public String filePath;
	
	public String outputFileName = "ispeechtts.mp3"; 
	
	public BinaryStore parameters = new BinaryStore();
	public Map<String, String> headers = new HashMap<String, String>();
	
	public int timeoutMillis = 60000;
	
	
	public String voice;
	public String text;
	
	
	
	public static MediaPlayer mediaPlayer = null;
	
	public static volatile SpeechPlayer instance = null;
	
	public boolean prepared = false;
	
	
	public SpeechPlayer(String text, String voice)
	{
		this.voice = voice;
		this.text = text;
	}
	
	
	public static void stopPlayback()
	{
		synchronized (instance)
		{
			if (mediaPlayer.isPlaying())
			{
				mediaPlayer.stop();
			}
		}
	}
	
	
	public final boolean isPlaying()
	{
		boolean isPlaying = false;
		
		synchronized (instance)
		{
			// Counts as playing whenever busy is set, even if the MediaPlayer itself is not
			// playing; a null MediaPlayer gives false.
			isPlaying = (mediaPlayer != null) && (mediaPlayer.isPlaying() || busy);
		}
		
		return isPlaying;
	}
}
