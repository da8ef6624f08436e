/*
 * Shares the local photo at DriveActivity.fileUri through Google Drive and reports the outcome as
 * the activity's result. A link saved earlier for the path is reused without contacting Drive;
 * otherwise the photo is uploaded or looked up, and the saved id and link let later runs skip that
 * work. Success finishes with RESULT_OK and the request's fields as extras, an authorization error
 * opens the consent screen, and any other I/O error cancels.
 */
package com.zaltevan.alicoid;

import android.app.Activity;
import android.content.Intent;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;

import java.io.IOException;

final class DriveUploader implements Runnable {
	final DriveActivity activity;

	DriveUploader(final DriveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			java.io.File fileContent = new java.io.File(DriveActivity.fileUri
					.getPath());
			FileContent mediaContent = new FileContent(
					"image/jpeg", fileContent);
			com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
			body.setTitle(fileContent.getName());
			body.setMimeType("image/jpeg");
			com.google.api.services.drive.model.File file = null;
			Intent returnIntent = new Intent();
			String url = DriveActivity.getLink(activity, DriveActivity.fileUri.getPath());
			if (url != null) {
				activity.shareLink = url;

				returnIntent.putExtra("url", activity.shareLink);
			} else {
				// Without a saved id the photo is inserted; with one, the existing file's metadata
				// is fetched so no duplicate is uploaded.
				if (DriveActivity.findId(activity, DriveActivity.fileUri.getPath()) == null) {
					file = DriveActivity.driveService.files().insert(body, mediaContent)
							.execute();
				} else {
					file = DriveActivity.driveService
							.files()
							.get(DriveActivity.findId(activity, DriveActivity.fileUri.getPath()))
							.execute();
				}
				if (file != null) {
					activity.showOnUiThread("Photo uploaded: " + file.getTitle());
					returnIntent = new Intent();
					if (activity.mode == 2) {
						String webViewLink = "old WebViewLink: " + file.getWebViewLink();
						String webContentLink = "old WebContentLink: "
								+ file.getWebContentLink();
						String downloadUrl = "old DownloadURL:" + file.getDownloadUrl();
						String alternateLink = "old AlternateURL:" + file.getAlternateLink();
						// Makes the file readable by anyone; a null result throws, so the activity
						// ends cancelled.
						if (DriveActivity.insertPermission(
								DriveActivity.driveService, file.getId(), "",
								"anyone", "reader") == null)
							throw new IOException("permission not inserted");
						activity.shareLink = file.getAlternateLink();
						DriveActivity.saveLink(activity, DriveActivity.fileUri.getPath(),
								activity.shareLink);
						returnIntent.putExtra("url", activity.shareLink);
					}
					// Saved in every mode, so the next run for this path fetches the file rather
					// than uploading it.
					DriveActivity.saveId(activity, file.getId(),
							DriveActivity.fileUri.getPath());
				}
			}
			// With no cached link and no file, no result is set and the activity stays open.
			if (activity.shareLink != null || file != null) {
				returnIntent.putExtra("mode", activity.mode);
				returnIntent.putExtra("file", DriveActivity.fileUri.getPath());
				if (activity.to != null)
					returnIntent.putExtra("to", activity.to);
				if (activity.by != null)
					returnIntent.putExtra("by", activity.by);
				if (activity.message != null)
					returnIntent.putExtra("msg", activity.message);
				if (activity.subject != null)
					returnIntent.putExtra("subj", activity.subject);
				if (activity.wasShare)
					returnIntent.putExtra("wasShare", activity.wasShare);

				// Only mode 2 returns a URL: a cached link in mode 1 is put in at first but
				// removed here, leaving mode and file.
				if (activity.mode != 2)
					returnIntent.removeExtra("url");
				activity.setResult(Activity.RESULT_OK, returnIntent);
				activity.finish();
			}
		} catch (UserRecoverableAuthIOException authorizationException) {
			// Opens the consent screen; the activity stays open to receive the answer under
			// REQUEST_AUTHORIZATION.
			activity.startActivityForResult(authorizationException.getIntent(),
					DriveActivity.REQUEST_AUTHORIZATION);
		} catch (IOException e) {
			e.printStackTrace();
			activity.setResult(Activity.RESULT_CANCELED);
			activity.finish();
		}
	}
}
