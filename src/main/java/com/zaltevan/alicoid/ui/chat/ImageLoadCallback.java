package com.zaltevan.alicoid.ui.chat;

import com.google.android.b.f;

final class ImageLoadCallback implements f {
    final BotMessageItem owner;

    ImageLoadCallback(BotMessageItem botMessageItem) {
        owner = botMessageItem;
    }

    @Override
    public final void a(String url) {
        owner.loadedImageUrl = url;
    }
}
