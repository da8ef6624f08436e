package org.evvotor.playback;

import android.media.AudioManager;

/**
 * Restores volume to the stream type once the speech audio has finished playing back.
 */
public final class VolumeRestorer implements Runnable
{
	final SpeechPlayer player;
	private final AudioManager audioManager;
	
	public VolumeRestorer(SpeechPlayer player, AudioManager audioManager)
	{
		this.player = player;
		this.audioManager = audioManager;
	}
	
	
	/**
	 * Polls each second until busy clears, with interrupts only logged, then restores the saved
	 * volume and clears volumeLowered.
	 */
	public final void run()
	{
		while (player.busy)
		{
			try
			{ 
				Thread.sleep(1000);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		player.paused = false;
		
		audioManager.setStreamVolume(ApiConfig.streamType, player.volume, AudioManager.FLAG_SHOW_UI);
		player.volumeLowered = false;
	}
}
