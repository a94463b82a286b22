/*
 * Float trigonometry over Math, plus random numbers and clamping through libGDX MathUtils.
 */
package com.me.bubengine;

import com.badlogic.gdx.math.MathUtils;

public class Util {

    // 0..max inclusive
    public static int randi(int max) {
        // Includes max, so randi(5) returns one of six values.
        return MathUtils.random(max);
    }

    public static float randf(float min, float max) {
        return MathUtils.random(min, max);
    }

    public static float cosf(float a) {
        return (float)Math.cos(a);
    }

    public static float sinf(float a) {
        return (float)Math.sin(a);
    }

    public static float clampf(float v, float min, float max) {
        return MathUtils.clamp(v, min, max);
    }
}
