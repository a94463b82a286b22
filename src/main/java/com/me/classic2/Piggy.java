/*
 * Piggy's per-frame logic takes the elapsed time dt and does nothing with it.
 */
package com.me.classic2;

public class Piggy {

    public void logic(float dt) {
    }
}
