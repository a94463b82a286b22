package com.me.classic2;

/**
 * A stand-in for sound playback: there is no audio, so each call prints one log line.
 */
public class SoundManager {

    public static void play(String name) {
        System.out.println("[sound] "+name);
    }
}
