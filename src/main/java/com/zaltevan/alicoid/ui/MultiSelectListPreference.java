/*
 * Stores several choices of a list preference as one string of entry values joined by |.
 * syncChecked rebuilds checkedStates from the saved string whenever the entries or the value
 * change and when the dialog opens. The dialog's checkboxes edit that array through
 * MultiChoiceListener. A positive close joins the checked values and saves them if the change
 * listener accepts the new value.
 */
package com.zaltevan.alicoid.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class MultiSelectListPreference extends ListPreference {

    boolean[] checkedStates;

    public MultiSelectListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiSelectListPreference(Context context) {
        super(context);
    }

    @Override
    public void setEntries(CharSequence[] entries) {
        super.setEntries(entries);
        syncChecked();
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        syncChecked();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        syncChecked();
        builder.setMultiChoiceItems(getEntries(), checkedStates, new MultiChoiceListener(this));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Cancel keeps the saved value; the checkbox changes remain only in checkedStates until
        // the next syncChecked.
        if (!positiveResult) {
            return;
        }

        CharSequence[] values = getEntryValues();
        ArrayList<CharSequence> newValues = new ArrayList<CharSequence>();

        for (int i = 0; i < values.length; i++) {
            if (checkedStates[i]) {
                newValues.add(values[i]);
            }
        }

        // Example: with values a, b and c, checking a and c saves a|c; checking none saves an
        // empty string.
        String value = joinValues(newValues.toArray(new CharSequence[newValues.size()]));

        if (callChangeListener(value)) {
            setValue(value);
        }
    }

    private void syncChecked() {
        // Entries may come before their values; until then nothing is checked.
        CharSequence[] values = getEntryValues() == null ? new CharSequence[0] : getEntryValues();
        checkedStates = new boolean[values.length];
        String value = getValue();

        if (value != null) {
            HashSet<String> savedValues = new HashSet<String>(Arrays.asList(splitValues(value)));

            for (int i = 0; i < values.length; i++) {
                checkedStates[i] = savedValues.contains(values[i]);
            }
        }
    }

    public static String[] splitValues(String value) {
        // Null and empty input both give no values; a value that itself contains | would come back
        // split in two.
        return (value == null || value.length() == 0) ? new String[0] : value.split("\\|");
    }

    private static String joinValues(CharSequence... values) {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < values.length; i++) {
            builder.append(values[i]);

            if (i < values.length - 1) {
                builder.append("|");
            }
        }

        return builder.toString();
    }

}
