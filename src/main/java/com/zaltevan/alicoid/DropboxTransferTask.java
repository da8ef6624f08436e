/*
 * Runs one Dropbox operation off the UI thread and returns the outcome to the calling activity.
 * Mode 1 uploads a local file, overwriting the remote copy, and shows a horizontal percentage
 * dialog; mode 2 fetches a share link behind a cancelable spinner. The background step stores a
 * share URL or an error message in fields, and onPostExecute reads them to build the result
 * intent, show a toast or report a missing link. Upload progress arrives through
 * UploadProgressListener, which calls reportProgress.
 */
package com.zaltevan.alicoid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dropbox.client2.exception.DropboxFileSizeException;
import com.zaltevan.alicoid.resources.Strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public final class DropboxTransferTask extends AsyncTask {

	/**
	 * Stays null until performTransfer builds an upload request in mode 1.
	 */
	public com.dropbox.client2.DropboxAPI.UploadRequest uploadRequest;

	/**
	 * Shown from the constructor for modes 1 and 2; any other mode builds it without showing it.
	 */
	final ProgressDialog progressDialog;

	private Activity activity;
    /**
     * Application context, used only for the error toast.
     */
    private Context context;
	private com.dropbox.client2.DropboxAPI<?> dropboxApi;
	/**
	 * 1 uploads and 2 fetches a share link; any other value makes performTransfer return false.
	 */
	private int mode;
	private File localFile;
    /**
     * Used as a plain prefix of the file name: "/Docs/" plus "a.txt" gives "/Docs/a.txt", so
     * without a trailing slash the name is glued onto the last folder.
     */
    private String remotePath;

    /**
     * Captured at construction so uploaded byte counts can be turned into percentages.
     */
    private long fileLength;

    /**
     * This flag and the four fields below are only copied into the result intent as "wasShare",
     * "to", "by", "subj" and "msg".
     */
    private boolean wasShare = false;
    // shared stuff
    private String recipient;
    private String channel;
    private String subject;
    private String message;

    /**
     * Set only by a successful mode 2 run.
     */
    private String shareUrl;

    /**
     * Set by the catch blocks. The literal "404" also serves as a marker that onPostExecute checks
     * for a missing share link.
     */
    private String errorMessage;

    public DropboxTransferTask(Context context, com.dropbox.client2.DropboxAPI<?> dropboxApi,
                               String dropboxPath, File file, Activity activity, int mode, String to, String by, String subj, String msg,
                               boolean wasShare) {

		this.activity = activity;
        this.context = context.getApplicationContext();

        fileLength = file.length();
        this.dropboxApi = dropboxApi;
        this.remotePath = dropboxPath;
        this.localFile = file;
        this.mode = mode;

        // shared stuff
        recipient = to;
        channel = by;
        subject = subj;
        message = msg;

        this.wasShare = wasShare;

		// The dialog uses the passed context, not the application context kept above.
		progressDialog = new ProgressDialog(context);

		switch (mode) {
			case 1:
				progressDialog.setMax(100);
				progressDialog.setMessage("Upload " + file.getName());
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setProgress(0);
				progressDialog.show();
				break;
			case 2:
				progressDialog.setMax(100);
				progressDialog.setMessage("Hole Link für " + file.getName());
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setProgress(0);
				// Only mode 2 gets a cancel button.
				progressDialog.setButton(activity.getString(Strings.cancel), new CancelClickListener(this, activity));
				progressDialog.show();
				break;
		}
				    	
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// Returns a boxed Boolean, which onPostExecute unboxes.
		return performTransfer();
	}

	// Lets the upload listener publish progress from outside this class
	final void reportProgress(Long[] progress) {
		publishProgress(progress);
	}

    private Boolean performTransfer() {

        try {
            switch (mode) {
                case 1:
                    FileInputStream inputStream = new FileInputStream(localFile);
                    // The remote target is the remote path followed by the local file's name.
                    String outPath = remotePath + localFile.getName();

                    uploadRequest = dropboxApi.putFileOverwriteRequest(outPath, inputStream, localFile.length(), new UploadProgressListener(this));

                    // A null request falls through to the break and ends with false and no error
                    // message.
                    if (uploadRequest != null) {
                        uploadRequest.upload();
                        return true;
                    }
                    break;

                case 2:
                    // Fetches a share link for the same remote path-plus-name combination the
                    // upload writes to.
                    shareUrl = dropboxApi.share(remotePath + localFile.getName()).url;
                    return true;
            }
        } catch(com.dropbox.client2.exception.DropboxUnlinkedException ex){
            errorMessage = "This app wasn't authenticated properly.";
        } catch(DropboxFileSizeException ex) {
            errorMessage = "This file is too big to upload";
        } catch(com.dropbox.client2.exception.DropboxPartialFileException ex) {
            errorMessage = "Upload canceled";
        } catch(com.dropbox.client2.exception.DropboxServerException ex) {
            // Only 404 sets a message here. For other status codes, errorMessage stays unset and
            // is filled from the server body's user error, then from its error text.
            if(ex.error == 401 || ex.error == 403){
                // Unauthorized
            }
            else if(ex.error == 404) {
                errorMessage = "404";
            }
            else if(ex.error == 507){
                // User is over quota
            }
            else {
                // Something else
                String status = ex.error+"";
                ex.getStackTrace().toString();
            }

            if(errorMessage == null){
                errorMessage = ex.body.userError;
            }
            if(errorMessage == null){
                errorMessage = ex.body.error;
            }
        } catch(com.dropbox.client2.exception.DropboxIOException ex){
            errorMessage = "Network error.  Try again.";
        } catch(com.dropbox.client2.exception.DropboxParseException ex){
            errorMessage = "Dropbox error.  Try again.";
        } catch(com.dropbox.client2.exception.DropboxException ex) {
            errorMessage = "Unknown error.  Try again.";
        } catch(FileNotFoundException ex){
            errorMessage = "File not found.";
        }
        // Reached after any caught failure, when mode 1 builds no request, and for an unknown
        // mode.
        return false;
    }


    @Override
    protected final void onProgressUpdate(Object... progress) {
        // Update upload
        long uploadedBytes = ((Long[]) progress)[0];

        // Rounds to the nearest whole percent: 512 of 2048 bytes gives 25.0 + 0.5, which becomes
        // 25, and 1023 of 2048 gives 49.95 + 0.5, which becomes 50.
        int percentage = (int)(100.0 * uploadedBytes / fileLength + 0.5);
        progressDialog.setProgress(percentage);
    }

	@Override
	protected final void onPostExecute(Object result) {
		boolean success = (Boolean) result;
		progressDialog.dismiss();

        if (success) {
            Intent resultIntent = new Intent();

            // On success the intent echoes the mode, the absolute file path and the pass-through
            // share fields; the url extra is added only in mode 2.
            resultIntent.putExtra("mode", mode);
            resultIntent.putExtra("file", localFile.getAbsolutePath());
            if(wasShare) resultIntent.putExtra("wasShare", wasShare);
            if(recipient != null) resultIntent.putExtra("to", recipient);
            if(channel != null) resultIntent.putExtra("by", channel);
            if(subject != null) resultIntent.putExtra("subj", subject);
            if(message != null) resultIntent.putExtra("msg", message);

            switch (mode) {
                case 1: break;
                case 2:
                    resultIntent.putExtra("url", shareUrl);
                    break;
            }

            activity.setResult(Activity.RESULT_OK, resultIntent);
        } else {
            // The "404" marker counts only in mode 2. The caller then gets a canceled result that
            // still carries error 404 and the same extras, and no toast is shown.
            if("404".equals(errorMessage) && mode == 2){
                // Shareable link doesn't exist
                Intent resultIntent = new Intent();
                resultIntent.putExtra("error", 404);
                resultIntent.putExtra("mode", mode);
                resultIntent.putExtra("file", localFile.getAbsolutePath());
                if(wasShare) resultIntent.putExtra("wasShare", wasShare);
                if(recipient != null) resultIntent.putExtra("to", recipient);
                if(channel != null) resultIntent.putExtra("by", channel);
                if(subject != null) resultIntent.putExtra("subj", subject);
                if(message != null) resultIntent.putExtra("msg", message);

                activity.setResult(Activity.RESULT_CANCELED, resultIntent);
            } else {
                // Any other failure shows the stored message as a toast and returns a plain
                // canceled result.
                Toast error = Toast.makeText(context, errorMessage,
                        Toast.LENGTH_LONG);
                error.show();
                activity.setResult(Activity.RESULT_CANCELED);
            }
        }
        // Runs in every branch, so the activity always closes once the task completes.
        activity.finish();
    }

}
