/*
 * Finishes a pending call, mail, SMS or proximity-alert command once the user picks in a contact
 * dialog. The command's arguments are read from fields of activity.dataHandler rather than passed
 * in, so those pending values must be set there before the dialog is shown. Position actionBase
 * runs the action with an empty LookupResult, other positions take the picked entry from items,
 * and each of these removes the matching command from the queue.
 */
package com.zaltevan.alicoid;

import android.content.DialogInterface;

import com.zaltevan.alicoid.model.LookupResult;

import java.util.LinkedList;

final class ContactActionClickListener implements DialogInterface.OnClickListener {
	final AlicoidActivity activity;
	/**
	 * Dialog position of the action entry; positions other than this one, and other than
	 * actionBase+1 for kind 4, are used directly as indexes into items.
	 */
	private final int actionBase;
	private final int kind;
	private final LinkedList items;
	
	ContactActionClickListener(AlicoidActivity activity, int actionBase, int kind, LinkedList items) {
		this.activity = activity;
		this.actionBase = actionBase;
		this.kind = kind;
		this.items = items;
	}
	
	// kind: 1 call, 2 mail, 3 SMS, 4 proximity alert
	public final void onClick(DialogInterface d, int idx) {
		// Checked before the actionBase branch: for kind 4 the position after actionBase runs the
		// proximity alert with a result titled lastLabel, and it leaves addContactProxAlert in the
		// queue. Without this branch that position would be looked up in items.
		if(idx == this.actionBase+1 && this.kind == 4) {
			LookupResult result = new LookupResult();
			result.title = activity.dataHandler.lastLabel;
			activity.dataHandler.proxContact(result, activity.dataHandler.lastLabel, activity.dataHandler.lastProxMessage, activity.dataHandler.lastProxMode, activity.dataHandler.lastProxAlt);
		} else if(idx == this.actionBase) {
			// A kind outside 1 to 4 matches no case and does nothing here or in the else branch.
			switch (this.kind) {
				case 1:
					activity.dataHandler.callContact(new LookupResult(), activity.dataHandler.callTarget, activity.dataHandler.callType);
					activity.dataHandler.commandQueue.removeCommand("callContact");
					break;
				case 2:
					activity.dataHandler.sendMailToContact(new LookupResult(), activity.dataHandler.lastMailTo, activity.dataHandler.lastMailSubj, activity.dataHandler.lastMailMsg, activity.dataHandler.lastMailAttachment);
					activity.dataHandler.commandQueue.removeCommand("sendMailContact");
					break;
				case 3:
					activity.dataHandler.sendSms(new LookupResult(), activity.dataHandler.lastContact, activity.dataHandler.lastSmsBody, activity.dataHandler.smsMode);
					activity.dataHandler.commandQueue.removeCommand("sendSMSContact");
					break;
				case 4:
					activity.dataHandler.proxContact(new LookupResult(), activity.dataHandler.lastLabel, activity.dataHandler.lastProxMessage, activity.dataHandler.lastProxMode, activity.dataHandler.lastProxAlt);
					activity.dataHandler.commandQueue.removeCommand("addContactProxAlert");
					break;
			}
		} else {
			// A picked contact with a non-null title is first saved as the alias for the pending
			// target, then used for the action; the spoken choice is dropped.
			switch (this.kind) {
				// Example: with actionBase 3 and kind 1, idx 0 takes items.get(0), saves it as
				// alias for callTarget if it has a title, and calls it with callType; idx 3 calls
				// with an empty LookupResult instead.
				case 1:
					if(((LookupResult)items.get(idx)).title != null) {
						activity.dataHandler.addContactAlias(((LookupResult)items.get(idx)), activity.dataHandler.callTarget);
					}
					activity.dataHandler.callContact(((LookupResult)items.get(idx)), activity.dataHandler.callTarget, activity.dataHandler.callType);
					activity.dataHandler.commandQueue.removeCommand("callContact");
					break;
				case 2:
					if(((LookupResult)items.get(idx)).title != null) {
						activity.dataHandler.addContactAlias(((LookupResult)items.get(idx)), activity.dataHandler.lastMailTo);
					}
					activity.dataHandler.sendMailToContact(((LookupResult)items.get(idx)), activity.dataHandler.lastMailTo, activity.dataHandler.lastMailSubj, activity.dataHandler.lastMailMsg, activity.dataHandler.lastMailAttachment);
					activity.dataHandler.commandQueue.removeCommand("sendMailContact");
					break;
				case 3:
					if(((LookupResult)items.get(idx)).title != null) {
						activity.dataHandler.addContactAlias(((LookupResult)items.get(idx)), activity.dataHandler.lastContact);
					}
					activity.dataHandler.sendSms(((LookupResult)items.get(idx)), activity.dataHandler.lastContact, activity.dataHandler.lastSmsBody, activity.dataHandler.smsMode);
					activity.dataHandler.commandQueue.removeCommand("sendSMSContact");
					break;
				case 4:
					if(((LookupResult)items.get(idx)).title != null) {
						activity.dataHandler.addContactAlias(((LookupResult)items.get(idx)), activity.dataHandler.lastLabel);
					}
					activity.dataHandler.proxContact(((LookupResult)items.get(idx)), activity.dataHandler.lastLabel, activity.dataHandler.lastProxMessage, activity.dataHandler.lastProxMode, activity.dataHandler.lastProxAlt);
					activity.dataHandler.commandQueue.removeCommand("addContactProxAlert");
					break;
			}
		}
	}
}
