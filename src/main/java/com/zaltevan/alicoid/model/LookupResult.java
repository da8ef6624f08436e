/*
 * Bundles a title, count, source, text and url with Suggestion and Label lists that start empty in
 * each new instance.
 */
package com.zaltevan.alicoid.model;

import java.util.LinkedList;

public final class LookupResult {
    public String title;
    public int count;
    public String source;
    public LinkedList<Suggestion> suggestions = new LinkedList<Suggestion>();
    public String text;
    public LinkedList<Label> labels = new LinkedList<Label>();
    public String url;
}
