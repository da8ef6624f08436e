/*
 * Holds voice commands that wait for a reply, and runs one when the user's next input matches it.
 * Each entry sits at the same index in three parallel lists: a command name, its argument list,
 * and a source string the input must hit. enqueue appends an entry and marks the controller as
 * waiting. dispatchMatching picks the first matching entry, runs the branch for its name through
 * the controller and removes it, and for list dialogs also drops the paired command. removeCommand
 * clears all entries of one name.
 */
package com.zaltevan.alicoid;

import android.util.Log;

import com.zaltevan.alicoid.model.Label;
import com.zaltevan.alicoid.model.LookupResult;
import com.zaltevan.alicoid.model.Suggestion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PendingCommandQueue {
    /**
     * commands, arguments and sources must always be added to and removed from together, so that
     * one index names one entry.
     */
    private List<String> commands;
    private List<List<Object>> arguments;
    private List<String> sources;
    final CommandProcessor controller;

    public PendingCommandQueue(CommandProcessor controller)
    {
        this.controller = controller;
        commands = new ArrayList<String>();
        arguments = new ArrayList<List<Object>>();
        sources = new ArrayList<String>();
    }

    public final void enqueue(String command, List<Object> args, String source)
    {
        commands.add(command);
        arguments.add(args);
        sources.add(source);
        // The flag is set for each added entry, even when earlier entries are still queued.
        controller.waitingForReply = true;
    }

    // Runs the first queued command whose source is empty or contains a word of the input
    public final boolean dispatchMatching(String input)
    {
        // Entries are tried in queue order and, within an entry, word by word, so at most one
        // entry is handled per input. For example, with sources ["maps", ""] and input "show
        // maps", entry 0 matches on "maps" before entry 1 is tried.
        for (int i = 0; i < commands.size(); i++) {
            for (String word : input.split(" ")) {
                // This is a substring test on the source, so a word like "a" also hits the source
                // "maps", and an empty word from doubled spaces hits any source.
                if (sources.get(i).equals("") ||
                    (sources.get(i).contains(word))) {
                    Log.e(CommandProcessor.TAG, "checking: " + commands.get(i) +
                            " (" + sources.get(i) + ")");
                    // Each entry holds one command name, so at most one of the branches below does
                    // work, and names not listed here are simply removed.
                    if (commands.get(i).equals("showMaps")) {
                        // Arguments 0 and 1 are parsed as doubles and argument 2 as an int, all
                        // from their string forms. A non-numeric value throws
                        // NumberFormatException.
                        controller.openMap(Double.parseDouble(arguments.get(i).get(0)
                                                .toString()), Double.parseDouble(arguments.get(i).get(1)
                                                .toString()), Integer.parseInt(arguments.get(i).get(2)
                                                .toString()), null);
                    }
                    if (commands.get(i).equals("postFacebook")) {
                        controller.openFacebookPost(arguments.get(i).get(0).toString());
                    }
                    if (commands.get(i).equals("call")) {
                        // Argument 0 must be a Suggestion, otherwise the cast throws
                        // ClassCastException.
                        controller.placeCall((Suggestion)arguments.get(i).get(0));
                    }
                    if (commands.get(i).equals("say")) {
                        Log.e(CommandProcessor.TAG, "params size: " + arguments.get(i).size());
                        controller.sayIn(arguments.get(i).get(0).toString(), controller
                                .ctx.languageCode);
                        // A second argument equal to "quit" sets pendingSmsReadout after the text
                        // has been handed to sayIn.
                        if(arguments.get(i).size() > 1 && arguments.get(i).get(1).toString()
                                .equals("quit")) {
                            controller.ctx.pendingSmsReadout = true;
                        }
                    }
                    if (commands.get(i).equals("quit")) {
                        // While speech is still running, finishing is deferred by setting
                        // pendingSmsReadout; otherwise the activity finishes at once.
                        if(controller.ctx.speakingCount > 0)
                            controller.ctx.pendingSmsReadout = true;
                        else
                            controller.ctx.finish();
                    }
                    // Argument 0 is the list of labels offered, and argument 1 is the LookupResult
                    // to send to.
                    if (commands.get(i).equals("sendMail")) {
                        // Choices are 1 to 9. A number matches if it equals the whole input, the
                        // current word, or digitFromWord of that word.
                        for(Integer j = 1; j < 10; j++) {
                            if(input.equals(j.toString()) || controller.digitFromWord(word)
                                        == j || word.equals(j.toString())) {
                                List<Label> labels = (List<Label>)arguments.get(i).get(0);
                                LookupResult result = (LookupResult)arguments.get(i).get(1);
                                // Choices are one-based while the lists are zero-based. For
                                // example, input "2" with three labels copies labels[1].name into
                                // the result's first label and sends the mail. Input "5" with
                                // three labels sends nothing, leaves the dialog open, and still
                                // removes the entry.
                                if(j <= labels.size()) {
                                    result.labels.getFirst().name = labels.get(j - 1).name;
                                    controller.ctx.currentDialog.dismiss();
                                    controller.sendMailToContact(result, controller.lastMailTo,
                                        controller.lastMailSubj, controller.lastMailMsg,
                                        controller.lastMailAttachment);
                                }
                                break;
                            }
                        }
                    }
                    if (commands.get(i).equals("callContact")) {
                        // Uses the same one-to-nine choice as sendMail. Argument 0 holds the
                        // candidate contacts, and the chosen contact is saved as an alias for
                        // callTarget before it is called with callType.
                        for(Integer j = 1; j < 10; j++) {
                            if(input.equals(j.toString()) || controller.digitFromWord(word)
                                        == j || word.equals(j.toString())) {
                                List<LookupResult> contacts = (List<LookupResult>)arguments.
                                        get(i).get(0);
                                if(j <= contacts.size()) {
                                    controller.ctx.currentDialog.dismiss();
                                    controller.addContactAlias(contacts.get(j - 1),
                                            controller.callTarget);
                                    controller.callContact(contacts.get(j - 1), controller
                                        .callTarget, controller.callType);
                                }
                                break;
                            }
                        }
                    }
                    if (commands.get(i).equals("sendMailContact")) {
                        // Works like callContact, but the alias is saved for lastMailTo, the
                        // contact_saved message is spoken with the contact's title, and the last
                        // mail fields are sent to that contact.
                        for(Integer j = 1; j < 10; j++) {
                            if(input.equals(j.toString()) || controller.digitFromWord(word)
                                        == j || word.equals(j.toString())) {
                                List<LookupResult> contacts = (List<LookupResult>)arguments.
                                        get(i).get(0);
                                if(j <= contacts.size()) {
                                    controller.ctx.currentDialog.dismiss();
                                    controller.addContactAlias(contacts.get(j - 1),
                                            controller.lastMailTo);
                                    controller.say(String.format(controller.getString(R.string
                                            .contact_saved), contacts.get(j - 1).title));
                                    controller.sendMailToContact(contacts.get(j - 1),
                                        controller.lastMailTo, controller.lastMailSubj, controller
                                        .lastMailMsg, controller.lastMailAttachment);
                                }
                                break;
                            }
                        }
                    }
                    if (commands.get(i).equals("sendSMSContact")) {
                        // Works like sendMailContact, but the alias uses lastContact and the
                        // message goes out through sendSms with lastSmsBody and smsMode.
                        for(Integer j = 1; j < 10; j++) {
                            if(input.equals(j.toString()) || controller.digitFromWord(word)
                                        == j || word.equals(j.toString())) {
                                List<LookupResult> contacts = (List<LookupResult>)arguments.
                                        get(i).get(0);
                                if(j <= contacts.size()) {
                                    controller.ctx.currentDialog.dismiss();
                                    controller.addContactAlias(contacts.get(j - 1),
                                            controller.lastContact);
                                    controller.say(String.format(
                                            controller.getString(R.string.contact_saved),
                                            contacts.get(j - 1).title));
                                    controller.sendSms(contacts.get(j - 1),
                                        controller.lastContact, controller.lastSmsBody,
                                        controller.smsMode);
                                }
                                break;
                            }
                        }
                    }
                    // Names a paired command whose remaining entries are dropped after this entry
                    // is removed.
                    String removeCmd = null;
                    if (commands.get(i).equals("launchApp")) {
                        for (Integer j = 1; j < 10; j++) {
                            if (input.equals(j.toString()) ||
                              (controller.digitFromWord(word) == j) ||
                              (word.equals(j.toString()))) {
                                // Argument 0 holds the displayed choices, argument 2 the spoken
                                // query, and argument 3 one map per choice whose "pkg" key holds
                                // the package. Argument 1 is not read here.
                                CharSequence[] choices = (CharSequence[]) arguments.get(i).get(0);
                                String query = (String) arguments.get(i).get(2);
                                List<HashMap<String, String>> idMap = (List<HashMap<String, String>>) arguments.get(i).get(3);
                                // A number past the last choice ends the search without saving
                                // anything.
                                if(j > choices.length)
                                    break;
                                CharSequence choice = choices[j - 1];
                                HashMap<String, String> selectedIdMap = idMap.get(j - 1);
                                controller.ctx.currentDialog.dismiss();
                                // Saves the query as an alias for the chosen package, after which
                                // pending showList entries are dropped.
                                controller.saveAppAlias(choice.toString(), selectedIdMap.get("pkg"), query);
                                controller.say(controller.getString(
                                        R.string.package_alias_saved));
                                removeCmd = "showList";
                            }
                        }
                    }
                    // Uses the same argument layout as launchApp, with each map keyed by "device".
                    // Entries need at least five arguments, and seven when argument 4 is set.
                    if (commands.get(i).equals("fhem")) {
                        for (Integer j = 1; j < 10; j++) {
                            if (input.equals(j.toString()) ||
                              (controller.digitFromWord(word) == j) ||
                              (word.equals(j.toString()))) {
                                CharSequence[] choices = (CharSequence[]) arguments.get(i).get(0);
                                String query = (String) arguments.get(i).get(2);
                                List<HashMap<String, String>> idMap = (List<HashMap<String, String>>) arguments.get(i).get(3);
                                if(j > choices.length)
                                    break;
                                CharSequence choice = choices[j - 1];
                                HashMap<String, String> selectedIdMap = idMap.get(j - 1);
                                controller.ctx.currentDialog.dismiss();
                                removeCmd = "showListDevices";
                                choice.toString();
                                // Arguments 4 to 6 (reading, default, say) are set for a get.
                                if (arguments.get(i).get(4) != null) {
                                    // A get sends the request for the chosen device and stores the
                                    // query as a binding to it. Otherwise applyDevice receives the
                                    // device and the query.
                                    controller.ctx.sendFhemGet(selectedIdMap.get("device"), (String) arguments.get(i).get(4),
                                            (String) arguments.get(i).get(5), (String) arguments.get(i).get(6));
                                    controller.saveBinding(query, selectedIdMap.get("device"));
                                } else {
                                    controller.applyDevice(selectedIdMap.get("device"), query);
                                }
                                controller.say(controller.getString(
                                        R.string.device_alias_saved));
                            }
                        }
                    }
                    // Shows the alias dialog from the map in argument 1, titled by argument 2.
                    // Pending launchApp entries are dropped only after showAliasDialog returns, so
                    // launchApp and showList each clear the other.
                    if (commands.get(i).equals("showList")) {
                        Map<CharSequence, String> idMap = (Map<CharSequence, String>)
                                arguments.get(i).get(1);
                        String title = (String) arguments.get(i).get(2);
                        controller.ctx.currentDialog.dismiss();
                        removeCmd = "launchApp";
                        controller.ctx.showAliasDialog(idMap, title);
                    }
                    // This is the device counterpart of showList: arguments 3 to 5 are passed on
                    // to showDeviceDialog, and pending fhem entries are dropped afterwards.
                    if (commands.get(i).equals("showListDevices")) {
                        Map<CharSequence, String> idMap = (Map<CharSequence, String>)
                                arguments.get(i).get(1);
                        String title = (String) arguments.get(i).get(2);
                        controller.ctx.currentDialog.dismiss();
                        removeCmd = "fhem";
                        controller.ctx.showDeviceDialog(idMap, title, (String) arguments.get(i).get(3),
                                (String) arguments.get(i).get(4), (String) arguments.get(i).get(5));

                    }
                    // Argument 0 lists Suggestion entries, and the text of the chosen one is
                    // dialled through callNumber.
                    if (commands.get(i).equals("doCallNumberList")) {
                        for(Integer j = 1; j < 10; j++) {
                            if(input.equals(j.toString()) || controller.digitFromWord(word)
                                        == j || word.equals(j.toString())) {
                                List<Suggestion> numbers = (List<Suggestion>)arguments
                                        .get(i).get(0);
                                if(j <= numbers.size()) {
                                    controller.ctx.currentDialog.dismiss();
                                    controller.callNumber(numbers.get(j - 1).text);
                                }
                                break;
                            }
                        }
                    }
                    // The matched entry is removed even when its branch did nothing, such as for
                    // an unknown name or an out-of-range number.
                    commands.remove(i);
                    arguments.remove(i);
                    sources.remove(i);
                    if(removeCmd != null)
                        removeCommand(removeCmd);
                    return true;
                }
            }
        }
        // No entry matched any word, so the queue is unchanged.
        return false;
    }

    // Drops every queued entry for the given command
    public final boolean removeCommand(String cmd)
    {
        if (commands.size() > 0) {
            int i = 0;
            // i advances only when nothing is removed, because a removal shifts the next entry
            // into slot i. For example, with [a, b, b, c] and cmd b, i stays at 1 twice, leaving
            // [a, c].
            while (i < commands.size()) {
                if (commands.get(i).equals(cmd)) {
                    commands.remove(i);
                    arguments.remove(i);
                    sources.remove(i);
                } else {
                    i += 1;
                }
            }
            // Returns true whether or not an entry was removed, and also for an empty queue.
            return true;
        }
        return true;
    }
}
