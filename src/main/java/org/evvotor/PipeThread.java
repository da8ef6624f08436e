/*
 * Each thread makes one POST. The first constructor opens a pipe whose write end getOutputStream
 * returns, so frames are relayed as they are read. The second constructor takes a byte copy of a
 * buffered recording. run adds the key, action, mode ordinal and streaming flag as query
 * parameters, sends the audio and parses the form-encoded answer. The session gets a result or an
 * error, never both, and any exception, a non-200 status included, becomes that error.
 */
package org.evvotor;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.evvotor.exception.RecognitionException;
import org.evvotor.playback.ApiConfig;
import org.evvotor.util.EnvironmentUtil;
import org.evvotor.util.UrlParams;

/**
 * Sends the encoded audio of a session to the voice API's recognizer and hands its answer
 * (result=success&text=...&confidence=..., or result=error&message=...) to the session. Streaming:
 * the frames written to getOutputStream go out as they come, up to the end marker (a frame of size
 * 0). Buffered: the whole recording is sent at once.
 */
final class PipeThread extends Thread {

	final RecognitionSession owner;
	private final RecordingTask task;
	private PipedInputStream frames;
	private PipedOutputStream output;
	private byte[] audio;

	PipeThread(RecognitionSession session) {
		this.owner = session;
		this.task = session.recordingState;
		try {
			frames = new PipedInputStream(65536);
			output = new PipedOutputStream(frames);
		} catch (IOException e) {
			// A pipe failure is rethrown unchecked, so no thread is built without its pipe.
			throw new IllegalStateException(e);
		}
	}

	PipeThread(RecognitionSession session, OutputStream buffered) {
		this.owner = session;
		this.task = session.recordingState;
		// The stream must be a ByteArrayOutputStream or the cast throws; frames stays null, which
		// marks the buffered path.
		this.audio = ((ByteArrayOutputStream) buffered).toByteArray();
	}

	OutputStream getOutputStream() {
		return output;
	}

	@Override
	public void run() {
		RecognitionResult result = null;
		Exception error = null;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("apikey", EnvironmentUtil.getApiKey(owner.context)));
			params.add(new BasicNameValuePair("action", "recognize"));
			params.add(new BasicNameValuePair("freeform", String.valueOf(owner.mode.ordinal())));
			// This is true only on the piped path, since frames is null for buffered sessions.
			params.add(new BasicNameValuePair("streaming", String.valueOf(frames != null)));
			String url = UrlParams.buildQuery("https://" + ApiConfig.getAsrHost(owner.context) + "/asr", params);
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "audio/amr");
			if (frames != null) {
				// Length 0 lets the connection choose its default chunk size, because the total
				// length is not known up front.
				connection.setChunkedStreamingMode(0);
				OutputStream out = connection.getOutputStream();
				copyFrames(new DataInputStream(frames), out);
				out.close();
			} else {
				connection.setFixedLengthStreamingMode(audio.length);
				OutputStream out = connection.getOutputStream();
				out.write(audio);
				out.close();
			}
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new RecognitionException("voice API answered " + code);
			}
			Map<String, String> answer = UrlParams.parseQuery(readAll(connection.getInputStream()));
			connection.disconnect();
			if ("success".equals(answer.get("result"))) {
				// A missing confidence makes parseFloat throw, and the catch turns that into the
				// error.
				result = new RecognitionResult(answer.get("text"), Float.parseFloat(answer.get("confidence")));
			} else {
				error = new RecognitionException(answer.get("message"));
			}
		} catch (Exception e) {
			error = e;
		}
		// When the recording task was aborted, the outcome is dropped and the session hears
		// nothing; a null task never suppresses it.
		if (task == null || !task.isAborted()) {
			owner.onRecognized(result, error);
		}
	}

	/** Passes the frames on, header and all, up to and with the end marker. */
	private static void copyFrames(DataInputStream in, OutputStream out) throws IOException {
		byte[] header = new byte[7];
		while (true) {
			in.readFully(header);
			out.write(header);
			// Bytes 3 to 6 of the header hold a big-endian size; for example, 00 00 01 00 gives
			// 256 payload bytes.
			int size = ((header[3] & 0xff) << 24) | ((header[4] & 0xff) << 16) | ((header[5] & 0xff) << 8) | (header[6] & 0xff);
			// The end marker's header has already been written, so the server receives it too.
			if (size == 0) {
				return;
			}
			byte[] payload = new byte[size];
			in.readFully(payload);
			out.write(payload);
		}
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		// Reading stops at -1 (end of stream) and also on a zero-length read.
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
