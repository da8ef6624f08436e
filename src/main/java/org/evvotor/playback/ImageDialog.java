package org.evvotor.playback;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.evvotor.util.EnvironmentUtil;

/**
 * Shows an image from the web, at most maxWidth by maxHeight; a click on it opens the click URL.
 * The image is downloaded on a DownloadThread while a progress dialog shows; the DownloadHandler
 * then shows it, or a toast when it could not be had.
 */
public final class ImageDialog extends Dialog {

	ProgressDialog progressDialog;
	final Button dismissButton;
	final ImageView imageView;
	final int maxWidth;
	final int maxHeight;
	private final String imageUrl;
	private final String clickUrl;
	private final DownloadHandler handler;
	private Bitmap image;

	public ImageDialog(Activity activity, String imageUrl, String clickUrl, int w, int h) {
		super(activity);
		this.imageUrl = imageUrl;
		this.clickUrl = clickUrl;
		this.maxWidth = w;
		this.maxHeight = h;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		imageView = new ImageView(activity);
		layout.addView(imageView);
		dismissButton = new Button(activity);
		dismissButton.setText("Cancel");
		dismissButton.setOnClickListener(new DismissListener(this));
		layout.addView(dismissButton);
		setContentView(layout);
		handler = new DownloadHandler(this, Looper.getMainLooper(), activity);
		new DownloadThread(this).start();
	}

	/** Downloads the image: tells the handler -1 first, then 0 when it is had, 1 when not. */
	static void download(ImageDialog dialog) {
		dialog.handler.sendEmptyMessage(-1);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(dialog.imageUrl).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = connection.getInputStream();
				dialog.image = BitmapFactory.decodeStream(in);
				in.close();
			}
			connection.disconnect();
		} catch (IOException e) {
			dialog.image = null;
		}
		dialog.handler.sendEmptyMessage(dialog.image != null ? 0 : 1);
	}

	static void loadImage(final ImageDialog dialog, final Context context) {
		dialog.imageView.setImageBitmap(dialog.image);
		if (dialog.clickUrl != null) {
			dialog.imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					EnvironmentUtil.launchUrl(context, dialog.clickUrl);
				}
			});
		}
	}

	/** Closes the dialog and the activity that shows it. */
	@Override
	public void dismiss() {
		super.dismiss();
		if (getOwnerActivity() != null) {
			getOwnerActivity().finish();
		}
	}
}
