package com.me.classic2;

/**
 * A stand-in for the experiment service, which is not here: every multiplier is 1.
 */
public class ExpGroups {

    public static float shotsMul() {
        return 1;
    }

    public static float rewardMul() {
        return 1;
    }
}
