package org.evvotor;

/**
 * Receives the course and outcome of one recognition.
 */
public abstract class RecognitionRequest {

	public abstract void onStart();

	public abstract void onResult(RecognitionResult result);

	public abstract void onFinish();

	public abstract void onError(Exception e);
}
