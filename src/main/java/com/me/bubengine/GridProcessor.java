/*
 * Applies the grid changes that follow a park or a pop: it removes bubbles, reports the counts to
 * GameRules, and then drops every bubble no longer connected to row 0. connect does a
 * breadth-first walk over the six hex neighbours, either within one group or across all bubbles.
 * Each public pop path ends in popped, which runs dropFloaters, except popAndLeaveFloaters, which
 * reports the pop and leaves hanging bubbles in place.
 */
package com.me.bubengine;

import com.badlogic.gdx.utils.Array;

public class GridProcessor {
    private Grid mGrid;
    private GameRules mRules;

    public GridProcessor(Grid grid, GameRules rules) {
        mGrid = grid;
        mRules = rules;
    }

    public Grid getGrid() {
        return mGrid;
    }

    /**
     * The bubble takes the cell; 3 or more connected bubbles of its colour pop, then whatever no
     * longer hangs from row 0 falls.
     */
    public void park(int i, int j, BubbleBase bub) {
        mGrid.set(i, j, bub);
        int popCount = 0;
        // Only the bubble's lowest-ordinal group decides a match; a bubble with no group pops
        // nothing.
        Group group = bub.getGroupSet().getFirst();
        if (group != null) {
            Array<int[]> cluster = new Array<int[]>();
            // The cluster starts with the parked cell and grows in place, so two matching
            // neighbours bring the size to 3.
            cluster.add(new int[] {i, j});
            connect(cluster, group);
            if (cluster.size >= 3) {
                for (int[] c : cluster)
                    popCount += kill(c[0], c[1]);
                popped(popCount);
            }
        }
        // Always called, with 0 when nothing popped, and only after any pop and fall have been
        // reported.
        mRules.onPark(popCount);
    }

    public void pop(int i, int j) {
        popped(kill(i, j));
    }

    public void pop(float x, float y) {
        // Converts the world point to the nearest cell first.
        pop(mGrid.toBx(x, y), mGrid.toBy(y));
    }

    public void pop(Group group) {
        int count = 0;
        for (int j = 0; j < mGrid.getRowNum(); ++j)
            for (int i = 0; i < mGrid.getLogicColNum(j); ++i)
                if (mGrid.at(i, j) != null && mGrid.at(i, j).getGroupSet().contains(group))
                    count += kill(i, j);
        popped(count);
    }

    public void popAndLeaveFloaters(int i, int j) {
        mRules.onPop(kill(i, j));
    }

    private int kill(int i, int j) {
        BubbleBase bub = mGrid.at(i, j);
        if (bub == null)
            return 0;
        // The bubble is marked popped before its cell is cleared; the 1 returned lets callers sum
        // the counts.
        bub.onPop();
        mGrid.set(i, j, null);
        return 1;
    }

    private void popped(int count) {
        if (count > 0)
            mRules.onPop(count);
        dropFloaters();
    }

    // adds every bubble connected to the cells, only those of the group when one is given
    private boolean[][] connect(Array<int[]> cells, Group group) {
        // Indexed [row][column], matching the grid's array layout.
        boolean[][] seen = new boolean[mGrid.getRowNum()][mGrid.getColNum()];
        for (int[] c : cells)
            seen[c[1]][c[0]] = true;
        // cells.size grows during the loop, so the list works as a queue; seen adds each cell at
        // most once.
        for (int n = 0; n < cells.size; ++n) {
            for (int k = 0; k < 6; ++k) {
                int ni = GridMatrix.getNeighborI(cells.get(n)[0], cells.get(n)[1], k);
                int nj = GridMatrix.getNeighborJ(cells.get(n)[0], cells.get(n)[1], k);
                BubbleBase bub = mGrid.at(ni, nj);
                // A null group accepts any bubble.
                if (bub != null && !seen[nj][ni] && (group == null || bub.getGroupSet().contains(group))) {
                    seen[nj][ni] = true;
                    cells.add(new int[] {ni, nj});
                }
            }
        }
        return seen;
    }

    // bubbles not connected to row 0 fall off the grid
    private void dropFloaters() {
        Array<int[]> top = new Array<int[]>();
        // Occupied top-row cells seed the search; if the top row is empty, every lower bubble
        // falls.
        for (int i = 0; i < mGrid.getLogicColNum(0); ++i)
            if (mGrid.at(i, 0) != null)
                top.add(new int[] {i, 0});
        boolean[][] held = connect(top, null);
        int count = 0;
        // Starts at row 1 because every row-0 bubble is a seed and so held.
        for (int j = 1; j < mGrid.getRowNum(); ++j)
            for (int i = 0; i < mGrid.getLogicColNum(j); ++i)
                if (!held[j][i])
                    count += kill(i, j);
        if (count > 0)
            mRules.onFall(count);
    }

    // 0 when the grid is empty
    public int getLowestRow() {
        // The loop stops before row 0, so bubbles only in row 0 also give 0.
        for (int j = mGrid.getRowNum()-1; j > 0; --j)
            for (int i = 0; i < mGrid.getLogicColNum(j); ++i)
                if (mGrid.at(i, j) != null)
                    return j;
        return 0;
    }

    public float getLowestBubY() {
        return mGrid.toWy(getLowestRow());
    }

    public int getNonEmptyRowCount() {
        int count = 0;
        for (int j = 0; j < mGrid.getRowNum(); ++j) {
            for (int i = 0; i < mGrid.getLogicColNum(j); ++i) {
                // The break counts rows that hold a bubble, not the bubbles themselves.
                if (mGrid.at(i, j) != null) {
                    ++count;
                    break;
                }
            }
        }
        return count;
    }
}
