package com.zaltevan.alicoid.ui;

public class ButtonStates {

    private static final String TAG = ButtonStates.class.getSimpleName();

    public static final int[] EMPTY_STATES = new int[]{};

    public static final int[] enabledUnfocusedStates = new int[]{ android.R.attr.state_enabled,
            -android.R.attr.state_pressed, -android.R.attr.state_focused };
    public static final int[] dimmedStates = new int[]{ -33685829, -android.R.attr.state_focused };
    public static final int[] pressedStates = new int[]{ android.R.attr.state_enabled, android.R.attr.state_pressed };
    public static final int[] focusedStates = new int[]{ android.R.attr.state_enabled, android.R.attr.state_focused };
    public static final int[] disabledFocusedStates = new int[]{ -android.R.attr.state_enabled,
            android.R.attr.state_focused };

    /**
     * Utility to replace the alpha channel in a hex color with a given value.
     * <pre>{@code
     * int color = ButtonStates.withAlpha(0xff007700, 127);
     * }</pre>
     *
     * @param color an ARGB color
     * @param alpha a value between 0 <= alpha <= 255
     *
     * @return a color of form 0xaaRRGGBB
     */
    public static int withAlpha(int color, int alpha) {
        // Only bits 0 to 23 of color are kept. Example: withAlpha(0xff007700, 127) is 0x7f007700.
        // Alpha above 255 loses its high bits in the shift.
        int baseColor = color & 0x00ffffff;
        int alphaColor = alpha << 24;
        return alphaColor | baseColor;
    }
}
