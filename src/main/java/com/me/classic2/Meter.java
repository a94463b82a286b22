package com.me.classic2;

/**
 * A bar with ascending stops, the shots remaining needed for 1, 2 and 3 stars.
 */
public class Meter {
    private int[] mStops;

    public Meter(int[] stops) {
        mStops = stops;
    }

    // how many stops v has reached
    public int findNearestStop(int v) {
        int n = 0;
        while (n < mStops.length && v >= mStops[n])
            ++n;
        return n;
    }

    // whole: v as a fraction of the meter, else of the way from the stop below v to the next
    public float progress(int v, boolean betweenStops) {
        if (!betweenStops)
            return (float)v/mStops[mStops.length-1];
        int n = findNearestStop(v);
        if (n == mStops.length)
            return 1;
        int below = n > 0 ? mStops[n-1] : 0;
        return (float)(v-below)/(mStops[n]-below);
    }
}
