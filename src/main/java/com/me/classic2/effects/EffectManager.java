package com.me.classic2.effects;

/**
 * A stand-in for the effects drawing: there is no display, so each call prints one log line.
 */
public class EffectManager {

    public static void spawnSmoke(float x, float y, float a, float b) {
        System.out.println("[effect] smoke at "+x+", "+y);
    }

    public static void shootBolt(float x0, float y0, float x1, float y1) {
        System.out.println("[effect] bolt from "+x0+", "+y0+" to "+x1+", "+y1);
    }

    public static void darken(float t) {
        System.out.println("[effect] darken for "+t+" s");
    }
}
