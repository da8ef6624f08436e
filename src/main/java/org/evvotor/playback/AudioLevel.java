/*
 * Plain result of one volume measurement: a silence flag, the average level and a scaled level.
 */
package org.evvotor.playback;

public final class AudioLevel
{
	public boolean silent;
	public long level;
	public int scale;
	
	public AudioLevel(boolean silent, long level, int scale)
	{
		this.silent = silent;
		this.level = level;
		this.scale = scale;
	}
}
