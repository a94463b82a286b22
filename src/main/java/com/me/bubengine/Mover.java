package com.me.bubengine;

/**
 * Moves a cannon bubble relative to the cannon at (x, y).
 */
public interface Mover {
    public void move(BubbleBase bub, float x, float y, float dt);
}
