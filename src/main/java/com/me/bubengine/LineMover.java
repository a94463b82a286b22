package com.me.bubengine;

/**
 * Brings a bubble at speed to (x1, y1), its offset from the cannon; (x0, y0) is where the line
 * starts, the same point in every caller.
 */
public class LineMover implements Mover {
    private float mSpeed;
    private float mX1;
    private float mY1;

    public LineMover(float speed, float x0, float y0, float x1, float y1) {
        mSpeed = speed;
        mX1 = x1;
        mY1 = y1;
    }

    @Override
    public void move(BubbleBase bub, float x, float y, float dt) {
        float dx = x+mX1-bub.posX;
        float dy = y+mY1-bub.posY;
        float len = (float)Math.sqrt(dx*dx+dy*dy);
        float step = Math.min(1, mSpeed*dt/Math.max(len, 0.001f));
        bub.posX += dx*step;
        bub.posY += dy*step;
    }
}
