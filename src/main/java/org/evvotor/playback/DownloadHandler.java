package org.evvotor.playback;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * Runs on the given looper and turns download status messages into changes to the image dialog.
 */
final class DownloadHandler extends Handler
{
	private final Context context;
	
	final ImageDialog dialog;
	
	DownloadHandler(ImageDialog dialog, Looper looper, Context context)
	{
		super(looper);
		
		this.dialog = dialog;
		this.context = context;
	}
	
	/**
	 * what 0 means the download finished and -1 means it started; any other value is treated as a
	 * failed download.
	 */
	public final void handleMessage(Message msg)
	{
		if (msg.what == 0)
		{
			// Hide the progress dialog
			dialog.progressDialog.dismiss();
			
			// Change the text on the button
			dialog.dismissButton.setText("Dismiss");
			
			// Set the image view scale type to fit and center
			dialog.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			
			// Get the height and width of the display
			Display display = ((WindowManager) dialog.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			
			// Set the image view parameters based on the
			// minimum value between the stored maximum size and the display size
			dialog.imageView.setLayoutParams(new LinearLayout.LayoutParams(Math.min(dialog.maxWidth, display.getWidth()), Math.min(dialog.maxHeight, display.getHeight() - 100)));
			
			ImageDialog.loadImage(dialog, context);
			
			dialog.show();
		}
		else if (msg.what == -1)
		{
			// This must run before any other message arrives, because both other branches dismiss
			// this progress dialog.
			dialog.progressDialog = ProgressDialog.show(context, null, "Please wait... ");
			
			dialog.progressDialog.setCancelable(false);
		}
		else
		{
			dialog.progressDialog.dismiss();
			Toast.makeText(dialog.getContext(), "Could not download image", Toast.LENGTH_LONG).show();
			dialog.dismiss();
		}
	}
}
