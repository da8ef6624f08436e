/*
 * Pairs an int id with a name string in two public mutable fields.
 */
package com.zaltevan.alicoid.model;

public final class Label {
    public int id;
    public String name;
}
