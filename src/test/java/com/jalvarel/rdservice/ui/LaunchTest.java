/*
 * Launches the app from its start activity with a simulated device and checks that the main screen
 * shows a ready, running service and the device's identity. It also holds text(), which the other
 * UI tests import to read a TextView.
 */
package com.jalvarel.rdservice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.TextView;

import com.jalvarel.rdservice.R;
import com.jalvarel.rdservice.host.AndroidHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final AndroidHost host = new AndroidHost().prepareDevice();

    @After
    public void tearDown() {
        host.shutdown();
    }

    /**
     * Casts without checking: it throws ClassCastException if the view is not a TextView, and
     * NullPointerException if the id is not in the layout.
     */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherReachesMainScreenWithReadyServiceAndDevice() {
        host.plugUsbDevice(true);

        // Waits up to 20 s for the app to move from the start activity to the main activity; a
        // null result means it never arrived.
        MainActivity main = host.launch(StartActivity.class, MainActivity.class, 20000);

        assertNotNull("the app opened its main screen", main);
        // The status is filled in asynchronously, so the test idles until it reads READY before
        // asserting.
        host.idleUntil(() -> "READY".equals(text(main, R.id.text_view_service_status)), 20000);
        assertEquals("READY", text(main, R.id.text_view_service_status));
        assertEquals("Running", text(main, R.id.text_view_service_running));
        assertEquals("NEXTBIO.NXT", text(main, R.id.text_view_dp_id));
        assertEquals("298D2033017488", text(main, R.id.text_view_device_serial_number));
    }
}
