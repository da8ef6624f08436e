/*
 * Background thread that rebuilds the installed-app index. It empties the packages table, then
 * records each installed application's label and package name in two in-memory maps and in that
 * table. Finally it posts a message so that PackageIndexHandler resumes launching lookupKey.
 */
package com.zaltevan.alicoid;

import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PackageIndexer extends Thread {
    final CommandProcessor controller;
    Map<String, String> labelToPackage = new HashMap<String, String>();
    Map<String, String> lowerLabelToPackage = new HashMap<String, String>();
    String lookupKey = null;
    /**
     * The handler is created with the field initializers, so it binds to the looper of the thread
     * that constructs the indexer, not to this worker. That thread therefore needs a looper.
     */
    private Handler handler = new PackageIndexHandler(this);

    public PackageIndexer(CommandProcessor controller, String lookupKey) {
        this.controller = controller;
        this.lookupKey = lookupKey;
    }

    @Override
    public final void run() {
        PackageDbHelper dbHelper = new PackageDbHelper(controller.ctx.getApplicationContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.execSQL("DELETE FROM packages");
            db.execSQL("VACUUM");
        } catch (SQLiteException e) {
            // If clearing fails, the helper's onCreate is run on the open database, and indexing
            // continues.
            dbHelper.onCreate(db);
        }
        PackageManager packageManager = controller.ctx.getPackageManager();
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            CharSequence label = packageManager.getApplicationLabel(packageInfo);

            // When two apps share a label, each map keeps only the last package seen. The
            // lower-case map uses the default locale.
            labelToPackage.put(label.toString(), packageInfo.packageName);
            lowerLabelToPackage.put(label.toString().toLowerCase(), packageInfo.packageName);

            ContentValues cv = new ContentValues();
            cv.put("package", packageInfo.packageName);
            cv.put("label", label.toString());
            // CONFLICT_IGNORE skips a row that would break a table constraint instead of aborting
            // the run.
            db.insertWithOnConflict("packages", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
        }
        db.close();
        handler.sendEmptyMessage(0);
    }
}
