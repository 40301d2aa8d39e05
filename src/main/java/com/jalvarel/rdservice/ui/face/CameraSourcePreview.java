/*
 * Hosts a single SurfaceView and starts a vision CameraSource on it only once a start has been
 * requested and the surface exists. start records the request, the surface callback reports when
 * the surface appears or goes away, and onLayout retries too; startIfReady is the shared gate they
 * all call. onLayout scales the surface to cover the view at the preview's aspect ratio, centering
 * the overflow. When an overlay is given, its camera info is set from the preview size after each
 * successful start.
 */
package com.jalvarel.rdservice.ui.face;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.CameraSource;

import java.io.IOException;

public class CameraSourcePreview extends ViewGroup
{
    private static final String TAG = "CameraSourcePreview";

    private Context mContext;
    private SurfaceView mSurfaceView;
    /**
     * Set by start and cleared after every start attempt that found the surface ready, whether or
     * not permission allowed the camera to open.
     */
    private boolean mStartRequested;
    private boolean mSurfaceAvailable;
    private CameraSource mCameraSource;

    private GraphicOverlay mOverlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mStartRequested = false;
        mSurfaceAvailable = false;

        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(new CameraSourcePreview.SurfaceCallback());
        addView(mSurfaceView);
    }

    public void start(CameraSource cameraSource) throws IOException {
        // A null source stops the current one before the field is overwritten with null; it is
        // stopped, not released.
        if (cameraSource == null) {
            stop();
        }

        mCameraSource = cameraSource;

        if (mCameraSource != null) {
            mStartRequested = true;
            startIfReady();
        }
    }

    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        mOverlay = overlay;
        start(cameraSource);
    }

    public void stop() {
        if (mCameraSource != null) {
            try {
                mCameraSource.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Frees the camera and drops the reference, so a later start needs a fresh CameraSource.
     */
    public void release() {
        if (mCameraSource != null) {
            mCameraSource.release();
            mCameraSource = null;
        }
    }

    private void startIfReady() throws IOException {
        if (mStartRequested && mSurfaceAvailable) {
            // Without CAMERA permission nothing starts, yet the request below is still cleared, so
            // later surface or layout events won't retry until start is called again.
            int rc = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);
            if (rc == PackageManager.PERMISSION_GRANTED) {
                mCameraSource.start(mSurfaceView.getHolder());
                if (mOverlay != null) {
                    Size size = mCameraSource.getPreviewSize();
                    int min = Math.min(size.getWidth(), size.getHeight());
                    int max = Math.max(size.getWidth(), size.getHeight());
                    if (isPortraitMode()) {
                        // Swap width and height sizes when in portrait, since it will be rotated by
                        // 90 degrees
                        mOverlay.setCameraInfo(min, max, mCameraSource.getCameraFacing());
                    } else {
                        mOverlay.setCameraInfo(max, min, mCameraSource.getCameraFacing());
                    }
                    mOverlay.clear();
                }
            }
            mStartRequested = false;
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            mSurfaceAvailable = true;
            try {
                startIfReady();
            } catch (IOException e) {
                Log.e(TAG, "Could not start camera source.", e);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            // Only the flag changes; a running camera is not stopped here.
            mSurfaceAvailable = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // 640x480 is used until a source with a known preview size exists.
        int width = 640;
        int height = 480;
        if (mCameraSource != null) {
            Size size = mCameraSource.getPreviewSize();
            if (size != null) {
                width = size.getWidth();
                height = size.getHeight();
            }
        }

        // Swap width and height sizes when not in portrait
        if (!isPortraitMode()) {
            int tmp = width;
            //noinspection SuspiciousNameCombination
            width = height;
            height = tmp;
        }

        // Example: a 640x480 preview in a portrait 1080x1920 view gives ratioX 1080/480 = 2.25 and
        // ratioY 1920/640 = 3.0. The else branch then widens the child to 480*3 = 1440 and shifts
        // it left by (1440-1080)/2 = 180, laying it out from -180 to 1260 across and 0 to 1920
        // down.
        float ratioX = (right - left) / (float) height;
        float ratioY = (bottom - top) / (float) width;

        int sizeX = right - left;
        int sizeY = bottom - top;

        int offsetX = 0;
        int offsetY = 0;

        // Scale the child to fill the view and center the cropped part
        if (ratioX > ratioY) {
            sizeY = (int) (width * ratioX);
            offsetY = (sizeY - (bottom - top)) / 2;
        } else {
            sizeX = (int) (height * ratioY);
            offsetX = (sizeX - (right - left)) / 2;
        }

        // Negative offsets push the child past the view's edges, so the overflow is cut evenly on
        // both sides.
        for (int i = 0; i < getChildCount(); ++i) {
            getChildAt(i).layout(-1 * offsetX, -1 * offsetY, sizeX - offsetX, sizeY - offsetY);
        }

        // Layout can be the last of these events to arrive, so it also attempts the pending start.
        try {
            startIfReady();
        } catch (IOException e) {
            Log.e(TAG, "Could not start camera source.", e);
        }
    }

    /**
     * Orientations other than landscape or portrait, such as undefined, are treated as landscape.
     */
    private boolean isPortraitMode() {
        int orientation = mContext.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        }

        Log.d(TAG, "isPortraitMode returning false by default");
        return false;
    }
}
