/*
 * Calls the number text of the Suggestion picked at idx, then removes the pending doCallNumberList
 * command from the queue.
 */
package com.zaltevan.alicoid;

import android.content.DialogInterface;

import com.zaltevan.alicoid.model.Suggestion;

import java.util.LinkedList;

final class CallNumberClickListener implements DialogInterface.OnClickListener {
	final AlicoidActivity activity;
	private final LinkedList numbers;
	
	CallNumberClickListener(AlicoidActivity activity, LinkedList numbers) {
		this.activity = activity;
		this.numbers = numbers;
	}
	
	public final void onClick(DialogInterface d, int idx) {
		// idx indexes numbers directly, so the dialog's items must be in the same order.
		activity.dataHandler.callNumber(((Suggestion) numbers.get(idx)).text);
		activity.dataHandler.commandQueue.removeCommand("doCallNumberList");
	}
}
