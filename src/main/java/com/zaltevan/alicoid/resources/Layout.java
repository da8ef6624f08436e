/*
 * Gives 21 layout names their int constants. These run without a gap from 2130903040 for about to
 * 2130903060 for widget_large, one step per line in name order.
 */
package com.zaltevan.alicoid.resources;

public final class Layout {

    public final static int about=2130903040;
    public final static int drive_main=2130903041;
    public final static int edit_item_view=2130903042;
    /**
     * image (2130903043) and imageview (2130903044) are different entries; Id also has an image
     * field, 2131492878, in another range, so the two image constants can't stand in for each
     * other.
     */
    public final static int image=2130903043;
    public final static int imageview=2130903044;
    public final static int list_item_bot=2130903045;
    public final static int list_item_bot_image=2130903046;
    public final static int list_item_clock=2130903047;
    public final static int list_item_proximity=2130903048;
    public final static int list_item_proximity_item=2130903049;
    public final static int list_item_timer=2130903050;
    public final static int list_item_user=2130903051;
    public final static int list_item_weather=2130903052;
    public final static int list_item_weather_day=2130903053;
    public final static int list_item_webview=2130903054;
    public final static int main=2130903055;
    public final static int settings=2130903056;
    public final static int settings_bindings=2130903057;
    public final static int splash_screen=2130903058;
    public final static int widget=2130903059;
    public final static int widget_large=2130903060;
}
