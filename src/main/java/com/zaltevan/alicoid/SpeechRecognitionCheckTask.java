/*
 * Runs off the UI thread and first starts a license check when no token is held. It then starts
 * voice recognition only if some activity resolves the speech-recognition intent. Otherwise it
 * disables the button and posts an error dialog. If a token is present afterwards, it posts
 * TrialPromptRunnable to the UI thread.
 */
package com.zaltevan.alicoid;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.speech.RecognizerIntent;
import android.util.Log;

import com.zaltevan.alicoid.resources.Strings;

/**
 * Checks the license and whether a speech recognizer is installed, then starts voice recognition.
 */
final class SpeechRecognitionCheckTask extends AsyncTask {
    final AlicoidActivity activity;

    private SpeechRecognitionCheckTask(AlicoidActivity activity) {
        this.activity = activity;
    }

    SpeechRecognitionCheckTask(AlicoidActivity activity, byte marker) {
        this(activity);
    }

    protected final Object doInBackground(Object... params) {
        return this.checkSpeechRecognition();
    }

    private Void checkSpeechRecognition() {
        if (!this.activity.hasToken()) {
            // checkAccess only starts the check, and the activity's callback receives the answer.
            this.activity.licenseChecker.checkAccess(this.activity.licenseCheckerCallback);
        }

        try {
            // An empty list of matching activities takes the error path, the same as an
            // ActivityNotFoundException below.
            if (
                this.activity.getPackageManager().queryIntentActivities(
                    new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0
                ).size() != 0
            ) {
                this.activity.startVoiceRecognition();
            } else {
                this.activity.postDisableButton();
                this.activity.postErrorDialog(Strings.no_stt, Strings.stt_must_be_installed);
            }
        } catch (ActivityNotFoundException ex) {
            Log.e("alicoid", ex.getStackTrace().toString());
            this.activity.postDisableButton();
            this.activity.postErrorDialog(Strings.no_stt, Strings.stt_must_be_installed);
        }

        // hasToken is checked again, so a token obtained during the steps above also leads to the
        // prompt.
        if (this.activity.hasToken()){
            // Posted to the UI thread because this method runs in doInBackground.
            this.activity.runOnUiThread(new TrialPromptRunnable(this));
        }

        return null;
    }
}
