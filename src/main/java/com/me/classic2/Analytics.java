package com.me.classic2;

/**
 * A stand-in for the analytics service: each event prints one log line.
 */
public class Analytics {

    public static void logEvent(String event, String... keysAndValues) {
        System.out.println("[analytics] "+event+" "+String.join(" ", keysAndValues));
    }
}
