package org.evvotor;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;

import org.evvotor.exception.InitializationException;
import org.evvotor.util.EnvironmentUtil;

/**
 * A {@link android.app.Dialog Dialog} that is displayed upon SpeechEngine
 * instantiation.
 * 
 * @hide
 */
public class LoadingDialog extends Dialog implements Runnable {

    SpeechEngine engine;
    boolean succeeded = false;
    /**
     * Taken at construction. Together with callbackTime, it decides how much longer the dialog
     * stays up.
     */
    long startTime;
    long callbackTime;
    private Activity activity;
    private EngineLoadListener listener;

    /**
     * The dialog stays visible at least this many milliseconds, even when loading finishes sooner.
     */
    final int minDisplayMillis = 1500;

    /**
     * Constructs a {@link LoadingDialog} object from a given
     * {@link android.app.Activity Activity} context.
     * 
     * @param activity
     *            activity context in which to reference during instantiation.
     */
    public LoadingDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // Taken before the engine is requested, so engine startup time counts toward the minimum
        // display.
        this.startTime = System.currentTimeMillis();
        try {
            this.engine = SpeechEngine.getInstance(this.activity);
        } catch (InitializationException e) {
        }

        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        ImageView logo = new ImageView(activity);
        // The logo is loaded through the class loader, not from the app's resources.
        try (InputStream in = LoadingDialog.class
                .getClassLoader()
                .getResourceAsStream("org/evvotor/raw/logo.png")) {
            logo.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
        }
        layout.addView(logo);

        LinearLayout progressRow = new LinearLayout(activity);
        LinearLayout.LayoutParams progressRowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        progressRowParams.setMargins(0, (int) EnvironmentUtil.dpToPx(10f, activity), 0,
                (int) EnvironmentUtil.dpToPx(10f, activity));
        progressRow.setLayoutParams(progressRowParams);
        progressRow.setGravity(Gravity.CENTER);

        ProgressBar bar = new ProgressBar(activity);
        bar.setIndeterminate(true);
        progressRow.addView(bar);
        layout.addView(progressRow);

        Button cancel = new Button(activity);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new CancelClickListener(this));

        layout.addView(cancel);

        setContentView(layout);

        setOnCancelListener(new CancelListener(this));

        listener = new EngineCallback(this);

        // Registered last, after the dialog is fully built, because the callback may dismiss it.
        // Without an engine (e.g. an invalid API key) the load is reported as failed.
        if (engine != null) {
            engine.addListener(listener);
        } else {
            listener.onFailed(null);
        }
    }

    /**
     * Unregisters the engine listener, dismisses the dialog and finishes the
     * owner activity, if any.
     */
    @Override
    public void dismiss() {
        if (engine != null) {
            engine.removeListener(listener);
        }
        super.dismiss();
        if (getOwnerActivity() != null) {
            getOwnerActivity().finish();
        }
    }

    /**
     * Waits out the rest of the minimum display time, then dismisses the
     * dialog.
     */
    public void run() {
        try {
            // Sleeps out the rest of 1500 ms. For example, a callback after 400 ms waits 1100 ms.
            Thread.sleep(minDisplayMillis - (callbackTime - startTime));
        } catch (InterruptedException e) {
            // An interrupt skips the dismissal entirely.
            return;
        }
        this.dismiss();
    }

}
