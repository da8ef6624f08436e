/*
 * Records on a bot item which image URL the loader reports as loaded, so the item can tell that
 * its image arrived.
 */
package com.zaltevan.alicoid.ui.chat;

import com.google.android.imageloader.ImageLoader.Callback;

final class ImageLoadCallback implements Callback {
    final BotMessageItem owner;

    ImageLoadCallback(BotMessageItem botMessageItem) {
        owner = botMessageItem;
    }

    @Override
    public final void onImageLoaded(String url) {
        owner.loadedImageUrl = url;
    }
}
