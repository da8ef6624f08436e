/*
 * Handles a tap on the weather banner by starting the launch intent of a fixed package; on any
 * exception it asks the command processor to open a fixed web page.
 */
package com.zaltevan.alicoid.ui.chat;

import android.content.Intent;
import android.view.View;

final class WeatherClickListener implements View.OnClickListener {
    final WeatherItem owner;

    WeatherClickListener(WeatherItem weatherItem) {
        owner = weatherItem;
    }

    @Override
    public final void onClick(View v) {
        try {
            Intent intent = owner.context.getPackageManager().getLaunchIntentForPackage("com.mg.android");
            owner.context.startActivity(intent);
        } catch (Exception ex) {
            // Also reached when that package is missing, because the launch intent is then null
            // and startActivity throws.
            owner.opener.openUrl("http://www.appsite.example/alicoid/t.php?id=1");
        }
    }
}
