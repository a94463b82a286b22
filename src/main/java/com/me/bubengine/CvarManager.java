/*
 * Reads typed settings from JVM system properties and falls back to the given default when a
 * property is unset; map() hands out one shared instance.
 */
package com.me.bubengine;

/**
 * The game's tunable settings, read from system properties (-Dname=value).
 */
public class CvarManager {
    private static final CvarManager sMap = new CvarManager();

    public static CvarManager map() {
        return sMap;
    }

    public int getInt(String name, int def) {
        // A property that is set but cannot be parsed throws NumberFormatException instead of
        // returning the default.
        return Integer.parseInt(System.getProperty(name, String.valueOf(def)));
    }

    public float getFloat(String name, float def) {
        return Float.parseFloat(System.getProperty(name, String.valueOf(def)));
    }

    public float getNumber(String name, float def) {
        return getFloat(name, def);
    }

    public boolean getBool(String name, boolean def) {
        // parseBoolean gives false for any text other than "true" in any case.
        return Boolean.parseBoolean(System.getProperty(name, String.valueOf(def)));
    }
}
