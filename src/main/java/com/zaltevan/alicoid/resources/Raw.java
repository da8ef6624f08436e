package com.zaltevan.alicoid.resources;

/**
 * zaltevan and ready hold consecutive values, 2131099648 and 2131099649.
 */
public final class Raw {

    public final static int zaltevan=2131099648;
    public final static int ready=2131099649;
}
