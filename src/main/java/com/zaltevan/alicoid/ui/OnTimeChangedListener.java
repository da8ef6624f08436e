/*
 * Marker type for listeners set on the clock; it declares no methods.
 */
package com.zaltevan.alicoid.ui;

public interface OnTimeChangedListener {
}
