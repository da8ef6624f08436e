/*
 * Exercises the speech SDK's recognition side under Robolectric. setUp starts the voice API
 * servers and clears the static instance of the recognizer, the grammar store and the recognizer
 * dialog, so each test gets fresh ones. It also sets StartSession.voiceMs, the length of tone the
 * recording yields. Recognition tests pass a Calls request to recognize, open the iSpeechFramework
 * host activity the recognizer started, press the dialog's buttons, and pump the main looper with
 * idle while real time passes. Other tests drive CommandHandler's SMS, call and URL rules and the
 * host's image, animation and framework dialog types.
 */
package org.evvotor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.zaltevan.alicoid.AppTestRunner;
import com.zaltevan.alicoid.StartSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.evvotor.RecognitionMode;
import org.evvotor.RecognitionRequest;
import org.evvotor.RecognitionResult;
import org.evvotor.SpeechRecognizerImpl;
import org.evvotor.iSpeechFramework;
import org.evvotor.playback.ApiConfig;
import org.evvotor.playback.RecognizerDialog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.StandInServers;
import standin.VoiceApiServer;

/** The speech SDK's recognition side, its follow-up commands and its dialog host. */
@RunWith(AppTestRunner.class)
public class SdkTest {
    /**
     * sun.png under this base downloads into the image dialog, and missing.gif fails, which
     * triggers the toast.
     */
    private static final String ICON = "http://www.appsite.example/alicoid/img/weather/200px/";
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The servers must be up before any recognition or command in the tests connects to them.
        StandInServers.start();
        app = RuntimeEnvironment.getApplication();
        // one recognizer per process: a new one for this test's application
        for (Class<?> c : new Class<?>[] { SpeechRecognizerImpl.class, Class.forName("org.evvotor.GrammarStore"), RecognizerDialog.class }) {
            // Each of the three classes holds its singleton in a static field named instance.
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // 600 ms by default; tests that need a long recording or none change voiceMs before
        // recognizing.
        StartSession.voiceMs = 600;
        StartSession.sdkDevice();
    }

