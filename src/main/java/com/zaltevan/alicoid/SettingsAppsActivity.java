/*
 * Shows the stored app aliases, the label and package rows of the aliases table, as a list of
 * "label (package)" strings and lets the user delete them. The database and a cursor over the rows
 * are kept in fields; the delete listeners call deleteAlias with a list string, which is matched
 * by rebuilding the same string from each row. From API 14 rows are removed by swiping, below by
 * tapping, and an empty list is hidden behind a hint text.
 */
package com.zaltevan.alicoid;

import android.app.ActionBar;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltevan.alicoid.resources.Id;
import com.zaltevan.alicoid.resources.Layout;
import com.zaltevan.alicoid.resources.Strings;

import java.util.ArrayList;

public class SettingsAppsActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener {

    /**
     * Left open after onCreate so deleteAlias can walk the same rows; the building loop leaves it
     * past the last row, so deleteAlias rewinds it first.
     */
    private Cursor cursor=null;
    private SQLiteDatabase database=null;
    private PackageDbHelper dbHelper=null;
    
    ArrayList<String> labels;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(Layout.settings_bindings);

		ListView listView = (ListView)findViewById(android.R.id.list);
		TextView placeholder = (TextView)findViewById(Id.hint_apps); 
	    dbHelper = new PackageDbHelper(this);
	    database = dbHelper.getWritableDatabase();
	    try {
	    	cursor=database.rawQuery("select label,package from aliases ORDER BY label ASC",
	                                new String[] {});
	    }
	    catch (SQLiteException e) {
	      // A failing query is treated as a missing table, so the schema is created on the same
	      // database and the query made again.
	      dbHelper.onCreate(database);
	      cursor=database.rawQuery("select label,package from aliases ORDER BY label ASC",
	                                new String[] {});
	    }
		
		labels = new ArrayList<String>();
		// Guards the walk so an empty table builds an empty list and shows the hint.
		if (cursor.getCount()>0) {
			cursor.moveToFirst();
			while (!(cursor.isAfterLast()) ) {
				String pkg = cursor.getString(1);
				String label = cursor.getString(0);
				// Example: label "Notes" with package "org.sample.notes" shows as "Notes
				// (org.sample.notes)", the exact string deleteAlias later compares.
				labels.add(label+" ("+pkg+")");
				cursor.moveToNext();
			}
		}
		if(labels.size() == 0) {
			listView.setVisibility(View.GONE);
			placeholder.setVisibility(View.VISIBLE);
		}
		final AppsAdapter adapter = new AppsAdapter(this, this, labels);
		listView.setAdapter(adapter);

		// swipe to delete from API 14 on, tap to delete below
		if(AlicoidApplication.sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			SwipeDismissTouchListener touchListener =
					new SwipeDismissTouchListener(listView,
							new AppsDeleteListener(SettingsAppsActivity.this, adapter, listView, placeholder));
			listView.setOnTouchListener(touchListener);
			listView.setOnScrollListener(touchListener.createScrollListener());

			Toast.makeText(getApplicationContext(), getString(Strings.swipe_to_delete), Toast.LENGTH_SHORT).show();
		} else {
			listView.setOnItemClickListener(new AppsItemClickListener(SettingsAppsActivity.this, listView, placeholder, adapter));
			Toast.makeText(getApplicationContext(), getString(Strings.tap_to_delete), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Walks the cursor opened in onCreate and deletes rows whose rebuilt title equals the given
	 * one, each by its label and package. The cursor is not requeried and still lists deleted rows.
	 */
	public final void deleteAlias(String title) {
		this.cursor.moveToFirst();
		while (!(this.cursor.isAfterLast())) {
			// Every row matching the title is deleted, so duplicate label and package pairs all go
			// in one call.
			if(title.equals(this.cursor.getString(0)+" ("+this.cursor.getString(1)+")")) {
				this.database.delete("aliases", "label = ? AND package = ?",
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
		actionBar.setSubtitle("Apps");
		actionBar.setTitle("Verknüpfungen");
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item is reported as handled without doing anything.
		return true;
	}
	
	@Override
	protected void onResume() {
	    // onResume also runs right after onCreate, so the helper and database opened there are
	    // replaced by new ones here, and deleteAlias deletes through the current database.
	    dbHelper=new PackageDbHelper(this);
	    database=dbHelper.getWritableDatabase();
		super.onResume();
	}
	@Override
	protected void onPause() {
		// The database is closed before its helper; onResume opens both again when the screen
		// returns.
		database.close();
	    dbHelper.close();
		super.onPause();
	}
}
