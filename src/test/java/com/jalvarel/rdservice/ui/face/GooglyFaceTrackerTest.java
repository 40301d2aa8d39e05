/*
 * Feeds the tracker one face for four updates and then reports it missing; the listener should
 * hear a single state with a rectangle, then one more state with none.
 */
package com.jalvarel.rdservice.ui.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.PointF;

import com.google.android.gms.vision.face.Face;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** What the face screen hears from the tracker as a face comes and goes. */
@RunWith(RobolectricTestRunner.class)
public class GooglyFaceTrackerTest {

    @Test
    public void aFaceLostAfterItsStateWasReportedIsReportedGone() {
        List<FaceState> states = new ArrayList<>();
        GooglyFaceTracker tracker = new GooglyFaceTracker(states::add, new GraphicOverlay(RuntimeEnvironment.getApplication(), null));
        Face face = new Face(new PointF(10, 10), 100, 120, 0, 0.9f, 0.9f, 0.1f);
        // Four updates with the same face are expected to give one reported state, not four.
        for (int i = 0; i < 4; i++) {
            tracker.onUpdate(null, face);
        }
        assertEquals(1, states.size());
        assertNotNull(states.get(0).getRect());

        tracker.onMissing(null);

        // onMissing is expected to add exactly one state, whose null rect marks the face as gone.
        assertEquals(2, states.size());
        assertNull(states.get(1).getRect());
    }
}
