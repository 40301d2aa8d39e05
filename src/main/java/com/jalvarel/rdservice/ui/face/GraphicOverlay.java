/*
 * Holds a set of graphics and draws each of them over the camera preview on every onDraw. mLock
 * guards both the set and the preview size and facing. Each mutator changes state under the lock,
 * then calls postInvalidate, which works from any thread, to schedule a redraw. Until
 * setCameraInfo supplies a preview size, the translate helpers scale by 1.
 */
package com.jalvarel.rdservice.ui.face;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.CameraSource;

import java.util.HashSet;
import java.util.Set;

/**
 * Draws graphics over the camera preview, scaled from preview to view coordinates and mirrored for
 * the front camera.
 */
public class GraphicOverlay extends View
{
    private final Object mLock = new Object();
    /**
     * Being a HashSet, adding the same graphic twice keeps a single entry, and drawing order is
     * not defined.
     */
    private final Set<Graphic> mGraphics = new HashSet<>();
    private int mPreviewWidth;
    private int mPreviewHeight;
    /**
     * The default is the back camera, so x is not mirrored until setCameraInfo says otherwise.
     */
    private int mFacing = CameraSource.CAMERA_FACING_BACK;

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        synchronized (mLock) {
            mPreviewWidth = previewWidth;
            mPreviewHeight = previewHeight;
            mFacing = facing;
        }
        postInvalidate();
    }

    public Size getCameraInfo() {
        synchronized (mLock) {
            return new Size(mPreviewWidth, mPreviewHeight);
        }
    }

    public void clear() {
        synchronized (mLock) {
            mGraphics.clear();
        }
        postInvalidate();
    }

    public void add(Graphic graphic) {
        synchronized (mLock) {
            mGraphics.add(graphic);
        }
        postInvalidate();
    }

    public void remove(Graphic graphic) {
        synchronized (mLock) {
            mGraphics.remove(graphic);
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The lock is held while drawing so no other thread can change the set during iteration.
        synchronized (mLock) {
            for (Graphic graphic : mGraphics) {
                graphic.draw(canvas);
            }
        }
    }

    /**
     * A graphic drawn over the preview.
     */
    public abstract static class Graphic
    {
        private final GraphicOverlay mOverlay;

        public Graphic(GraphicOverlay overlay) {
            mOverlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        protected float translateX(float x) {
            // Example: a 640-wide preview on a 1280-wide view gives a scale of 2, so x = 100
            // becomes 200. With the front camera it becomes 1280 - 200 = 1080.
            float scale = mOverlay.mPreviewWidth == 0 ? 1 : (float) mOverlay.getWidth() / mOverlay.mPreviewWidth;
            float scaled = x * scale;
            return mOverlay.mFacing == CameraSource.CAMERA_FACING_FRONT ? mOverlay.getWidth() - scaled : scaled;
        }

        protected float translateY(float y) {
            // A zero preview height means no size has been set yet, so y passes through unscaled.
            float scale = mOverlay.mPreviewHeight == 0 ? 1 : (float) mOverlay.getHeight() / mOverlay.mPreviewHeight;
            return y * scale;
        }

        public void postInvalidate() {
            mOverlay.postInvalidate();
        }
    }
}
