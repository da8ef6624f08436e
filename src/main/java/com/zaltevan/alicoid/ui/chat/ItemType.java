/*
 * Kinds of chat row; ChatAdapter uses the ordinals as view types, so the order and count of
 * constants decide how rows are recycled.
 */
package com.zaltevan.alicoid.ui.chat;

public enum ItemType {
    UNDEFINED,
    USER,
    BOT,
    BOT_IMAGE,
    WEATHER,
    CLOCK,
    PROXIMITY,
    WEBVIEW,
    TIMER
}
