package org.evvotor.playback;

/**
 * Analyzes the volume level of PCM audio data.
 */
public final class VolumeAnalyzer
{
	/**
	 * This state is static and shared by all callers, so the first call anywhere calibrates the
	 * silence level for the process.
	 */
	private static int threshold = 0;
	private static int peakLevel = 0;
	private static int floorLevel = 0;
	private static long silenceLevel = 0L;
	
	private static boolean initialized = false;
	
	
	
	/**
	 * @param audioData PCM audio data
	 * @param offset index of the first byte to read
	 * @param size number of bytes to read from the offset
	 * @return the average level of the data and whether it counts as silence
	 */
	public static AudioLevel computeLevel(byte[] audioData, int offset, int size)
	{
		AudioLevel audioLevel = null;
		
		long audioLevelScaled = 0L;
		int value = 0;
		
		int i = offset;
		// size must be at least 2, otherwise no sample is read, samples stays 0 and the average below
		// throws ArithmeticException.
		int samples = 0;
		
		/* Loop through each sample with stepping of length of two as the sample length is two bytes
		 * Combine the low byte and the high byte (times 256) into a 16-bit value of up to 65536 states
		 */
		while (i + 1 < offset + size)
		{
			value = (audioData[i] & 0xFF) + ((audioData[i + 1] & 0xFF) * 256);
			
			// Values above 32768 are negative samples, and folding gives their magnitude, e.g.
			// 65535 becomes 1.
			if (value > 32768) value = 65536 - value;
			
			samples++;
			i += 2;
			
			audioLevelScaled += value; // Add the value of the current sample to the sum
		}
		
		// Divide the sum of the samples by the number of samples to get the average level
		audioLevelScaled /= samples;
		
		/* The first time in the threshold will be set to a quarter of the average level
		 * The audio silence level will then be set to the threshold plus the average level
		 */
		if (!initialized)
		{
			// Example: a first average of 400 gives threshold 100 and silence level 500.
			threshold = (int) (audioLevelScaled * .25);
			silenceLevel = audioLevelScaled + threshold;
			
			initialized = true;
		}
		else
		{
			// This condition is always false, so the silence level is not adjusted here
			if (0L < silenceLevel && 0L > 0L)
			{
				silenceLevel = (long) Math.max(0.0, (peakLevel * .15));
			}
		}
		
		if (audioLevelScaled > silenceLevel)
		{
			if (audioLevelScaled > peakLevel) peakLevel = (int) audioLevelScaled;
			
			// Peak is raised first, so with floorLevel at 0 the scale stays within 0 to 128, e.g.
			// average 600 with peak 800 gives 96.
			value = (int) Math.floor((float) (audioLevelScaled - floorLevel) / peakLevel * 128.0F);
			
			audioLevel = new AudioLevel(false, audioLevelScaled, value);
		}
		else
		{
			audioLevel = new AudioLevel(true, audioLevelScaled, 0);
		}
		
		
		return audioLevel;
	}
}
