/*
 * Mutable counter stored per class in ChatAdapter's map and changed in place without putting it
 * back.
 */
package com.zaltevan.alicoid.ui.chat;

final class ItemTypeCount {
    int count;

    ItemTypeCount() {}
}
