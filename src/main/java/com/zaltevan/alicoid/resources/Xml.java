/*
 * Names six XML constants, 2131034112 to 2131034117; preferences_ics_token holds 2131034116 and
 * preferences_token 2131034117, the reverse of their listed order.
 */
package com.zaltevan.alicoid.resources;

/** XML document resources (typically under res/xml).  */
public final class Xml {

    public final static int alicoid_appwidget_provider=2131034112;
    public final static int alicoid_appwidget_provider_large=2131034113;
    public final static int preferences=2131034114;
    public final static int preferences_ics=2131034115;
    public final static int preferences_token=2131034117;
    public final static int preferences_ics_token=2131034116;
}
