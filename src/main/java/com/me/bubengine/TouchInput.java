package com.me.bubengine;

/**
 * The touch screen's state, fed by the start through touchDown and touchUp.
 */
public class TouchInput {
    private boolean mTouching;
    private boolean mReleasePending;
    private boolean mJustReleased;
    private float mLastTouchX;
    private float mLastTouchY;

    public void touchDown(float x, float y) {
        mTouching = true;
        mLastTouchX = x;
        mLastTouchY = y;
    }

    public void touchUp() {
        mTouching = false;
        mReleasePending = true;
    }

    // called once a frame, so one frame sees a release
    void update() {
        mJustReleased = mReleasePending;
        mReleasePending = false;
    }

    public boolean touching() {
        return mTouching;
    }

    public float lastTouchX() {
        return mLastTouchX;
    }

    public float lastTouchY() {
        return mLastTouchY;
    }

    public boolean justReleased() {
        return mJustReleased;
    }
}
