package com.zaltevan.alicoid.resources;

/** Attribute declarations.  */
public final class Attrs {
}
