/*
 * Takes a file path from the starting intent. An http URL is returned to the caller unchanged; a
 * local file gets a Drive client and a DriveUploader thread. The chosen account name is kept in
 * shared preferences. When no account is stored, the account picker runs first and
 * onActivityResult resumes the flow. The static fields driveService and fileUri and the static
 * helpers for saved links, ids and permissions are package-visible shared state. Messages reach
 * the screen through showOnUiThread.
 */
package com.zaltevan.alicoid;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.apache.ApacheHttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.Preconditions;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.Permission;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class DriveActivity extends Activity {

	/**
	 * Request codes that tell apart the three activity results handled in onActivityResult.
	 */
	private static final int REQUEST_ACCOUNT_PICKER = 1;
	static final int REQUEST_AUTHORIZATION = 2;
	private static final int CREATE_FILE = 3;
	static Drive driveService;
	private GoogleAccountCredential credential;
	private String accountName = null;
	boolean wasShare = false;
	/**
	 * mode and the optional extras come from the starting intent and stay 0 or null when they are
	 * absent.
	 */
	int mode = 0;
	String to = null;
	String by = null;
	String message = null;
	String subject = null;
	String shareLink = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.zaltevan.alicoid.resources.Layout.drive_main);
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		accountName = preferences.getString("drive_account", null);
		
		List scope = Arrays
				.asList(new String[] { "https://www.googleapis.com/auth/drive.file" });
		
		// Fails fast on an empty scope list; with its single fixed entry, this check always
		// passes.
		Preconditions.checkArgument(scope != null && scope.iterator().hasNext());
		com.google.api.a.e.Joiner joiner = new com.google.api.a.e.Joiner(
				new com.google.api.client.repackaged.com.google.common.base.Joiner(String.valueOf(' ')));
		Iterator itr = scope.iterator();
		String sc = "oauth2: " + joiner.wrapped.appendTo(new StringBuilder(), itr).toString();
		
		credential = new GoogleAccountCredential(this, sc);
		Intent intent = getIntent();

		String filePath = intent.getStringExtra("file");
		mode = intent.getIntExtra("mode", 0);

		if (intent.hasExtra("to"))
			to = intent.getStringExtra("to");
		if (intent.hasExtra("by"))
			by = intent.getStringExtra("by");
		if (intent.hasExtra("msg"))
			message = intent.getStringExtra("msg");
		if (intent.hasExtra("subj"))
			subject = intent.getStringExtra("subj");
		if (intent.hasExtra("wasShare"))
			wasShare = intent.getBooleanExtra("wasShare", false);

		// Remote files are handed straight back to the caller
		if (filePath.substring(0, 4).equals("http")) {
			// The result copies mode and every optional extra that was present, and puts the path
			// under both "url" and "file".
			Intent returnIntent = new Intent();
			returnIntent.putExtra("mode", mode);
			returnIntent.putExtra("url", filePath);
			returnIntent.putExtra("file", filePath);
			if (intent.hasExtra("to"))
				returnIntent.putExtra("to", intent.getStringExtra("to"));
			if (intent.hasExtra("by"))
				returnIntent.putExtra("by", intent.getStringExtra("by"));
			if (intent.hasExtra("msg"))
				returnIntent.putExtra("msg", intent.getStringExtra("msg"));
			if (intent.hasExtra("subj"))
				returnIntent.putExtra("subj", intent.getStringExtra("subj"));
			if (intent.hasExtra("wasShare"))
				returnIntent.putExtra("wasShare",
						intent.getBooleanExtra("wasShare", false));
			setResult(Activity.RESULT_OK, returnIntent);
			finish();
		} else {
			// fileUri is set here, before any worker thread starts.
			fileUri = Uri.fromFile(new File(filePath));
			// Without a saved account the picker runs first, and the upload then starts from
			// onActivityResult.
			if (accountName == null)
				startActivityForResult(credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
			else {
				credential.setSelectedAccountName(accountName);
				driveService = buildDriveService(credential);
				runDriveTask();
			}
		}
	}

	static Uri fileUri;

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		switch (requestCode) {
		case REQUEST_ACCOUNT_PICKER:
			if (resultCode == RESULT_OK && data != null
					&& data.getExtras() != null) {
				// The picked name is used at once and then saved, so the next launch skips the
				// picker.
				String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				if (accountName != null) {
					credential.setSelectedAccountName(accountName);
					driveService = buildDriveService(credential);
					runDriveTask();
					SharedPreferences settings = PreferenceManager
							.getDefaultSharedPreferences(getBaseContext());
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("drive_account", accountName);
					editor.commit();
				}
			}
			break;
		// If authorization is declined, the user is sent back to the account picker instead of
		// retrying.
		case REQUEST_AUTHORIZATION:
			if (resultCode == Activity.RESULT_OK) {
				runDriveTask();
			} else {
				startActivityForResult(credential.newChooseAccountIntent(),
						REQUEST_ACCOUNT_PICKER);
			}
			break;
		// The upload is retried only on RESULT_OK; other result codes are ignored.
		case CREATE_FILE:
			if (resultCode == RESULT_OK) {
				runDriveTask();
			}
		}
	}

	private void runDriveTask() {
		// Each call starts a new thread, so the work runs off the UI thread; a second call while
		// one is running starts another thread.
		Thread t = new Thread(new DriveUploader(this));
		t.start();
	}

	/**
	 * Links and ids share the default preferences under keys prefixed "link " and "id ", so the
	 * key "a" is stored as "link a" and "id a" without clashing.
	 */
	static void saveLink(DriveActivity activity, String key, String link) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(activity.getBaseContext()).edit();
		editor.putString("link " + key, link);
		editor.commit();
	}

	static String getLink(DriveActivity activity, String key) {
		return PreferenceManager
				.getDefaultSharedPreferences(activity.getBaseContext())
				.getString("link " + key, null);
	}

	/**
	 * The arguments come in a different order from saveLink: the id comes before the key.
	 */
	static void saveId(DriveActivity activity, String id, String key) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(activity.getBaseContext()).edit();
		editor.putString("id " + key, id);
		editor.commit();
	}

	/**
	 * Returns null when no id was saved for the key.
	 */
	static String findId(DriveActivity activity, String key) {
		return PreferenceManager
				.getDefaultSharedPreferences(activity.getBaseContext())
				.getString("id " + key, null);
	}

	private static Drive buildDriveService(GoogleAccountCredential credential) {
		// Gingerbread and later use the java.net transport; older releases use the Apache client.
		return new Drive.Builder(
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? new NetHttpTransport()
						: new ApacheHttpTransport(),
				new GsonFactory(), credential).build();
	}

	/**
	 * Can be called from any thread, because the ToastRunnable is posted to the UI thread.
	 */
	public final void showOnUiThread(String msg) {
		this.runOnUiThread(new ToastRunnable(this, msg));
	}

	/**
	 * Builds a permission from value, type and role and inserts it for the file. Returns the
	 * created permission, or null when the request throws IOException.
	 */
	static Permission insertPermission(Drive service, String fileId,
			String value, String type, String role) {
		Permission newPermission = new Permission();
		newPermission.setValue(value);
		newPermission.setType(type);
		newPermission.setRole(role);
		try {

			return service.permissions().insert(fileId, newPermission).execute();
		} catch (IOException e) {
		}
		return null;
	}

}
