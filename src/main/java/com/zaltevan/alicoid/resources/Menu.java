/*
 * Names three menu constants with consecutive values, 2131427328 through 2131427330.
 */
package com.zaltevan.alicoid.resources;

public final class Menu {

    public final static int context_menu=2131427328;
    public final static int menu=2131427329;
    public final static int menu_listview=2131427330;
}
