/*
 * Stand-in for the device's media provider (authority media), which the Robolectric host doesn't
 * have: the image table (MediaStore.Images.Media: _id, _data, bucket_display_name, datetaken,
 * mime_type) in an in-memory SQLite database, as CommandProcessor.lastPicturePath and the file
 * pickers query it. Rows come in through ContentResolver.insert on .../images/media, as a camera
 * app adds its photos, or through the scanner call ("scan_file") that a camera intent's file
 * output goes through. The host registers it:
 * Robolectric.setupContentProvider(MediaStandIn.class, "media").
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class MediaStandIn extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_display_name TEXT,"
                + " datetaken INTEGER, mime_type TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String where = selection == null ? "1" : "(" + selection + ")";
        List<String> args = new ArrayList<String>();
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        if (uri.getLastPathSegment().matches("\\d+")) {
            where += " AND _id = ?";
            args.add(String.valueOf(ContentUris.parseId(uri)));
        }
        String columns = projection == null ? "*" : TextUtils.join(", ", projection);
        return db.rawQuery("SELECT " + columns + " FROM images WHERE " + where
                + (sortOrder == null ? "" : " ORDER BY " + sortOrder), args.toArray(new String[0]));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert("images", null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    /** The media scanner: the file comes into the image table, and its content uri goes back. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return null;
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, arg);
        row.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Bundle out = new Bundle();
        out.putParcelable(android.content.Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row));
        return out;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("images", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("images", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }
}
