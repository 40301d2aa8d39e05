/*
 * Follows one face from the vision detector and turns its raw readings into a stable FaceState for
 * a listener. Each update redraws the face graphic on the overlay. After a short warm-up it
 * converts eye and smile probabilities and head-roll angle into booleans, using two thresholds
 * each so a value hovering near one cut-off does not flicker. The booleans chosen in one frame
 * become the reference for the next, and losing the face resets warm-up and history.
 */
package com.jalvarel.rdservice.ui.face;

import android.graphics.Rect;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;

class GooglyFaceTracker extends Tracker<Face>
{
    // Eye close detection threshold.
    private static final float EYE_OPEN_THRESHOLD_RAISING = 0.6f;
    private static final float EYE_OPEN_THRESHOLD_FALLING = 0.4f;

    // Smile detection threshold.
    private static final float SMILE_THRESHOLD_RAISING = 0.8f;
    private static final float SMILE_THRESHOLD_FALLING = 0.4f;

    // Tilt angle threshold for head tilt detection.
    private static final float TILT_THRESHOLD_RAISING = 15.0f;
    private static final float TILT_THRESHOLD_FALLING = 10.0f;

    /**
     * Updates counted before reporting; with 4, the first three updates only draw and the fourth
     * is the first to reach the listener.
     */
    private static final int FACE_DETECT_COUNT_THRESHOLD = 4;
    private int mFaceDetectCount = 0;

    // Hysteresis state of eye open, smiling and tilt status for the previous frame.
    private boolean mPreviousIsLeftOpen = true;
    private boolean mPreviousIsRightOpen = true;
    private boolean mPreviousIsSmiling = false;
    private boolean mPreviousIsTiltedLeft = false;
    private boolean mPreviousIsTiltedRight = false;

    private GraphicOverlay mOverlay;
    private FaceGraphic mFaceGraphic;
    private IFaceStateUpdateEvent mFaceStateUpdateListener;

    GooglyFaceTracker(IFaceStateUpdateEvent listener, GraphicOverlay overlay) {
        mOverlay = overlay;
        mFaceGraphic = new FaceGraphic(overlay);
        mFaceStateUpdateListener = listener;
        // Resets the warm-up counter and seeds the history: eyes open, not smiling, not tilted.
        clearState();
    }

    @Override
    public void onNewItem(int id, Face item) {
        // Do nothing since we look for events in onUpdate
    }

    @Override
    public void onUpdate(Detector.Detections<Face> detectionResults, Face face) {
        mOverlay.add(mFaceGraphic);
        mFaceGraphic.updateFace(face);

        // The counter goes 0→1→2→3 on the first three calls, which return early; it then stays at
        // 3, so every later update reports.
        if (mFaceDetectCount < FACE_DETECT_COUNT_THRESHOLD - 1) {
            mFaceDetectCount++;
            return;
        }

        // Gather data for callback.
        Rect rect = mFaceGraphic.getFaceRect();
        Size camera = mOverlay.getCameraInfo();

        // Determine state for each detection.
        boolean isLeftOpen = testProbabilityWithHysteresis(face.getIsLeftEyeOpenProbability(), EYE_OPEN_THRESHOLD_RAISING, EYE_OPEN_THRESHOLD_FALLING, mPreviousIsLeftOpen);
        boolean isRightOpen = testProbabilityWithHysteresis(face.getIsRightEyeOpenProbability(), EYE_OPEN_THRESHOLD_RAISING, EYE_OPEN_THRESHOLD_FALLING, mPreviousIsRightOpen);
        boolean isSmiling = testProbabilityWithHysteresis(face.getIsSmilingProbability(), SMILE_THRESHOLD_RAISING, SMILE_THRESHOLD_FALLING, mPreviousIsSmiling);
        // Left tilt uses the negated Euler Z roll, so one signed angle feeds both tests: eulerZ 20
        // reads as tilted right and -20 as tilted left.
        boolean isTiltedLeft = testAngleWithHysteresis(-face.getEulerZ(), TILT_THRESHOLD_RAISING, TILT_THRESHOLD_FALLING, mPreviousIsTiltedLeft);
        boolean isTiltedRight = testAngleWithHysteresis(face.getEulerZ(), TILT_THRESHOLD_RAISING, TILT_THRESHOLD_FALLING, mPreviousIsTiltedRight);

        // Notify the listener with the detected state.
        if(mFaceStateUpdateListener != null) {
            mFaceStateUpdateListener.onFaceStateUpdate(new FaceState(rect, camera, isLeftOpen, isRightOpen, isTiltedLeft, isTiltedRight, isSmiling));
        }

        // Cache state so we can use hysteresis in the next pass
        mPreviousIsLeftOpen = isLeftOpen;
        mPreviousIsRightOpen = isRightOpen;
        mPreviousIsSmiling = isSmiling;
        mPreviousIsTiltedLeft = isTiltedLeft;
        mPreviousIsTiltedRight = isTiltedRight;
    }

    @Override
    public void onMissing(Detector.Detections<Face> detectionResults) {
        // A single missed frame counts as losing the face, so history and warm-up start over when
        // it reappears.
        onDone();
    }

    @Override
    public void onDone() {
        // An empty FaceState is sent whenever the face is lost, during warm-up or after its state
        // was reported, so the listener never acts on a face that is gone.
        if(mFaceStateUpdateListener != null) {
            mFaceStateUpdateListener.onFaceStateUpdate(new FaceState());
        }

        mOverlay.remove(mFaceGraphic);
        clearState();
    }

    private void clearState() {
        mPreviousIsLeftOpen = true;
        mPreviousIsRightOpen = true;
        mPreviousIsSmiling = false;
        mPreviousIsTiltedLeft = false;
        mPreviousIsTiltedRight = false;
        mFaceDetectCount = 0;
    }

    /**
     * Once true, the result holds while the angle stays at or above the falling threshold: with 15
     * and 10, an angle of 12 keeps a tilt already seen but does not start a new one.
     */
    private boolean testAngleWithHysteresis(float angle, float threshold_rising, float threshold_falling, boolean previous) {
        if (previous) {
            if (angle >= threshold_falling) {
                return true;
            }
        } else {
            if (angle >= threshold_rising) {
                return true;
            }
        }

        return false;
    }

    private boolean testProbabilityWithHysteresis(float probability, float threshold_rising, float threshold_falling, boolean previous) {
        // When the detector did not compute the probability, the last decision is kept unchanged.
        if (probability == Face.UNCOMPUTED_PROBABILITY) {
            return previous;
        }

        // Example for eyes: if previously open, 0.5 stays open because it is at least 0.4; if
        // previously closed, 0.5 stays closed because it is below 0.6.
        if (previous) {
            if (probability >= threshold_falling) {
                return true;
            }
        } else {
            if (probability >= threshold_rising) {
                return true;
            }
        }

        return false;
    }
}
