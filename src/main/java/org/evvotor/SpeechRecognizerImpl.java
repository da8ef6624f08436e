/*
 * A single process-wide recognizer that forwards each call to one of two delegates. The shared
 * GrammarStore is used by default and when freeform is disabled; a RecognitionSession created at
 * construction is used for any other mode. Because setMode swaps the delegate, later start, stop,
 * cancel and recognize calls go to whichever was chosen last. addWords writes straight into the
 * store's word list.
 */
package org.evvotor;

import android.content.Context;

import org.evvotor.exception.InitializationException;
import org.evvotor.util.EnvironmentUtil;

/**
 * @category Services
 * 
 */
public final class SpeechRecognizerImpl implements SpeechRecognizer {

    private static SpeechRecognizerImpl instance;
    private GrammarStore store;
    private SpeechRecognizer delegate;
    private RecognitionSession session;

    public static SpeechRecognizerImpl getInstance(Context context)
            throws InitializationException {
        // The key is read on every call, but only the first call that succeeds uses it; later
        // calls return that instance whatever key they read.
        String apiKey = EnvironmentUtil.getApiKey(context);
        if (instance == null) {
            instance = new SpeechRecognizerImpl(context, apiKey);
        }
        return instance;
    }

    private SpeechRecognizerImpl(Context context, String apiKey)
            throws InitializationException {
        // A null key, or one that is not exactly 32 characters long, throws and leaves no
        // instance, so the next getInstance tries again.
        if (apiKey == null || apiKey.length() != 32) {
            throw new InitializationException();
        } else {
            // The store is shared through GrammarStore's static field and is created only if it
            // does not yet exist.
            if (GrammarStore.instance == null) {
                GrammarStore.instance = new GrammarStore(context);
            }
            store = GrammarStore.instance;
            delegate = store;

            session = RecognitionSession.create(context);
        }
    }

    @Override
    public final void recognize(RecognitionRequest request) {
        try {
            // Exceptions from the delegate are printed and passed to the request's onError.
            delegate.recognize(request);
        } catch (Exception e) {
            e.printStackTrace();
            request.onError(e);
        }
    }

    @Override
    public final void start() {
        delegate.start();
    }

    @Override
    public final void stop() {
        delegate.stop();
    }

    @Override
    public final void cancel() {
        delegate.cancel();
    }

    /**
     * Adds the given words to the grammar store, skipping ones already there.
     * 
     * @param wordsIn
     *            the words to add; null is ignored
     */
    public final void addWords(String[] wordsIn) {
        if (wordsIn != null) {
            for (String word : wordsIn) {
                // Words repeated within the input are also skipped, since each added word is seen
                // by the later contains checks.
                if (!store.words.contains(word)) {
                    store.words.add(word);
                }
            }
        }
    }

    @Override
    public final void setMode(RecognitionMode mode) {
        // A null mode throws NullPointerException here.
        if (mode.equals(RecognitionMode.FREEFORM_DISABLED)) {
            delegate = store;
        } else {
            // Only the session receives the mode; the store is never given one.
            delegate = session;
            delegate.setMode(mode);
        }
    }
}
