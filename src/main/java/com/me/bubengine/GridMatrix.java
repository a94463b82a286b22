package com.me.bubengine;

/**
 * Hex maths: odd rows sit half a cell to the right and hold one cell fewer.
 * Neighbour k: 0 right, 1 up right, 2 up left, 3 left, 4 down left, 5 down right.
 */
public class GridMatrix {
    // row height / cell size
    public static final float JFACTOR = 0.8660254f;

    private static final int[][] NEIGHBOR_DI = {{1, 0, -1, -1, -1, 0}, {1, 1, 0, -1, 0, 1}};
    private static final int[] NEIGHBOR_DJ = {0, -1, -1, 0, 1, 1};

    public static int getNeighborI(int i, int j, int k) {
        return i+NEIGHBOR_DI[j & 1][k];
    }

    public static int getNeighborJ(int i, int j, int k) {
        return j+NEIGHBOR_DJ[k];
    }
}
