/*
 * Immutable snapshot of one tracked face: its on-screen rectangle, the camera frame size, and five
 * yes/no readings for eyes, head tilt and smile.
 */
package com.jalvarel.rdservice.ui.face;

import android.graphics.Rect;

import com.google.android.gms.common.images.Size;

public class FaceState
{
    private Rect mRect;
    private Size mCameraSize;
    private boolean mIsLeftEyeOpen;
    private boolean mIsRightEyeOpen;
    private boolean mIsTiltedLeft;
    private boolean mIsTiltedRight;
    private boolean mIsSmiling;

    /**
     * The empty state has a null rectangle and size with every flag false. The tracker sends it
     * when a face is lost, so listeners can tell it apart by the null rectangle.
     */
    public FaceState() {
        this(null, null, false, false, false, false, false);
    }

    /**
     * Values are stored as given, with no null check and no copy of the Rect.
     */
    public FaceState(Rect rect, Size size, boolean isLeftEyeOpen, boolean isRightEyeOpen, boolean isTiltedLeft, boolean isTiltedRight, boolean isSmiling) {
        mRect = rect;
        mCameraSize = size;
        mIsLeftEyeOpen = isLeftEyeOpen;
        mIsRightEyeOpen = isRightEyeOpen;
        mIsTiltedLeft = isTiltedLeft;
        mIsTiltedRight = isTiltedRight;
        mIsSmiling = isSmiling;
    }

    public Rect getRect() {
        return mRect;
    }

    public Size getCameraSize() {
        return mCameraSize;
    }

    public boolean getIsLeftEyeOpen() {
        return mIsLeftEyeOpen;
    }

    public boolean getIsRightEyeOpen() {
        return mIsRightEyeOpen;
    }

    public boolean getIsTiltedLeft() {
        return mIsTiltedLeft;
    }

    public boolean getIsTiltedRight() {
        return mIsTiltedRight;
    }

    public boolean getIsSmiling() {
        return mIsSmiling;
    }
}
