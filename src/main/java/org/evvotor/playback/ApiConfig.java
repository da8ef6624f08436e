/*
 * Static settings shared by the playback code; the service endpoints switch between production and
 * development hosts depending on EnvironmentUtil.isDevelopment.
 */
package org.evvotor.playback;

import android.content.Context;
import android.media.AudioManager;

import org.evvotor.util.EnvironmentUtil;

/**
 * Holds configuration values for SDK behavior.
 */
public final class ApiConfig
{
	public static int environment = 1;
	
	/**
	 * Each SpeechPlayer copies this value when it is constructed, so useMusicStream must run
	 * before a player is created to affect that player.
	 */
	public static int streamType = AudioManager.STREAM_SYSTEM;
	
	public static boolean logging = false;
	public static boolean debug = false;
	
	
	public static String getApiUrl(Context context)
	{
		return !EnvironmentUtil.isDevelopment(context) ? "https://api.voiceservice.example/api/rest" : "https://dev.voiceservice.example/api/rest";
	}
	
	
	public static String getAsrHost(Context context)
	{
		return !EnvironmentUtil.isDevelopment(context) ? "asr.voiceservice.example" : "dev.voiceservice.example";
	}
	
	public static void useMusicStream()
	{
		streamType = AudioManager.STREAM_MUSIC;
	}
}
