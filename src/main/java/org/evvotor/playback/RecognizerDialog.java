package org.evvotor.playback;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import DrawImage.DrawCanvas;

/**
 * The recognizer dialog: a status line, the level meter, and the Speak, Stop and Cancel buttons
 * that drive the recognizer. The recording thread calls reset and begin; the session's handler
 * calls updateDisplay, setLevel and finishDisplay.
 */
public final class RecognizerDialog extends Dialog {

	static final String TAG = "RecognizerDialog";
	private static RecognizerDialog instance;

	final Context context;
	final View view;
	private final TextView status;
	private final DrawCanvas visualizer;

	public RecognizerDialog(Activity activity) {
		super(activity);
		context = activity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.rgb(0x30, 0x30, 0x30)));

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		status = new TextView(activity);
		status.setTextColor(Color.WHITE);
		status.setText("Press Speak");
		layout.addView(status);
		visualizer = new DrawCanvas(activity);
		layout.addView(visualizer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2 * pad));

		LinearLayout buttons = new LinearLayout(activity);
		layout.addView(buttons);
		addButton(buttons, "Speak", new SpeakClickListener(this));
		addButton(buttons, "Stop", new StopClickListener(this));
		addButton(buttons, "Cancel", new CancelClickListener(this));
		setContentView(layout);
		view = layout;
		instance = this;
	}

	private void addButton(LinearLayout row, String text, View.OnClickListener listener) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(listener);
		row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
	}

	/** The recognizer dialog last created, or null. */
	public static RecognizerDialog current() {
		return instance;
	}

	public DrawCanvas getVisualizer() {
		return visualizer;
	}

	/** Back to the idle look (from any thread). */
	public void reset() {
		view.post(new Runnable() {
			public void run() {
				status.setText("Press Speak");
				visualizer.setLevel(0);
			}
		});
		view.post(new ClearBackgroundTask(this));
	}

	/** Recording has begun (from any thread). */
	public void begin() {
		view.post(new Runnable() {
			public void run() {
				status.setText("Listening...");
				view.setBackgroundColor(Color.rgb(0x1B, 0x5E, 0x20));
			}
		});
	}

	/** Recording is over; the voice API is at work. */
	public void updateDisplay() {
		status.setText("Recognizing...");
		visualizer.setLevel(0);
	}

	/** Recognition is over. */
	public void finishDisplay() {
		status.setText("Done");
		new ClearBackgroundTask(this).run();
	}

	public void setLevel(int level) {
		visualizer.setLevel(level);
	}

	/** Closes the dialog and the activity that shows it. */
	@Override
	public void dismiss() {
		super.dismiss();
		if (getOwnerActivity() != null) {
			getOwnerActivity().finish();
		}
	}
}
