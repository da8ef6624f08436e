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
			body.b(fileContent.getName());
			body.a("image/jpeg");
			com.google.api.services.drive.model.File file = null;
			Intent returnIntent = new Intent();
			String url = DriveActivity.getLink(activity, DriveActivity.fileUri.getPath());
			if (url != null) {
				activity.shareLink = url;

				returnIntent.putExtra("url", activity.shareLink);
			} else {
				if (DriveActivity.findId(activity, DriveActivity.fileUri.getPath()) == null) {
					file = DriveActivity.driveService.i().a(body, mediaContent)
							.c();
				} else {
					file = DriveActivity.driveService
							.i()
							.a(DriveActivity.findId(activity, DriveActivity.fileUri.getPath()))
							.c();
				}
				if (file != null) {
					activity.showOnUiThread("Photo uploaded: " + file.g());
					returnIntent = new Intent();
					if (activity.mode == 2) {
						String webViewLink = "old WebViewLink: " + file.i();
						String webContentLink = "old WebContentLink: "
								+ file.h();
						String downloadUrl = "old DownloadURL:" + file.e();
						String alternateLink = "old AlternateURL:" + file.d();
						if (DriveActivity.insertPermission(
								DriveActivity.driveService, file.f(), "",
								"anyone", "reader") == null)
							throw new IOException("permission not inserted");
						activity.shareLink = file.d();
						DriveActivity.saveLink(activity, DriveActivity.fileUri.getPath(),
								activity.shareLink);
						returnIntent.putExtra("url", activity.shareLink);
					}
					DriveActivity.saveId(activity, file.f(),
							DriveActivity.fileUri.getPath());
				}
			}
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

				if (activity.mode != 2)
					returnIntent.removeExtra("url");
				activity.setResult(Activity.RESULT_OK, returnIntent);
				activity.finish();
			}
		} catch (UserRecoverableAuthIOException authorizationException) {
			activity.startActivityForResult(authorizationException.getIntent(),
					DriveActivity.REQUEST_AUTHORIZATION);
		} catch (IOException e) {
			e.printStackTrace();
			activity.setResult(Activity.RESULT_CANCELED);
			activity.finish();
		}
	}
}
