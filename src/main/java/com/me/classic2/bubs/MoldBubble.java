/*
 * A mold bubble that records, through formOver, which bubble type it covers.
 */
package com.me.classic2.bubs;

public class MoldBubble extends Bubble {

    public MoldBubble(Type type, float x, float y) {
        super(type, x, y);
    }

    public void formOver(Type type) {
        mFormedOver = type;
    }
}
