/*
 * Stand-in for the device's contacts provider (authority com.android.contacts), which the
 * Robolectric host doesn't have: contacts and their data rows (phone numbers, e-mail addresses,
 * postal addresses, birthdays) in an in-memory SQLite database, queried as CommandProcessor and
 * CalendarEventLoader query them (contacts, data, data/phones, data/emails; data rows carry the
 * contact's display_name), and phone_lookup/<number> as SMSReceiver asks it (the contacts with a
 * number that PhoneNumberUtils.compare finds equal, as the device's provider matches them). Rows
 * come in through ContentResolver.insert on .../contacts and .../data, as a contacts app adds them.
 * The host registers it:
 * Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts").
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ContactsStandIn extends ContentProvider {
    private static final String PHONE = "vnd.android.cursor.item/phone_v2";
    private static final String EMAIL = "vnd.android.cursor.item/email_v2";
    private static final String DATA = "SELECT data.*, contacts.display_name FROM data JOIN contacts"
            + " ON contacts._id = data.contact_id";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, has_phone_number INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, data1 TEXT,"
                + " data2 INTEGER, data3 TEXT, data4 TEXT, data7 TEXT, data9 TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        List<String> args = new ArrayList<String>();
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        String from = "contacts";
        String where = selection == null ? "1" : "(" + selection + ")";
        if (segments.get(0).equals("data")) {
            from = "(" + DATA + ")";
            if (segments.size() > 1) {
                where += " AND mimetype = ?";
                args.add(segments.get(1).equals("phones") ? PHONE : EMAIL);
            }
        } else if (segments.get(0).equals("phone_lookup")) {
            String ids = "";
            Cursor phones = db.rawQuery("SELECT contact_id, data1 FROM data WHERE mimetype = ?", new String[] { PHONE });
            while (phones.moveToNext()) {
                if (PhoneNumberUtils.compare(phones.getString(1), segments.get(1))) {
                    ids += ids.isEmpty() ? "?" : ", ?";
                    args.add(phones.getString(0));
                }
            }
            phones.close();
            where += " AND _id IN (" + ids + ")";
        } else if (segments.size() > 1) {
            where += " AND _id = ?";
            args.add(String.valueOf(ContentUris.parseId(uri)));
        }
        String columns = projection == null ? "*" : TextUtils.join(", ", projection);
        return db.rawQuery("SELECT " + columns + " FROM " + from + " WHERE " + where
                + (sortOrder == null ? "" : " ORDER BY " + sortOrder), args.toArray(new String[0]));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = uri.getPathSegments().get(0);
        long id = db.insert(table, null, values);
        if (table.equals("data") && PHONE.equals(values.getAsString("mimetype"))) {
            db.execSQL("UPDATE contacts SET has_phone_number = 1 WHERE _id = ?", new Object[] { values.get("contact_id") });
        }
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(uri.getPathSegments().get(0), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(uri.getPathSegments().get(0), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