    /** Free-form recognition through the recognizer dialog; silence ends the recording. */
    @Test
    public void freeFormRecognitionThroughTheDialog() {
        Calls calls = new Calls();
        // dictate starts a free-form recognition and opens the host activity, which shows the
        // recognizer dialog.
        iSpeechFramework host = dictate(calls);
        RecognizerDialog dialog = (RecognizerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        button(dialog, "Speak").performClick();
        int peak = 0;
        // The loop polls up to 15 s of real time, idling 30 ms per pass and keeping the highest
        // level the visualizer showed.
        for (long end = System.currentTimeMillis() + 15000; !calls.has("finish") && System.currentTimeMillis() < end;) {
            idle(30);
            peak = Math.max(peak, dialog.getVisualizer().getLevel());
        }
        // 600 ms of tone = 30 voiced AMR frames, streamed in 02 01 01 + size blocks
        assertEquals("[start, result 600 ms of speech, finish]", calls.toString());
        // Confidence must lie strictly between 0 and 1; its initial -1 would fail if no result
        // arrived.
        assertTrue(calls.confidence > 0 && calls.confidence < 1);
        assertTrue("level meter moved", peak > 0);
        assertFalse(dialog.isShowing());
        // Closing the dialog also finishes its host activity.
        assertTrue(host.isFinishing());
    }

    /** Stop ends the recording and the dialog; what was said is still recognized. Cancel drops it. */
    @Test
    public void stopAndCancelButtons() {
        // Ten seconds of tone, so recording cannot end by itself before Stop is pressed.
        StartSession.voiceMs = 10000;
        Calls calls = new Calls();
        iSpeechFramework host = dictate(calls);
        RecognizerDialog dialog = (RecognizerDialog) ShadowDialog.getLatestDialog();
        button(dialog, "Speak").performClick();
        idle(1000);
        ArrayList<View> status = new ArrayList<View>();
        // "Listening..." appears exactly once while recording is in progress.
        dialog.getWindow().getDecorView().findViewsWithText(status, "Listening...", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, status.size());
        // Stop closes the dialog at once, yet the audio recorded so far is still recognized; its
        // length varies, hence the regex.
        button(dialog, "Stop").performClick();
        assertFalse(dialog.isShowing());
        assertTrue(host.isFinishing());
        waitFor(calls, "finish");
        assertTrue(calls.toString(), calls.toString().matches("\\[start, result \\d+ ms of speech, finish\\]"));
        // Lets the first session's remaining work run before the second recognition starts.
        idle(200);

        calls = new Calls();
        dictate(calls);
        dialog = (RecognizerDialog) ShadowDialog.getLatestDialog();
        button(dialog, "Speak").performClick();
        idle(500);
        // Cancel drops the recording: onFinish arrives without onResult, and the 3 s idle checks
        // that no late result follows.
        button(dialog, "Cancel").performClick();
        assertFalse(dialog.isShowing());
        waitFor(calls, "finish");
        idle(3000);
        assertEquals("[start, finish]", calls.toString());
    }

    /** Audio without speech: the voice API's error reaches onError and the dialog closes. */
    @Test
    public void silenceOnlyReportsTheApiError() {
        // No tone at all, so the recording holds only silence.
        StartSession.voiceMs = 0;
        Calls calls = new Calls();
        iSpeechFramework host = dictate(calls);
        button(ShadowDialog.getLatestDialog(), "Speak").performClick();
        idle(500);
        // The recording is stopped on the recognizer directly, not through a dialog button.
        recognizer().stop();
        for (long end = System.currentTimeMillis() + 15000; calls.calls.size() < 2 && System.currentTimeMillis() < end;) {
            idle(30);
        }
        // The error appears as the exception's toString, i.e. class name, colon and message.
        assertEquals("[start, error org.evvotor.exception.RecognitionException: no speech]", calls.toString());
        idle(100);
        assertTrue(host.isFinishing());
    }

    /** Word-list recognition on the SREC engine stand-in, which matches nothing. */
    @Test
    public void wordListWithoutMatchCompletesEmpty() {
        StartSession.voiceMs = 300;
        Calls calls = new Calls();
        SpeechRecognizerImpl recognizer = recognizer();
        // The same entry is added twice, and recognition still runs to completion.
        recognizer.addWords(new String[] { "call home|ring home", "call home|ring home" });
        recognizer.setMode(RecognitionMode.FREEFORM_DISABLED);
        recognizer.recognize(calls);
        waitFor(calls, "finish");
        // Nothing matches, so the result has empty text and zero confidence, yet onFinish still
        // follows.
        assertEquals("[start, result , finish]", calls.toString());
        assertEquals(0f, calls.confidence, 0f);
        // silence times out: the error is reported and the stream is unmuted again
        StartSession.voiceMs = 0;
        Calls timedOut = new Calls();
        recognizer.recognize(timedOut);
        for (long end = System.currentTimeMillis() + 15000; timedOut.calls.size() < 2 && System.currentTimeMillis() < end;) {
            idle(30);
        }
        idle(300);
        assertEquals("[start, error org.evvotor.exception.SpeechTimeoutException: utterance timeout]", timedOut.toString());
        // After the timeout, the stream in ApiConfig.streamType must no longer be muted.
        assertFalse(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isStreamMute(ApiConfig.streamType));
    }

    /** The state check stops a session whose recorder is recording. */
    @Test
    public void stateCheckStopsARecordingSession() throws Exception {
        // A session gets a real recording AudioRecord and a RecordingTask as its state; one
        // synchronous run of StateCheckTask must then request the task to stop.
        Object session = ReflectionHelpers.callStaticMethod(Class.forName("org.evvotor.RecognitionSession"), "create",
                ClassParameter.from(Context.class, app));
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, 1600);
        record.startRecording();
        ReflectionHelpers.setField(session, "recorder", record);
        ClassParameter<?> owner = ClassParameter.from(session.getClass(), session);
        Object task = ReflectionHelpers.callConstructor(Class.forName("org.evvotor.RecordingTask"), owner);
        ReflectionHelpers.setField(session, "recordingState", task);
        ((TimerTask) ReflectionHelpers.callConstructor(Class.forName("org.evvotor.StateCheckTask"), owner)).run();
        assertTrue((Boolean) ReflectionHelpers.getField(task, "stopRequested"));
        // Frees the recorder created for this check.
        record.release();
    }

