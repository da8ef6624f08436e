/*
 * Gives 21 drawable names their int constants. The values run without a gap from 2130837504 for
 * close to 2130837524 for widgetminute. They rise by one per line in the name order the lines
 * follow, so a name's place in the list matches its value's place.
 */
package com.zaltevan.alicoid.resources;

public final class Drawable {

    public final static int close=2130837504;
    public final static int ic_alicoid=2130837505;
    public final static int ic_mic=2130837506;
    /**
     * The six ic_voice_search_ constants fill 2130837507 to 2130837512, ending with
     * ic_voice_search_selector at 2130837512; each is a separate entry and has to be named on its
     * own.
     */
    public final static int ic_voice_search_disabled=2130837507;
    public final static int ic_voice_search_disabled_focused=2130837508;
    public final static int ic_voice_search_focused=2130837509;
    public final static int ic_voice_search_normal=2130837510;
    public final static int ic_voice_search_pressed=2130837511;
    public final static int ic_voice_search_selector=2130837512;
    public final static int ispeech_logo=2130837513;
    public final static int list_item_selector=2130837514;
    public final static int list_item_shape=2130837515;
    public final static int list_item_weather_day=2130837516;
    public final static int list_item_weather_frame=2130837517;
    public final static int list_item_weather_seperator=2130837518;
    public final static int msticon24=2130837519;
    public final static int splash_screen_background=2130837520;
    public final static int weather=2130837521;
    public final static int widgetdial=2130837522;
    public final static int widgethour=2130837523;
    public final static int widgetminute=2130837524;
}
