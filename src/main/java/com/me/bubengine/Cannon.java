/*
 * Turns a cannon toward an aim point and carries a current and a spare bubble. Each logic call
 * recomputes the angle toward the point last given to setAimDest, and then lets each bubble's
 * Mover place it relative to the cannon's position. The tip getters read that same angle, and Game
 * reads it when it fires a shot. setPosY moves the cannon, and the movers carry both bubbles along
 * on the next logic call.
 */
package com.me.bubengine;

public class Cannon {
    // how much of the way to the aim the barrel turns in a second with smooth tracking
    private static final float TRACKING_RATE = 10;

    private float mPosX;
    private float mPosY;
    /**
     * With y growing downward, -π/2 gives a sine of -1, so the barrel starts pointing straight up.
     */
    private float mAngle = -(float)Math.PI/2;
    private float mAimX;
    private float mAimY;
    private boolean mSmoothTracking;
    private float mAimRange;
    private float mLen;
    private BubbleBase mCurrBub;
    private BubbleBase mSpareBub;
    private Mover mCurrBubMover;
    private Mover mSpareBubMover;

    public Cannon(float x, float y, Mover currBubMover, Mover spareBubMover) {
        mPosX = x;
        mPosY = y;
        mAimX = x;
        // The first aim point sits straight above the cannon at the world's top, so the first
        // logic call keeps the barrel pointing up.
        mAimY = 0;
        mCurrBubMover = currBubMover;
        mSpareBubMover = spareBubMover;
    }

    public BubbleBase getNewBub() {
        return null;
    }

    public void logic(float dt) {
        float target = (float)Math.atan2(mAimY-mPosY, mAimX-mPosX);
        // Smooth tracking closes a fraction min(1, 10·dt) of the remaining angle: at dt = 1/60
        // that is 1/6 of it; any frame of 0.1 s or longer snaps straight to the target.
        if (mSmoothTracking)
            mAngle += (target-mAngle)*Math.min(1, TRACKING_RATE*dt);
        else
            mAngle = target;
        // The movers get the cannon's position, not the bubble's, so both bubbles follow the
        // cannon when setPosY moves it.
        if (mCurrBub != null)
            mCurrBubMover.move(mCurrBub, mPosX, mPosY, dt);
        if (mSpareBub != null)
            mSpareBubMover.move(mSpareBub, mPosX, mPosY, dt);
    }

    public void setSmoothTracking(boolean smooth) {
        mSmoothTracking = smooth;
    }

    // the aim point must be at least this far above the cannon
    public void setAimRange(float range) {
        mAimRange = range;
    }

    /**
     * For example, a cannon at y 700 with range 100 and aim y 650 gives 50 < 100, so the target is
     * out of range.
     */
    public boolean targetOutOfRange() {
        return mPosY-mAimY < mAimRange;
    }

    public void setLen(float len) {
        mLen = len;
    }

    public void setAimDest(float x, float y) {
        mAimX = x;
        mAimY = y;
    }

    public void pointAt(float x, float y) {
        mAngle = (float)Math.atan2(y-mPosY, x-mPosX);
    }

    public float getAngle() {
        return mAngle;
    }

    /**
     * Tip is the position plus the unit vector of the angle scaled by mLen; Game places a new shot
     * here.
     */
    public float getCannonTipX() {
        return mPosX+Util.cosf(mAngle)*mLen;
    }

    public float getCannonTipY() {
        return mPosY+Util.sinf(mAngle)*mLen;
    }

    public float getPosX() {
        return mPosX;
    }

    public float getPosY() {
        return mPosY;
    }

    public void setPosY(float y) {
        mPosY = y;
    }

    public BubbleBase getCurrBub() {
        return mCurrBub;
    }

    public void setCurrBub(BubbleBase bub) {
        mCurrBub = bub;
    }

    public BubbleBase getSpareBub() {
        return mSpareBub;
    }

    public void setSpareBub(BubbleBase bub) {
        mSpareBub = bub;
    }

    /**
     * Either slot may be null, and a null then moves into the other slot.
     */
    public void swapBubs() {
        BubbleBase bub = mCurrBub;
        mCurrBub = mSpareBub;
        mSpareBub = bub;
    }
}
