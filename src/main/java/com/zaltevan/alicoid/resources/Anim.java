/*
 * Names two int constants, fade_in and fade_out, one apart: 2130968576 and 2130968577.
 */
package com.zaltevan.alicoid.resources;

public final class Anim {

    public final static int fade_in=2130968576;
    public final static int fade_out=2130968577;
}
