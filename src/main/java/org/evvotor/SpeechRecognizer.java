/*
 * Shared by SpeechRecognizerImpl and the store and session it forwards to: it starts, stops and
 * cancels capture, sets a mode and recognizes a request.
 */
package org.evvotor;

import org.evvotor.exception.RecognitionException;

/**
 * @hide
 */
public interface SpeechRecognizer {

    public abstract void start();

    public abstract void setMode(RecognitionMode mode);

    public abstract void recognize(RecognitionRequest request)
            throws RecognitionException;

    public abstract void stop();

    public abstract void cancel();

}
