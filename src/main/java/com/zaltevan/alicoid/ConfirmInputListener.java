package com.zaltevan.alicoid;

import android.content.DialogInterface;
import android.text.Editable;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zaltevan.alicoid.ui.chat.ChatItem;

final class ConfirmInputListener implements DialogInterface.OnClickListener {
	private final CheckBox checkBox;
	private final EditText textField;
	private final ChatItem item;
	final AlicoidActivity activity;

	ConfirmInputListener(AlicoidActivity activity, EditText textField, ChatItem item, CheckBox checkBox) {
		this.activity = activity;
		this.textField = textField;
		this.item = item;
		this.checkBox = checkBox;
	}

	/**
	 * Reads the field and checkbox when the button is pressed and passes them with the chat
	 * item given at construction.
	 */
	public final void onClick(DialogInterface dialog, int whichButton) {
        Editable value = this.textField.getText();
        activity.applyCorrection(this.item, value.toString(), this.checkBox.isChecked());
    }
}
