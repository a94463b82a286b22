package com.me.classic2;

/**
 * A stand-in for music playback: there is no audio, so each call prints one log line.
 */
public class MusicManager {

    public static void play(String name, boolean b0, boolean b1) {
        System.out.println("[music] "+name);
    }

    public static void playVictoryMusic() {
        play("victory", false, false);
    }

    public static void playFailureMusic() {
        play("failure", false, false);
    }
}
