/*
 * Stores bubbles in the rows of a hex grid and converts between cell indices and world
 * coordinates. Even rows hold colNum cells; odd rows hold one fewer and sit half a cell to the
 * right, so their last array slot stays unused. set moves a bubble to its cell's centre, which
 * keeps positions and indices consistent.
 */
package com.me.bubengine;

/**
 * The hex grid, centred in the world's width; row 0 touches y = 0.
 */
public class Grid {
    private BubbleBase[][] mCells;
    private int mColNum;
    private int mRowNum;
    private float mCellSize;
    private float mOffsetX;

    public Grid(int colNum, int rowNum, float cellSize, float worldWidth) {
        mColNum = colNum;
        mRowNum = rowNum;
        mCellSize = cellSize;
        // For example, a width of 480 with 10 columns of 40 gives (480 - 400) / 2 = 40.
        mOffsetX = (worldWidth-colNum*cellSize)/2;
        mCells = new BubbleBase[rowNum][colNum];
    }

    // null outside the grid
    public BubbleBase at(int i, int j) {
        // Uses the row's logical width, so the unused last slot of an odd row also reads as null.
        if (j < 0 || j >= mRowNum || i < 0 || i >= getLogicColNum(j))
            return null;
        return mCells[j][i];
    }

    // the bubble takes the cell's centre
    public void set(int i, int j, BubbleBase bub) {
        mCells[j][i] = bub;
        if (bub != null) {
            bub.posX = toWx(i, j);
            bub.posY = toWy(j);
        }
    }

    public BubbleBase getNeighbor(int i, int j, int k) {
        return at(GridMatrix.getNeighborI(i, j, k), GridMatrix.getNeighborJ(i, j, k));
    }

    public int getRowNum() {
        return mRowNum;
    }

    public int getColNum() {
        return mColNum;
    }

    public int getLogicColNum(int j) {
        return mColNum-(j & 1);
    }

    public float getCellSize() {
        return mCellSize;
    }

    public int getBubCount(Group group) {
        int count = 0;
        for (int j = 0; j < mRowNum; ++j)
            for (int i = 0; i < getLogicColNum(j); ++i)
                if (mCells[j][i] != null && !mCells[j][i].isDead() && mCells[j][i].getGroupSet().contains(group))
                    ++count;
        return count;
    }

    public float toWx(int i, int j) {
        // With offset 40 and cell 40, cell (0, 1) gives 40 + (0 + 0.5 + 0.5)·40 = 80.
        return mOffsetX+(i+0.5f+0.5f*(j & 1))*mCellSize;
    }

    public float toWy(int j) {
        // With cell 40, row 2 gives (0.5 + 2·0.866)·40 ≈ 89.3.
        return (0.5f+j*GridMatrix.JFACTOR)*mCellSize;
    }

    public int toBx(float x, float y) {
        // Inverse of toWx. It takes the row parity from toBy(y) and rounds to the nearest column.
        return Math.round((x-mOffsetX)/mCellSize-0.5f-0.5f*(toBy(y) & 1));
    }

    public int toBy(float y) {
        // For example, y = 89.3 at cell 40 gives (2.23 - 0.5)/0.866 ≈ 2.0, which rounds to 2.
        return Math.round((y/mCellSize-0.5f)/GridMatrix.JFACTOR);
    }
}
