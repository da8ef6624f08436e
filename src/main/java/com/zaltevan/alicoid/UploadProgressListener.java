/*
 * Forwards each Dropbox upload progress byte count to its transfer task, wrapped in a one-element
 * array.
 */
package com.zaltevan.alicoid;

final class UploadProgressListener extends com.dropbox.client2.ProgressListener {

	final DropboxTransferTask task;

	UploadProgressListener(DropboxTransferTask task) {
		this.task = task;
	}

	@Override
	public final void onProgress(long progress) {
		task.reportProgress(new Long[]{progress});
	}

}
