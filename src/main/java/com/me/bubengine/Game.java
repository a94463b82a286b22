/*
 * Runs a bubble-shooter world frame by frame. Each logic call updates touch state, the cannon, the
 * flying shot, replacement bubbles on the grid and free bubbles, and then hands control to the
 * GameRules. restart builds a fresh Grid and GridProcessor, so setRules must come first, because
 * the processor keeps the rules it is given; restart also clears the cannon, which must be set
 * again before canShoot, shoot or getShooterY. shoot puts the cannon's current bubble in flight,
 * and moveShot advances it in substeps, bouncing it off the side walls and asking the rules on
 * each contact whether the shot is over.
 */
package com.me.bubengine;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;

/**
 * The world (480 x 800, y grows downward), the frame loop and the shot's flight.
 */
public class Game {

    public enum State { ONGOING, WON, LOST }

    private static final float WIDTH = 480;
    private static final float HEIGHT = 800;
    /**
     * World units per second; at 60 frames a second a shot covers 20 units a frame.
     */
    private static final float SHOT_SPEED = 1200;

    public boolean inputEnabled;
    public boolean shootingEnabled = true;

    private GameRules mRules;
    private Grid mGrid;
    private GridProcessor mGridProc;
    private Cannon mCannon;
    private AimLine mAimLine;
    private TouchInput mTouchInput = new TouchInput();
    private BubbleBase mShot;
    /**
     * endShot sets this during a frame, and the next logic call moves it into mJustFinishedShot
     * and clears it. If a shot ends in frame N, justFinishedShot is true for all of frame N+1 and
     * false again in N+2.
     */
    private boolean mShotEnded;
    private boolean mJustFinishedShot;
    private boolean mShowAimInstructions = true;
    private float mCollDist;
    private Array<BubbleBase> mFreeBubs = new Array<BubbleBase>();
    private Rectangle mVisibleArea = new Rectangle(0, 0, WIDTH, HEIGHT);
    /**
     * Written by findParkCell and read straight away by onCollision in the same substep.
     */
    private int mParkI;
    private int mParkJ;

    public void setRules(GameRules rules) {
        mRules = rules;
    }

    // collRadScale scales the contact distance, one cell size when it is 0
    public void restart(boolean b0, int colNum, int rowNum, float cellSize, float collRadScale, boolean b1) {
        mGrid = new Grid(colNum, rowNum, cellSize, WIDTH);
        mGridProc = new GridProcessor(mGrid, mRules);
        // For example, a cell size of 40 gives 40 at scale 0 and 36 at scale 0.9.
        mCollDist = cellSize*(collRadScale > 0 ? collRadScale : 1);
        mCannon = null;
        mShot = null;
        mShotEnded = false;
        mFreeBubs.clear();
    }

    public Grid grid() {
        return mGrid;
    }

    public GridProcessor gridProc() {
        return mGridProc;
    }

    public Cannon cannon() {
        return mCannon;
    }

    public void setCannon(Cannon cannon) {
        mCannon = cannon;
    }

    public void setAimLine(AimLine aimLine) {
        mAimLine = aimLine;
    }

    public TouchInput touchInput() {
        return mTouchInput;
    }

    public float getWidth() {
        return WIDTH;
    }

    public float getHeight() {
        return HEIGHT;
    }

    public float getShooterY() {
        return mCannon.getPosY();
    }

    public void setShowAimInstructions(boolean show) {
        mShowAimInstructions = show;
    }

    public void addBoardBub(BubbleBase bub, int i, int j, boolean b) {
        mGrid.set(i, j, bub);
    }

    // moved by its velocity and acceleration until it leaves the world
    public void addFreeBub(BubbleBase bub, boolean b) {
        mFreeBubs.add(bub);
    }

    public boolean canShoot() {
        // Short-circuit order matters here: the cannon is read only when the first three
        // conditions hold.
        return inputEnabled && shootingEnabled && mShot == null && mCannon.getCurrBub() != null;
    }

    public void shoot() {
        // The launch point and velocity both come from the cannon's angle at this moment, along
        // its unit vector at SHOT_SPEED.
        mShot = mCannon.getCurrBub();
        mShot.posX = mCannon.getCannonTipX();
        mShot.posY = mCannon.getCannonTipY();
        mShot.setVel(Util.cosf(mCannon.getAngle())*SHOT_SPEED, Util.sinf(mCannon.getAngle())*SHOT_SPEED);
        // The spare moves up to current, and the spare slot takes whatever getNewBub returns.
        mCannon.setCurrBub(mCannon.getSpareBub());
        mCannon.setSpareBub(mCannon.getNewBub());
        // The rules hear about the shot after the cannon has been refilled.
        mRules.onShot(mShot);
    }

