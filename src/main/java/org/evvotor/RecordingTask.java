/*
 * Drives one recording pass for a session: doInBackground only starts a RecordingThread and
 * returns. The stop and cancel flags and the AudioRecord stay here so the callers and that thread
 * share them, and recorded audio reaches the session's queue through enqueue.
 */
package org.evvotor;

import android.media.AudioRecord;
import android.os.AsyncTask;
import android.util.Log;

/**
 * @hide
 */
class RecordingTask extends AsyncTask {
	
	final RecognitionSession session;
	AudioRecord audioRecord;
	/**
	 * Volatile because callers set it while the recording thread polls it on each read;
	 * isRecording returns its negation.
	 */
	volatile boolean stopRequested = false;
	private volatile boolean cancelled = false;
	
	RecordingTask(RecognitionSession session) {
	    this.session = session;
	}
	
	public final boolean isRecording() {
		return !this.stopRequested;
	}
	
	public final void requestStop() {
		this.stopRequested = true;
	}
	
	/**
	 * Cancel also sets stop, so recording ends the same way; the aborted flag only suppresses the
	 * completion vibration, message and event.
	 */
	public final void requestCancel() {
	    this.stopRequested = true;
	    this.cancelled = true;
	}
	
	public final boolean isAborted() {
		return cancelled;
	}
	
	/**
	 * Hands a chunk of recorded audio to the session's buffer queue. A null
	 * chunk with length -1 marks the end of the recording.
	 */
	void enqueue(byte[] data, int length) {
		try {
			session.audioQueue.put(new AudioChunk(session, data, length));
		} catch (InterruptedException e) {
			Log.e("iSpeech SDK", "Could not add data to the buffer queue");
		}
	}
	
	@Override
	protected Object doInBackground(final Object... params) {
		
		final RecordingThread recording = new RecordingThread(this);
		
		recording.setPriority(Thread.MAX_PRIORITY);
		recording.start();
		
		// Returns at once; recording goes on in the thread after the task has finished.
		return true;
	}
	
	@Override
	protected void onPostExecute(final Object result) {}
	
}
