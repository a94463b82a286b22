/*
 * A foam bubble that records, through formOver, which bubble type it covers.
 */
package com.me.classic2.bubs;

public class FoamBubble extends Bubble {

    public FoamBubble(Type type, float x, float y) {
        super(type, x, y);
    }

    public void formOver(Type type) {
        mFormedOver = type;
    }
}
