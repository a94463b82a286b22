package com.me.bubengine;

public class BubbleBase {
    public float posX, posY, velX, velY;
    public boolean isCannonBub;

    private float mAccelX;
    private float mAccelY;
    private int mType;
    private boolean mDead;
    private String mAnim;
    private GroupSet mGroupSet = new GroupSet();
    BubbleBase mReplacement;

    public BubbleBase(int type, float x, float y) {
        mType = type;
        posX = x;
        posY = y;
    }

    public int getType() {
        return mType;
    }

    public GroupSet getGroupSet() {
        return mGroupSet;
    }

    public void onPop() {
        mDead = true;
    }

    public boolean isDead() {
        return mDead;
    }

    // the engine puts the replacement on this bubble's cell in its next frame
    public void requestReplacement(BubbleBase replacement) {
        mReplacement = replacement;
    }

    public void onNeighborPark(BubbleBase bub) {
    }

    public void setVel(float x, float y) {
        velX = x;
        velY = y;
    }

    public void setAccel(float x, float y) {
        mAccelX = x;
        mAccelY = y;
    }

    // moves a bubble that is not on the grid
    void move(float dt) {
        velX += mAccelX*dt;
        velY += mAccelY*dt;
        posX += velX*dt;
        posY += velY*dt;
    }

    // the animation the display shows
    public void play(String anim, int fps, int loops) {
        mAnim = anim;
    }
}
