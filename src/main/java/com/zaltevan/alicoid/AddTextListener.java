/*
 * Dialog button listener that puts the text typed into the field into a one-element list and
 * passes it to handleSpeechResult, so typed input reaches it in the same list shape.
 */
package com.zaltevan.alicoid;

import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;

import java.util.ArrayList;

final class AddTextListener implements DialogInterface.OnClickListener {
	private final EditText inputField;
	final AlicoidActivity activity;

	AddTextListener(AlicoidActivity activity, EditText inputField) {
		this.activity = activity;
		this.inputField = inputField;
	}

    public final void onClick(DialogInterface dialog, int whichButton) {
        Editable value = this.inputField.getText();
        ArrayList<String> result = new ArrayList<String>();
        result.add(value.toString());
        activity.handleSpeechResult(result);
    }
}