    /** A recognized key sends the SMS to its number; every result sends the notification. */
    @Test
    public void commandHandlerSendsSmsForRecognizedKey() {
        CommandHandler handler = handler(CommandType.COMMAND_SEND_SMS, "sms-7", "running late");
        // "Mom" matches the key "mom" despite the capital, so the SMS goes to that key's number
        // with the message's text.
        handler.onResult(new RecognitionResult("Mom", 0.8f));
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("5551234", sms.getDestinationAddress());
        assertEquals("running late", sms.getText());
        // Notifications take the form u=<label>&s=0.
        assertTrue(VoiceApiServer.notifications.contains("u=sms-7&s=0"));
    }

    /** Calls and URLs by key; unknown keys, zero confidence and the last part itself do nothing. */
    @Test
    public void commandHandlerRules() {
        handler(CommandType.COMMAND_PHONE_CALL, "call", null).onResult(new RecognitionResult("mom", 0.5f));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, started.getAction());
        assertEquals("tel:5551234", started.getDataString());
        handler(CommandType.COMMAND_LAUNCH_URL, "url", null).onResult(new RecognitionResult("news", 0.5f));
        assertEquals("http://news.example/", shadowOf(app).getNextStartedActivity().getDataString());

        VoiceApiServer.notifications.clear();
        // "dad" has no key, n2 has zero confidence, and n3 says the message's last part itself, so
        // none of these acts.
        handler(CommandType.COMMAND_PHONE_CALL, "n1", null).onResult(new RecognitionResult("dad", 0.9f));
        handler(CommandType.COMMAND_PHONE_CALL, "n2", null).onResult(new RecognitionResult("mom", 0f));
        handler(CommandType.COMMAND_PHONE_CALL, "n3", null).onResult(new RecognitionResult("Contacts", 0.9f));
        // Two parts and a null key map: this message acts on nothing either.
        CommandMessage even = new CommandMessage(CommandType.COMMAND_PHONE_CALL, null); // two parts, no key map
        even.label = "n4";
        even.addPart("a".getBytes());
        even.addPart("b".getBytes());
        new CommandHandler(even, null, app).onResult(new RecognitionResult("mom", 0.9f));
        // None of the four handlers started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        // All four still sent their notification, in call order.
        assertEquals("[u=n1&s=0, u=n2&s=0, u=n3&s=0, u=n4&s=0]", VoiceApiServer.notifications.toString());
    }

    /** Dialog type 1: the image is downloaded and shown; a failed download toasts. */
    @Test
    public void imageDialogShowsImageOrToasts() {
        Dialog dialog = openImage(ICON + "sun.png");
        ImageView image = (ImageView) find(dialog.getWindow().getDecorView(), ImageView.class);
        assertTrue(dialog.isShowing());
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        assertNotNull(button(dialog, "Dismiss"));
        // Clicking the image opens the click URL passed as cu.
        image.performClick();
        assertEquals("http://click.example/", shadowOf(app).getNextStartedActivity().getDataString());

        // The failed download shows this toast and leaves no dialog showing.
        dialog = openImage(ICON + "missing.gif");
        assertEquals("Could not download image", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    /** Dialog types 2 and 3: the animation dialog runs its frames; the framework dialog shows. */
    @Test
    public void animationAndFrameworkDialogs() {
        iSpeechFramework host = openHost(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives the posted animation start time to run.
        idle(50);
        AnimationDrawable frames = (AnimationDrawable) find(dialog.getWindow().getDecorView(), ImageView.class).getBackground();
        assertTrue(frames.isRunning());
        button(dialog, "Dismiss").performClick();
        assertFalse(dialog.isShowing());
        assertTrue(host.isFinishing());

        // Type 3 shows the framework dialog, which also has a Dismiss button.
        openHost(3);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(button(ShadowDialog.getLatestDialog(), "Dismiss"));
    }

    // ---- helpers ----

    private SpeechRecognizerImpl recognizer() {
        try {
            // Checked exceptions from getInstance become AssertionErrors, so helpers need no
            // throws clause.
            return SpeechRecognizerImpl.getInstance(app);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts a free-form recognition for the calls and opens the recognizer dialog it asks for. */
    private iSpeechFramework dictate(Calls calls) {
        SpeechRecognizerImpl recognizer = recognizer();
        // Free-form dictation is what makes the recognizer start the host activity with type 0.
        recognizer.setMode(RecognitionMode.FREEFORM_DICTATION);
        recognizer.recognize(calls);
        return openHost(0);
    }

    private CommandHandler handler(CommandType type, String label, String text) {
        // A null text gives no body, as the call and URL tests use; otherwise it is the SMS text.
        CommandMessage message = new CommandMessage(type, text == null ? null : text.getBytes());
        message.label = label;
        // Every message gets the one part "contacts", which is why saying "Contacts" does nothing.
        message.addPart("contacts".getBytes());
        Map<String, String> keys = new HashMap<String, String>();
        keys.put("mom", "5551234");
        keys.put("news", "http://news.example/");
        return new CommandHandler(message, keys, app);
    }

    /** The host activity the recognizer asked for (type 0), or one started for the type. */
    private iSpeechFramework openHost(int type) {
        // Type 0 takes the intent the recognizer started, which must already carry type 0; other
        // types build a fresh intent. The -2 default makes a missing extra fail the check.
        Intent intent = type == 0 ? shadowOf(app).getNextStartedActivity() : new Intent(app, iSpeechFramework.class);
        assertEquals(iSpeechFramework.class.getName(), intent.getComponent().getClassName());
        if (type != 0) {
            intent.putExtra("type", type);
        }
        assertEquals(type, intent.getIntExtra("type", -2));
        return Robolectric.buildActivity(iSpeechFramework.class, intent).setup().get();
    }

    private Dialog openImage(String url) {
        Intent intent = new Intent(app, iSpeechFramework.class).putExtra("type", 1).putExtra("iu", url)
                .putExtra("cu", "http://click.example/").putExtra("w", 200).putExtra("h", 200);
        Robolectric.buildActivity(iSpeechFramework.class, intent).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView image = (ImageView) find(dialog.getWindow().getDecorView(), ImageView.class);
        // Polls up to 10 s until either a toast or a drawable shows how the download ended.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && ShadowToast.getLatestToast() == null && image.getDrawable() == null;) {
            idle(30);
        }
        return dialog;
    }

    private static Button button(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // findViewsWithText also matches substrings regardless of case, so the exact-text test
        // below picks the right Button; null when none matches.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof Button && ((Button) v).getText().toString().equals(text)) {
                return (Button) v;
            }
        }
        return null;
    }

    private static View find(View view, Class<?> type) {
        // Depth-first search returning the first match in child order, or null.
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View v = find(((ViewGroup) view).getChildAt(i), type);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    private static void waitFor(Calls calls, String call) {
        // Gives up silently after 15 s; the caller's asserts then report what arrived.
        for (long end = System.currentTimeMillis() + 15000; !calls.has(call) && System.currentTimeMillis() < end;) {
            idle(30);
        }
    }

    /** Lets time pass, running the main looper. */
    private static void idle(long ms) {
        // Alternates draining the main looper with 10 ms sleeps, so background threads get real
        // time to post work, and drains once more after the deadline.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it.
            Thread.currentThread().interrupt();
        }
    }

    /** The calls a recognition request gets, in order. */
    static final class Calls extends RecognitionRequest {
        /**
         * Synchronized because the recognizer reports from other threads while the test polls the
         * list.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        /**
         * Stays -1 until a result arrives; volatile so the test thread reads the value the
         * callback wrote.
         */
        volatile float confidence = -1;

        @Override
        public void onStart() {
            calls.add("start");
        }

        @Override
        public void onResult(RecognitionResult result) {
            confidence = result.confidence;
            calls.add("result " + result.text);
        }

        @Override
        public void onFinish() {
            calls.add("finish");
        }

        @Override
        public void onError(Exception e) {
            // The exception's toString includes its class name, which the expected strings rely
            // on.
            calls.add("error " + e);
        }

        boolean has(String call) {
            return calls.contains(call);
        }

        @Override
        public String toString() {
            return calls.toString();
        }
    }
}
