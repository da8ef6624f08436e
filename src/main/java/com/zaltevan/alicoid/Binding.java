/*
 * Plain record for one stored binding row, printed as name (value).
 */
package com.zaltevan.alicoid;

public final class Binding {
    long rowId;
    String name;
    int type;
    String value;

    public final String toString() {
        return name + " (" + value + ")";
    }
}
