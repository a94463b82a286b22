/*
 * Builds a bubble of the given type at (x, y): FOAM and MOLD get their own subclasses, and every
 * other type gets a NormalBubble.
 */
package com.me.classic2.bubs;

public class BubbleFactory {

    public static Bubble create(Bubble.Type type, float x, float y) {
        switch (type) {
            case FOAM:
                return new FoamBubble(type, x, y);
            case MOLD:
                return new MoldBubble(type, x, y);
            default:
                return new NormalBubble(type, x, y);
        }
    }
}
