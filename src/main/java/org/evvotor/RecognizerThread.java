/*
 * Runs one on-device phrase recognition pass on its own thread for a grammar store. It builds a
 * recognizer from the store's data directory, loads a packaged grammar, and fills its "@Opens"
 * slot with every expansion of each stored word. It then compiles the grammar, solos and mutes the
 * audio stream, and feeds microphone audio until an event ends the loop. Outcomes reach the store
 * through notifyEvent and deliverResult. The finally block restores the stream and releases the
 * native objects.
 */
package org.evvotor;

import android.content.Context;
import android.media.AudioManager;
import android.speech.srec.MicrophoneInputStream;
import android.speech.srec.Recognizer;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.evvotor.exception.SpeechTimeoutException;
import org.evvotor.playback.ApiConfig;
import org.evvotor.playback.Haptics;
import org.evvotor.util.EnvironmentUtil;

final class RecognizerThread extends Thread
{
    final GrammarStore owner;
    
    RecognizerThread(GrammarStore store)
    {
        super();
        this.owner = store;
    }

    public final void run()
    {
        // Anything thrown past the inner handlers is rethrown unchanged by sneakyThrow, because
        // run cannot declare checked exceptions.
        try {
        	// Cleared first, so a stop left over from an earlier run does not end this one at
        	// once.
        	owner.stopped = false;
            AudioManager audioManager = (AudioManager)owner.context.getSystemService(Context.AUDIO_SERVICE);

            // With no phrases, nothing is built and no event is sent. The return comes before the
            // try whose finally touches audio, so the stream is never changed.
            if (owner.words.size() == 0)
            {
                Log.w("InvalidParameter", "No Phrases");
                return;
            }

            try
            {
                // A failure to load the parameter file is reported as an ERROR event and ends the
                // run before any audio change.
                owner.recognizer = new Recognizer(owner.dataDir + "/baseline11k.par");
            }
            catch (IOException e)
            {
            	owner.notifyEvent(SessionEvent.ERROR, e);
                return;
            }

            MicrophoneInputStream microphoneInputStream = null;
            

            try
            {
                // The packaged grammar is extracted to a file because the Grammar constructor
                // takes a path.
                File file = EnvironmentUtil.extractResource(owner.context, "org/evvotor/raw/voicedialer.g2g", "voicedialer.g2g");
                owner.grammar = new android.speech.srec.Recognizer.Grammar(Objects.requireNonNull(owner.recognizer), file.getAbsolutePath());
            	android.speech.srec.Recognizer.Grammar g = owner.grammar;
				// Binds the grammar to the recognizer's native handle and makes it active before
				// its slots are changed.
				Recognizer.SR_GrammarSetupRecognizer(g.mGrammar, Recognizer.recognizerHandle(g.recognizer));
				Recognizer.setActiveGrammar(g.recognizer, g);
                
                // Clearing all slots leaves only the entries added below.
                Recognizer.SR_GrammarResetAllSlots(owner.grammar.mGrammar);

                for (String word : owner.words) {
                	List<String> expansions = new ArrayList<String>();
            		
	                // One word can yield several forms; each form becomes its own slot entry
	                // tagged V='form'.
	                owner.expandPhrase(word, expansions);
	                
	                for (String expansion: expansions) {
	                	Recognizer.SR_GrammarAddWordToSlot(owner.grammar.mGrammar, "@Opens", expansion, "V='" + expansion + "'");
	                }
                }
                // Compiled once, after all entries are added, and before recognition starts.
                Recognizer.SR_GrammarCompile(owner.grammar.mGrammar);
                
                
                // Soloing the stream before the cue keeps other streams quiet while the cue plays.
                audioManager.setStreamSolo(ApiConfig.streamType, true);
                
                if (owner.playFeedback) {
	                // Cue 1 plays before listening, and the 800 ms sleep lets it finish before the
	                // mute.
	                Haptics.getInstance(owner.context).play(1);
	                Thread.sleep(800);
                }
                
                // Muting happens only after the cue and its 800 ms wait, so the cue stays audible;
                // case 1 unmutes before its cue, and the finally block on every exit.
                audioManager.setStreamMute(ApiConfig.streamType, true);

                // The recognizer starts before the microphone is opened.
                owner.recognizer.start();
                
                try {
                	// Opens the microphone with 11025; if that constructor throws, it falls back
                	// to 8000.
                	microphoneInputStream = new MicrophoneInputStream(11025);
                } catch (Exception e) {
                	microphoneInputStream = new MicrophoneInputStream(8000);
                }

                // Handle recognizer events until recognition finishes or is stopped
                while (!owner.stopped)
                {
                    // Each advance returns one event code. stopped is checked again afterwards, so
                    // a stop set during the call wins over the event.
                    int event = owner.recognizer.advance();
                    if (owner.stopped) {
                        break;
                    }

                    switch (event)
                    {
                        // Code 9 sets stopped, plays cue 0 if feedback is on, and throws a timeout
                        // exception; the finally block still restores audio.
                        case 9:
                        	owner.stopped = true;
                            if (owner.playFeedback)
                            {
                                Haptics.getInstance(owner.context).play(0);
                            }

                            throw new SpeechTimeoutException("utterance timeout");
                        case 1:
                            // The stream is unmuted before cue 0 so the cue can be heard. An empty
                            // result with confidence 0 is then reported.
                            audioManager.setStreamMute(ApiConfig.streamType, false);
                            
                            if (owner.playFeedback)
                            {
                                Haptics.getInstance(owner.context).play(0);
                                Thread.sleep(800);
                            }
                            owner.notifyEvent(SessionEvent.RECOGNITION_COMPLETE, new RecognitionResult("", 0f));
                            
                            owner.stopped = true;
                            break;
                        case 6:
                        	// Code 6 reports RECORDING_COMPLETE and keeps looping for later
                        	// events.
                        	owner.notifyEvent(SessionEvent.RECORDING_COMPLETE, null);
                        	continue;
                        case 8:
                        case 12:
                            // Codes 8 and 12 both hand the result to the store, wait 800 ms when
                            // feedback is on, then end the loop.
                            owner.deliverResult();

                            if (owner.playFeedback)
                            {
                                Thread.sleep(800);
                            }
                            owner.stopped = true;
                            break;
                        case 2:
                        
                        // Codes 2, 3 and 5 are ignored, and the loop advances again.
                        case 3:
                        case 5:
                            continue;
                        case 11:
                            // Code 11 passes the microphone stream to the recognizer, then
                            // continues.
                            owner.recognizer.putAudio(microphoneInputStream);
                            continue;
                    }

                    // Reached after a break out of the switch and by any code the switch does not
                    // list, so an unknown event also ends the loop.
                    break;
                }
            }
            catch (Exception e)
            {
                // Any exception from grammar setup through the event loop is logged and reported
                // as an ERROR event.
                Log.e("iSpeech SDK", "srec error", e);
                owner.notifyEvent(SessionEvent.ERROR, e);
            }
            
            
            finally
            {
            	// Runs on every exit from grammar setup and the event loop: the stream is unmuted and
            	// unsoloed, grammar is released before the recognizer, then the microphone is closed.
            	audioManager.setStreamMute(ApiConfig.streamType, false);
            	audioManager.setStreamSolo(ApiConfig.streamType, false);
                
                // The grammar is destroyed before the recognizer it was built on. Both are
                // null-checked because setup can fail part way.
                if (owner.grammar != null) {
                	owner.grammar.destroy();
                }
                
                if (owner.recognizer != null) {
                	owner.recognizer.destroy();
                }

                // The microphone is null if setup failed before it opened; a failure to close it
                // is only logged.
                if (microphoneInputStream != null)
                {
                    try
                    {
                        microphoneInputStream.close();
                    }
                    catch (IOException e)
                    {
                        Log.e("iSpeech SDK", e.getMessage(), e);
                    }
                }
            }
        } catch (Throwable throwable) { throw sneakyThrow(throwable); }
    }
    
    /**
     * Rethrows t unchanged as an unchecked throw. The cast to T is erased, so no check happens at
     * run time.
     */
    @SuppressWarnings("unchecked")
  	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
  		throw (T) t;
  	}
}
