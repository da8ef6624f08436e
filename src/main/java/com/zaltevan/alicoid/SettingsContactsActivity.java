/*
 * Lists the stored contact aliases, the label and contact id rows of contact_aliases, as "label
 * (display name)" strings and lets the user delete them. Each contact id is turned into a name
 * through lookupContact, a query on the platform contacts provider, both when the list is built
 * and again when deleting. The database and the row cursor stay in fields for deleteAlias; the
 * delete listeners pass the list string, from API 14 on by swipe and below by tap.
 */
package com.zaltevan.alicoid;

import android.app.ActionBar;
import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltevan.alicoid.model.LookupResult;
import com.zaltevan.alicoid.resources.Id;
import com.zaltevan.alicoid.resources.Layout;
import com.zaltevan.alicoid.resources.Strings;

import java.util.ArrayList;

public class SettingsContactsActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener {

    /**
     * Stays open after onCreate and is rewound by deleteAlias, which walks these same rows.
     */
    private Cursor cursor=null;
    private SQLiteDatabase database=null;
    private AliasDatabaseHelper dbHelper=null;

    ArrayList<String> labels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(Layout.settings_bindings);

		ListView listView = (ListView)findViewById(android.R.id.list);
		TextView placeholder = (TextView)findViewById(Id.hint_contacts); 
		dbHelper = new AliasDatabaseHelper(this);
		database = dbHelper.getWritableDatabase();
		try {
			cursor=database.rawQuery("select label,contact_id from contact_aliases ORDER BY label ASC",
					new String[] {});
		}
		catch (SQLiteException e) {
			// A failing query is treated as a missing table, so the schema is created and the
			// query made again.
			dbHelper.onCreate(database);
			cursor=database.rawQuery("select label,contact_id from contact_aliases ORDER BY label ASC",
					new String[] {});
		}

		labels = new ArrayList<String>();
		if (cursor.getCount()>0) {
			cursor.moveToFirst();
			while (!(cursor.isAfterLast()) ) {

				// One provider query per alias row; example: label "office" with contact id "17"
				// whose display name is "Front Desk" shows as "office (Front Desk)".
				String contactTitle = lookupContact(cursor.getString(1)).title;
				String label = cursor.getString(0);
				labels.add(label+" ("+contactTitle+")");

				cursor.moveToNext();
			}
		}
		if(labels.size() == 0) {
			listView.setVisibility(View.GONE);
			placeholder.setVisibility(View.VISIBLE);
		}
		final ContactsAdapter adapter = new ContactsAdapter(this, this, labels);
		listView.setAdapter(adapter);

		// swipe to delete from API 14 on, tap to delete below
		if(AlicoidApplication.sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			SwipeDismissTouchListener touchListener =
					new SwipeDismissTouchListener(listView,
							new ContactsDeleteListener(SettingsContactsActivity.this, adapter, listView, placeholder));
			listView.setOnTouchListener(touchListener);
			listView.setOnScrollListener(touchListener.createScrollListener());

			Toast.makeText(getApplicationContext(), getString(Strings.swipe_to_delete), Toast.LENGTH_SHORT).show();
		} else {
			listView.setOnItemClickListener(new ContactsItemClickListener(SettingsContactsActivity.this, listView, placeholder, adapter));
			Toast.makeText(getApplicationContext(), getString(Strings.tap_to_delete), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Rows match on the rebuilt title, and each is deleted by its label and contact id.
	 */
	public final void deleteAlias(String title) {
		this.cursor.moveToFirst();
		while (!(this.cursor.isAfterLast())) {
			// The name is looked up again here, so a contact renamed since the list was built no
			// longer matches its list string and its row is kept; every matching row is deleted.
			if(title.equals(this.cursor.getString(0)+" ("+lookupContact(this.cursor.getString(1)).title+")")) {
				this.database.delete("contact_aliases", "label = ? AND contact_id = ?",
						new String[]{this.cursor.getString(0), this.cursor.getString(1)});
			}
			this.cursor.moveToNext();
		}
	}

	public boolean onPreferenceClick(Preference preference) {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(com.zaltevan.alicoid.resources.Menu.menu_listview, menu);
		ActionBar actionBar = getActionBar();
		actionBar.setSubtitle("Kontakte");
		actionBar.setTitle("Verknüpfungen");
		return true;
	}

	/**
	 * Every menu item counts as handled and nothing is done.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

	@Override
	protected void onResume() {
		// Runs after onCreate as well, replacing the helper and database opened there; onPause
		// closes the current pair.
		dbHelper=new AliasDatabaseHelper(this);
		database=dbHelper.getWritableDatabase();
		super.onResume();
	}
	@Override
	protected void onPause() {
		database.close();
		dbHelper.close();
		super.onPause();
	}

	/**
	 * Queries contacts by _ID and takes the DISPLAY_NAME of the first row; with no matching
	 * contact the title is left as a new LookupResult has it.
	 */
	private LookupResult lookupContact(String contactId) {
		ContentResolver resolver = getContentResolver();
		Cursor people = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts._ID + " = ?", new String[]{contactId}, null);
		LookupResult result = new LookupResult();

		people.moveToFirst();
		if (!(people.isAfterLast()))  {
			int nameFieldColumnIndex = people.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			result.title = people.getString(nameFieldColumnIndex);
		}
		// The provider cursor is closed before returning, since only the name is kept.
		people.close();

		return result;
	}
}