    public boolean shotInProgress() {
        return mShot != null;
    }

    public boolean justFinishedShot() {
        return mJustFinishedShot;
    }

    public void logic(float dt) {
        mTouchInput.update();
        // Copied before anything in this frame can call endShot, so a shot ending now is reported
        // only in the next frame.
        mJustFinishedShot = mShotEnded;
        mShotEnded = false;

        if (mCannon != null)
            mCannon.logic(dt);
        if (mShot != null)
            moveShot(dt);

        // set snaps each replacement to its cell's centre; the replaced bubble leaves the grid
        // while its own mReplacement stays set.
        for (int j = 0; j < mGrid.getRowNum(); ++j)
            for (int i = 0; i < mGrid.getLogicColNum(j); ++i)
                if (mGrid.at(i, j) != null && mGrid.at(i, j).mReplacement != null)
                    mGrid.set(i, j, mGrid.at(i, j).mReplacement);

        // The loop runs backwards so that removeIndex does not shift an unvisited bubble into the
        // slot just checked. The test covers the bottom edge and both sides.
        for (int n = mFreeBubs.size-1; n >= 0; --n) {
            BubbleBase bub = mFreeBubs.get(n);
            bub.move(dt);
            if (bub.posY > HEIGHT || bub.posX < 0 || bub.posX > WIDTH)
                mFreeBubs.removeIndex(n);
        }

        // The rules run last, so they see the shot, grid and free bubbles after this frame's
        // updates.
        mRules.onLogic(dt, mVisibleArea);
    }

    // in steps short enough that the shot never passes through a bubble
    private void moveShot(float dt) {
        // For example, a speed of 1200 at dt 1/60 gives len 20; with mCollDist 40 the step is 20,
        // so 1 step, and with mCollDist 36 it is 20/18, rounded up to 2. A shot with zero velocity
        // takes 0 steps.
        float len = (float)Math.sqrt(mShot.velX*mShot.velX+mShot.velY*mShot.velY)*dt;
        int steps = (int)Math.ceil(len/(mCollDist/2));
        float r = mGrid.getCellSize()/2;
        // The loop also stops as soon as endShot clears mShot.
        for (int s = 0; s < steps && mShot != null; ++s) {
            mShot.posX += mShot.velX*dt/steps;
            mShot.posY += mShot.velY*dt/steps;
            // The wall limit is half a cell from each side. If onBorderCollision returns true, the
            // rules take the contact and no bounce happens.
            if ((mShot.posX < r || mShot.posX > WIDTH-r) && !mRules.onBorderCollision()) {
                mShot.posX = MathUtils.clamp(mShot.posX, r, WIDTH-r);
                mShot.velX = -mShot.velX;
                mRules.onBounce(mShot);
            }
            // a grid bubble, or none when the shot reaches the top row
            BubbleBase hit = touchedBub();
            // toWy(0) is half a cell, the centre of the top row.
            if (hit != null || mShot.posY <= mGrid.toWy(0)) {
                findParkCell();
                if (mRules.onCollision(mShot, hit, mParkI, mParkJ))
                    endShot();
            }
        }
    }

    private void endShot() {
        mShot = null;
        mShotEnded = true;
    }

    private BubbleBase touchedBub() {
        for (int j = 0; j < mGrid.getRowNum(); ++j) {
            for (int i = 0; i < mGrid.getLogicColNum(j); ++i) {
                BubbleBase bub = mGrid.at(i, j);
                // Returns the first match in row-major order, which is not always the nearest
                // bubble.
                if (bub != null && Math.hypot(bub.posX-mShot.posX, bub.posY-mShot.posY) <= mCollDist)
                    return bub;
            }
        }
        return null;
    }

    // the free cell nearest the shot
    private void findParkCell() {
        double best = Double.MAX_VALUE;
        for (int j = 0; j < mGrid.getRowNum(); ++j) {
            for (int i = 0; i < mGrid.getLogicColNum(j); ++i) {
                // Each free cell's centre is compared; the strict < keeps the earlier cell in
                // row-major order when two are equally close.
                double dist = Math.hypot(mGrid.toWx(i, j)-mShot.posX, mGrid.toWy(j)-mShot.posY);
                if (mGrid.at(i, j) == null && dist < best) {
                    best = dist;
                    mParkI = i;
                    mParkJ = j;
                }
            }
        }
    }
}
