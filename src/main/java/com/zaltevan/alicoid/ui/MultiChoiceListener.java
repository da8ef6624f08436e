/*
 * Writes each checkbox change into the preference's checkedStates, the same array passed to the
 * dialog, so onDialogClosed sees the final choices.
 */
package com.zaltevan.alicoid.ui;

import android.content.DialogInterface;

final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final MultiSelectListPreference preference;

    MultiChoiceListener(MultiSelectListPreference preference) {
        this.preference = preference;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
        preference.checkedStates[which] = isChecked;
    }
}
