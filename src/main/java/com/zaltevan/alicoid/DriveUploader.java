package com.zaltevan.alicoid;

import android.app.Activity;
import android.content.Intent;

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
			com.google.api.a.b.h mediaContent = new com.google.api.a.b.h(
					"image/jpeg", fileContent);
			com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
			body.b(fileContent.getName());
			body.a("image/jpeg");
			com.google.api.services.drive.model.File file = null;
			Intent ret = new Intent();
			String url = DriveActivity.getLink(activity, DriveActivity.fileUri.getPath());
			if (url != null) {
				activity.comment = url;
				String city = "returning cached link: " + activity.comment;

				ret.putExtra("url", activity.comment);
			} else {
				if (DriveActivity.findId(activity, DriveActivity.fileUri.getPath()) == null) {
					String add = "uploading " + DriveActivity.fileUri.getPath();
					file = DriveActivity.driveService.i().a(body, mediaContent)
							.c();
				} else {
					String add = "fetching " + DriveActivity.fileUri.getPath();
					file = DriveActivity.driveService
							.i()
							.a(DriveActivity.findId(activity, DriveActivity.fileUri.getPath()))
							.c();
				}
				if (file != null) {
					activity.showOnUiThread("Photo uploaded: " + file.g());
					ret = new Intent();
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
						activity.comment = file.d();
						DriveActivity.saveLink(activity, DriveActivity.fileUri.getPath(),
								activity.comment);
						ret.putExtra("url", activity.comment);
					}
					DriveActivity.saveId(activity, file.f(),
							DriveActivity.fileUri.getPath());
				}
			}
			if (activity.comment != null || file != null) {
				ret.putExtra("mode", activity.mode);
				ret.putExtra("file", DriveActivity.fileUri.getPath());
				if (activity.to != null)
					ret.putExtra("to", activity.to);
				if (activity.by != null)
					ret.putExtra("by", activity.by);
				if (activity.message != null)
					ret.putExtra("msg", activity.message);
				if (activity.subject != null)
					ret.putExtra("subj", activity.subject);
				if (activity.wasShare)
					ret.putExtra("wasShare", activity.wasShare);

				if (activity.mode != 2)
					ret.removeExtra("url");
				activity.setResult(Activity.RESULT_OK, ret);
				activity.finish();
			}
		} catch (com.google.api.a.a.a.a.b.a.e authorizationException) {
			int REQUEST_AUTHORIZATION = 2;
			activity.startActivityForResult(authorizationException.c(),
					REQUEST_AUTHORIZATION);
		} catch (IOException e) {
			e.printStackTrace();
			activity.setResult(Activity.RESULT_CANCELED);
			activity.finish();
		}
	}
}
