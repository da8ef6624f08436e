/*
 * Captures 8 kHz mono 16-bit microphone audio in reads the size of the session buffer until a stop
 * is requested or silence detection fires. Every read goes to the session's queue, and the
 * loudness of its pieces goes to the recognizer dialog's visualizer. Afterwards it stops the
 * recorder, drains what is left, queues an end marker and, unless the task was cancelled, vibrates
 * if enabled, messages the handler and posts RECORDING_COMPLETE. Session and dialog are reset
 * first so each pass starts fresh.
 */
package org.evvotor;

import DrawImage.DrawCanvas;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import org.evvotor.playback.AudioLevel;
import org.evvotor.playback.RecognizerDialog;
import org.evvotor.playback.Haptics;
import org.evvotor.playback.VolumeAnalyzer;

/**
 * @hide
 */
final class RecordingThread extends Thread {
	
	final RecordingTask task;
	
	RecordingThread(final RecordingTask task) {
		this.task = task;
	}
	
	@Override
	public final void run() {
		
		task.session.reset();
		RecognizerDialog.current().reset();
		RecognizerDialog.current().begin();
		
		task.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, task.session.bufferSize);
		task.audioRecord.startRecording();

		
		int analysed = 0;
		int read = 0;
		int bufferLength;
		byte[] buffer;
		byte[] piece;
		AudioLevel level = null;
		DrawCanvas visualizer = null;
		
		// analysis step: the buffer size rounded up to an even byte count
		bufferLength = task.session.bufferSize;
		bufferLength = bufferLength % 2 == 0 ? bufferLength : bufferLength + 1;
		
		visualizer = RecognizerDialog.current().getVisualizer();

		
		while (!task.stopRequested) {
			
			buffer = new byte[task.session.bufferSize];
			read = task.audioRecord.read(buffer, 0, buffer.length);
			task.enqueue(buffer, read);
			
			int windowStart = 0;

			// Analysis runs only for reads that fill a whole window: with bufferLength 1000, a
			// read of 1000 gives one window and a shorter read gives none.
			while (windowStart+bufferLength <= read) {

				analysed = 0;
				
				while(analysed < buffer.length) {
					// Each window is cut into quarter-buffer pieces, e.g. four 250-byte pieces of
					// a 1002-byte buffer; the 2 bytes left over go to the else branch, which skips
					// the silence checks.
					if (buffer.length - analysed >= buffer.length / 4) {
						piece = new byte[buffer.length / 4];
						System.arraycopy(buffer, analysed, piece, 0, buffer.length / 4);
						analysed += buffer.length / 4;
						
						level = VolumeAnalyzer.computeLevel(piece, windowStart, bufferLength/4);
						visualizer.setLevel(level.scale);
						
						// silenceStart marks when the current run of silent pieces began; a loud
						// piece clears it and adds to loudChunks, so silence before any loud piece
						// never ends recording.
						if (task.session.detectSilence) {
							if (level.silent) {
								if (task.session.silenceStart == -1) {
									task.session.silenceStart = System.currentTimeMillis();
								}
							} else {
								task.session.silenceStart = -1;
								task.session.loudChunks++;
							}

							if (task.session.loudChunks <= 0) 
								task.session.silenceStart = -1;
							// More than 1600 ms of unbroken silence after speech calls onSilence;
							// the break only leaves the piece loop, and the check after the window
							// loop then leaves the read loop.
							if (task.session.silenceStart > -1 && System.currentTimeMillis() - task.session.silenceStart > 1600L) {
								task.session.onSilence();
								break;
							}
						}
					} else {
						piece = new byte[buffer.length - analysed];
						System.arraycopy(buffer, analysed, piece, 0, buffer.length-analysed);
						analysed += buffer.length-analysed;
						
						level = VolumeAnalyzer.computeLevel(piece, windowStart, bufferLength/4);
						visualizer.setLevel(level.scale);
					}
				}
				windowStart += bufferLength;
			}
			
			if (task.session.silenceStart > -1 && System.currentTimeMillis() - task.session.silenceStart > 1600L) {
				break;
			}
		}

		// Starting positive makes the drain loop read at least once.
		read = 1;
		task.audioRecord.stop();

		// pick up anything left in the buffer.
		while (read > 0) {
			buffer = new byte[task.session.bufferSize]; 
			
			read = task.audioRecord.read(buffer, 0, buffer.length);
			
			if (read > 0) {
				task.enqueue(buffer, read);
			}
		}
		// Also set when recording ended through silence, so isRecording then reports false.
		task.stopRequested = true;
		
		task.audioRecord.release();
		// The end marker is queued only after the last drained chunk and after the recorder is
		// released.
		task.enqueue(null, -1);
		
		if (!task.isAborted()) {
			if (task.session.hapticsEnabled) Haptics.getInstance(task.session.context).vibrate(0);
			task.session.handler.sendEmptyMessage(2);
			task.session.postEvent(SessionEvent.RECORDING_COMPLETE, null);
		}
	}
	
}
