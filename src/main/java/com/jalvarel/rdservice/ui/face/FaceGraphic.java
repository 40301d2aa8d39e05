/*
 * Draws a green outline around the latest face passed to updateFace. updateFace stores the face
 * and asks the overlay to redraw, and draw converts the face's preview-space box to view space
 * with the overlay's translateX and translateY.
 */
package com.jalvarel.rdservice.ui.face;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.google.android.gms.vision.face.Face;

/**
 * Outlines the tracked face. Its rectangle is kept in preview coordinates.
 */
class FaceGraphic extends GraphicOverlay.Graphic
{
    private final Paint mPaint;
    /**
     * The field is volatile so that a face set on one thread is seen by draw on another.
     */
    private volatile Face mFace;

    FaceGraphic(GraphicOverlay overlay) {
        super(overlay);
        mPaint = new Paint();
        mPaint.setColor(Color.GREEN);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4.0f);
    }

    void updateFace(Face face) {
        mFace = face;
        postInvalidate();
    }

    Rect getFaceRect() {
        // The field is read once into a local, so a concurrent updateFace cannot swap the face
        // between the null check and its use.
        Face face = mFace;
        if (face == null) {
            return null;
        }
        PointF position = face.getPosition();
        // Coordinates are truncated to int. For example, a position of (10.7, 20.2) with width 50
        // gives left 10 and right 60.
        return new Rect((int) position.x, (int) position.y,
                (int) (position.x + face.getWidth()), (int) (position.y + face.getHeight()));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect rect = getFaceRect();
        if (rect == null) {
            return;
        }
        float left = translateX(rect.left);
        float right = translateX(rect.right);
        // Front-camera mirroring swaps left and right, so min and max restore a rectangle with
        // positive width.
        canvas.drawRect(Math.min(left, right), translateY(rect.top), Math.max(left, right), translateY(rect.bottom), mPaint);
    }
}
