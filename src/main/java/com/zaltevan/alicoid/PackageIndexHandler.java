/*
 * Runs on the thread that created the indexer: it dismisses the progress dialog, then launches the
 * app for the indexer's lookupKey.
 */
package com.zaltevan.alicoid;

import android.os.Handler;
import android.os.Message;

final class PackageIndexHandler extends Handler {
    final PackageIndexer indexer;

    PackageIndexHandler(PackageIndexer indexer) {
        this.indexer = indexer;
    }

    @Override
    public final void handleMessage(final Message msg) {
        indexer.controller.ctx.dismissProgress();
        indexer.controller.launchApp(indexer.lookupKey);
    }
}
