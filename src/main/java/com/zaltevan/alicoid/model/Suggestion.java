/*
 * Pairs a text string with an int priority in two public mutable fields.
 */
package com.zaltevan.alicoid.model;

public final class Suggestion {
    public String text;
    public int priority;
}
