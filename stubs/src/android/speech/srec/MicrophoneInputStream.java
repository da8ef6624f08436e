/*
 * Records 16-bit mono audio from the voice-recognition source from construction until close,
 * buffering at least one second of audio (sampleRate * 2 bytes).
 */
package android.speech.srec;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for AOSP SREC's MicrophoneInputStream, over android.media.AudioRecord: 16-bit mono
 * audio from the microphone at the given rate.
 */
public final class MicrophoneInputStream extends InputStream {
	private AudioRecord record;

	public MicrophoneInputStream(int sampleRate) throws IOException {
		int size = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		record = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, sampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(size, sampleRate * 2));
		if (record.getState() != AudioRecord.STATE_INITIALIZED) {
			record.release();
			record = null;
			throw new IOException("cannot record at " + sampleRate + " Hz");
		}
		record.startRecording();
	}

	@Override
	public int read() throws IOException {
		byte[] b = new byte[1];
		return read(b, 0, 1) == 1 ? b[0] & 0xff : -1;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (record == null) {
			throw new IOException("closed");
		}
		int n = record.read(b, off, len);
		if (n < 0) {
			throw new IOException("AudioRecord read failed: " + n);
		}
		return n;
	}

	@Override
	public void close() throws IOException {
		if (record != null) {
			record.stop();
			record.release();
			record = null;
		}
	}
}
