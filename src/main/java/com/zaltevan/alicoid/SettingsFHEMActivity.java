/*
 * Lists the FHEM bindings, the rows of the bindings table with _type 1, by their toString text and
 * lets the user delete them. The bindings are read once into a list whose order matches labels;
 * the delete listeners pass a label to deleteBinding, which finds the binding by the same text and
 * deletes its row by id. From API 14 rows go by swipe, below by tap.
 */
package com.zaltevan.alicoid;

import android.app.ActionBar;
import android.database.Cursor;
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
import java.util.List;

public class SettingsFHEMActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener{

	private BindingStore store;
	/**
	 * Filled once in onCreate and not changed by deleteBinding, so it still holds bindings whose
	 * rows were deleted.
	 */
	private List<Binding> bindings;
	ArrayList<String> labels;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(Layout.settings_bindings);

		ListView listView = (ListView)findViewById(android.R.id.list);
		TextView placeholder = (TextView)findViewById(Id.hint_fhem); 
		store = new BindingStore(this);
		store.open();

		// load all bindings stored with type 1
		bindings = new ArrayList<Binding>();
		// String.valueOf(1) is needed because query binds selection arguments as strings.
		Cursor cursor = store.database.query("bindings", store.columns, "_type = ?", new String[]{String.valueOf(1)}, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			bindings.add(BindingStore.readBinding(cursor));
			cursor.moveToNext();
		}
		cursor.close();

		labels = new ArrayList<String>();
		// labels.get(i) is the text of bindings.get(i), the link deleteBinding relies on.
		for(int i=0; i < bindings.size(); ++i) {
			labels.add(bindings.get(i).toString());
		}
		
		if(labels.size() == 0) {
			listView.setVisibility(View.GONE);
			placeholder.setVisibility(View.VISIBLE);
		}

		final FhemAdapter adapter = new FhemAdapter(this, this, labels);
		listView.setAdapter(adapter);

		// swipe to delete from API 14 on, tap to delete below
		if(AlicoidApplication.sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			SwipeDismissTouchListener touchListener =
					new SwipeDismissTouchListener(listView,
							new FhemDeleteListener(SettingsFHEMActivity.this, adapter, listView, placeholder));
			listView.setOnTouchListener(touchListener);
			listView.setOnScrollListener(touchListener.createScrollListener());

			Toast.makeText(getApplicationContext(), getString(Strings.swipe_to_delete), Toast.LENGTH_SHORT).show();
		} else {
			listView.setOnItemClickListener(new FhemItemClickListener(SettingsFHEMActivity.this, listView, placeholder, adapter));
			Toast.makeText(getApplicationContext(), getString(Strings.tap_to_delete), Toast.LENGTH_SHORT).show();
		}
	}

	public final void deleteBinding(String title) {
		// All bindings whose text equals title are deleted, not just the first; example: a title
		// matching the binding with rowId 7 deletes the row where _id = 7.
		for(int i=0; i < this.bindings.size(); ++i) {
			if(title.equals(this.bindings.get(i).toString())) {
				long id = this.bindings.get(i).rowId;
				System.out.println("Binding deleted with id: " + id);
				store.database.delete("bindings", "_id = " + id, null);
			}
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
		actionBar.setSubtitle("FHEM");
		actionBar.setTitle("Verknüpfungen");
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

	@Override
	protected void onResume() {
		// Also runs right after onCreate, which has opened the store already; onPause closes the
		// store's helper, and this reopens it when the screen returns.
		store.open();
		super.onResume();
	}

	@Override
	protected void onPause() {
		store.helper.close();
		super.onPause();
	}
}
