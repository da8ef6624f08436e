/*
 * Builds a title-less dialog with a looping three-colour frame animation above one button. It
 * keeps the most recently created instance in a static field for current(). Instances come only
 * from create(). Each start hands the dialog to a new AnimationHandler, and dismiss also finishes
 * the owner activity.
 */
package org.evvotor.playback;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The processing dialog: a frame animation that runs while it shows, and a button.
 */
public final class AnimationDialog extends Dialog {

	/**
	 * Every create() call replaces this, and the earlier dialog stays open; current() just stops
	 * returning it.
	 */
	private static AnimationDialog instance;

	final ImageView animationView;
	private final Button button;

	private AnimationDialog(Activity activity) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		AnimationDrawable frames = new AnimationDrawable();
		for (int color : new int[] { Color.rgb(0x1E, 0x88, 0xE5), Color.rgb(0x43, 0xA0, 0x47), Color.rgb(0xFB, 0x8C, 0x00) }) {
			// Each frame lasts 250 ms, so one pass over the three colours takes 750 ms before it
			// repeats.
			frames.addFrame(new ColorDrawable(color), 250);
		}
		frames.setOneShot(false);
		animationView = new ImageView(activity);
		animationView.setBackgroundDrawable(frames);
		// 48 dp in pixels: at density 2.0 the square view is 96 by 96 px.
		int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
		layout.addView(animationView, new LinearLayout.LayoutParams(size, size));
		button = new Button(activity);
		button.setText("Dismiss");
		layout.addView(button);
		setContentView(layout);
	}

	public static AnimationDialog create(Activity activity) {
		instance = new AnimationDialog(activity);
		return instance;
	}

	/** The dialog last created, or null. */
	public static AnimationDialog current() {
		return instance;
	}

	public void setButtonListener(View.OnClickListener listener) {
		button.setOnClickListener(listener);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Sent on every start, so each new showing gets a fresh AnimationHandler.
		new AnimationHandler(this).sendEmptyMessage(0);
	}

	/** Closes the dialog and the activity that shows it. */
	@Override
	public void dismiss() {
		super.dismiss();
		// Without an owner activity, only the dialog closes.
		if (getOwnerActivity() != null) {
			getOwnerActivity().finish();
		}
	}
}
