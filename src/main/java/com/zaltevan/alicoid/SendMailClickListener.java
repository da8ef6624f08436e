/*
 * Sends the pending mail to the address picked from emails: a LookupResult titled with lastMailTo
 * and holding a new Label with only the picked name goes to sendMailToContact, then the sendMail
 * command leaves the queue.
 */
package com.zaltevan.alicoid;

import android.content.DialogInterface;

import com.zaltevan.alicoid.model.Label;
import com.zaltevan.alicoid.model.LookupResult;

import java.util.LinkedList;

final class SendMailClickListener implements DialogInterface.OnClickListener {
	final AlicoidActivity activity;
	private final LinkedList emails;
	
	SendMailClickListener(AlicoidActivity activity, LinkedList emails) {
		this.activity = activity;
		this.emails = emails;
	}
	
	public final void onClick(DialogInterface d, int idx) {
		// Subject, message and attachment are read from dataHandler, so they must be set before
		// the dialog opens.
		LookupResult result = new LookupResult();
		Label label = new Label();
		label.name = ((Label)emails.get(idx)).name;
		result.labels.add(label);
		result.title = activity.dataHandler.lastMailTo;
		activity.dataHandler.sendMailToContact(result, activity.dataHandler.lastMailTo, activity.dataHandler.lastMailSubj, activity.dataHandler.lastMailMsg, activity.dataHandler.lastMailAttachment);
		activity.dataHandler.commandQueue.removeCommand("sendMail");
	}
}
