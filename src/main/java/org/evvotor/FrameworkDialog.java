/*
 * The constructor builds a vertical layout of a text line and a button. The button closes the
 * dialog through the overridden dismiss, which also finishes the owner activity when there is one.
 */
package org.evvotor;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The SDK's own dialog: its name and a button that closes it with the activity that shows it.
 */
final class FrameworkDialog extends Dialog {

	FrameworkDialog(Activity activity) {
		super(activity);
		setTitle("Speech SDK");
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(activity);
		text.setText("www.evvotor.org");
		layout.addView(text);
		Button button = new Button(activity);
		button.setText("Dismiss");
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This calls the overridden dismiss, so the click also ends the activity.
				dismiss();
			}
		});
		layout.addView(button);
		setContentView(layout);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Without an owner activity, the dialog just closes.
		if (getOwnerActivity() != null) {
			getOwnerActivity().finish();
		}
	}
}
