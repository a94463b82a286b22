/*
 * Lists the bubble groups in a fixed order; count and value convert between ints and groups.
 */
package com.me.bubengine;

// Shootable colours come before SPECIAL1.
public enum Group {
    RED, GREEN, BLUE, CYAN, MAGENTA, YELLOW, SPECIAL1;

    public static int count() {
        return values().length;
    }

    public static Group value(int ordinal) {
        return values()[ordinal];
    }
}
