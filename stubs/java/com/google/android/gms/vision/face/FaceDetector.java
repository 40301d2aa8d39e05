/* Stand-in for Google Play services vision (not served here): the camera is a device that delivers no frames. */
package com.google.android.gms.vision.face;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.Detector;

/** Operational when Play services are installed; it finds faces only in frames, and none come. */
public class FaceDetector extends Detector<Face> {
    public static final int FAST_MODE = 0;
    public static final int ALL_LANDMARKS = 1;
    public static final int ALL_CLASSIFICATIONS = 1;

    private final boolean operational;

    private FaceDetector(boolean operational) {
        this.operational = operational;
    }

    @Override
    public boolean isOperational() {
        return operational;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLandmarkType(int type) {
            return this;
        }

        public Builder setClassificationType(int type) {
            return this;
        }

        public Builder setTrackingEnabled(boolean enabled) {
            return this;
        }

        public Builder setMode(int mode) {
            return this;
        }

        public Builder setProminentFaceOnly(boolean prominentOnly) {
            return this;
        }

        public Builder setMinFaceSize(float size) {
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS);
        }
    }
}
