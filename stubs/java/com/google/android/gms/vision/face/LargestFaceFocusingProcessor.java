/* Stand-in for Google Play services vision (not served here): the camera is a device that delivers no frames. */
package com.google.android.gms.vision.face;

import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;

/** Follows the largest face of each frame with one tracker. */
public class LargestFaceFocusingProcessor implements Detector.Processor<Face> {
    private final Tracker<Face> tracker;
    private int trackedId = -1;

    private LargestFaceFocusingProcessor(Tracker<Face> tracker) {
        this.tracker = tracker;
    }

    @Override
    public void receiveDetections(Detector.Detections<Face> detections) {
        SparseArray<Face> faces = detections.getDetectedItems();
        int largest = -1;
        for (int i = 0; i < faces.size(); i++) {
            if (largest < 0 || faces.valueAt(i).getWidth() > faces.valueAt(largest).getWidth()) {
                largest = i;
            }
        }
        if (largest < 0) {
            if (trackedId >= 0) {
                tracker.onMissing(detections);
            }
            return;
        }
        if (trackedId != faces.keyAt(largest)) {
            trackedId = faces.keyAt(largest);
            tracker.onNewItem(trackedId, faces.valueAt(largest));
        }
        tracker.onUpdate(detections, faces.valueAt(largest));
    }

    @Override
    public void release() {
        tracker.onDone();
    }

    public static class Builder {
        private final Tracker<Face> tracker;

        public Builder(Detector<Face> detector, Tracker<Face> tracker) {
            this.tracker = tracker;
        }

        public LargestFaceFocusingProcessor build() {
            return new LargestFaceFocusingProcessor(tracker);
        }
    }
}
