/*
 * Starts the app under Robolectric, its host here, as a device would: one emulated USB device
 * plugged in, Play services installed, the permissions granted. It launches StartActivity as the
 * launcher does, follows the app to its main screen and prints what the screen shows. The
 * management server stand-in answers on this machine's loopback interface.
 * Run it with: mvn -B -q test -Dtest=AppHost
 */
package com.jalvarel.rdservice.host;

import android.app.Activity;
import android.widget.TextView;

import com.jalvarel.rdservice.R;
import com.jalvarel.rdservice.ui.MainActivity;
import com.jalvarel.rdservice.ui.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        AndroidHost host = new AndroidHost().prepareDevice();
        host.server();
        host.plugUsbDevice(true);
        MainActivity main = host.launch(StartActivity.class, MainActivity.class, 30000);
        if (main == null) {
            throw new IllegalStateException("The app did not reach its main screen");
        }
        host.idleUntil(() -> "READY".equals(text(main, R.id.text_view_service_status)), 30000);
        System.out.println("---- main screen ----");
        print(main, "DP ID", R.id.text_view_dp_id);
        print(main, "RDS ID", R.id.text_view_rds_id);
        print(main, "RDS version", R.id.text_view_rds_ver);
        print(main, "Service status", R.id.text_view_service_status);
        print(main, "Environment", R.id.text_view_service_environment);
        print(main, "Service", R.id.text_view_service_running);
        print(main, "Device status", R.id.text_view_device_status);
        print(main, "Model", R.id.text_view_device_model);
        print(main, "Device code", R.id.text_view_device_code);
        print(main, "Serial number", R.id.text_view_device_serial_number);
        print(main, "Events", R.id.text_view_events);
        System.out.println("---------------------");
        host.shutdown();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void print(Activity activity, String label, int id) {
        System.out.println(label + ": " + text(activity, id));
    }
}
