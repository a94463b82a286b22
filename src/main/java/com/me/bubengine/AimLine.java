/*
 * Holds an aim line's minimum and maximum length, spacing and width, fixed by the constructor,
 * plus a start value that setStart can change later.
 */
package com.me.bubengine;

/**
 * The aim line's settings, kept for the display.
 */
public class AimLine {
    private float mMinLen;
    private float mMaxLen;
    private float mSpacing;
    private float mWidth;
    private int mStart;

    public AimLine(float minLen, float maxLen, float spacing, float width) {
        mMinLen = minLen;
        mMaxLen = maxLen;
        mSpacing = spacing;
        mWidth = width;
    }

    public void setStart(int start) {
        mStart = start;
    }
}
