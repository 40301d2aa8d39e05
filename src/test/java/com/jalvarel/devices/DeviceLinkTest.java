/*
 * Exercises device attachment end to end through the emulated Android host. It covers USB plug,
 * unplug and permission flows, Bluetooth devices configured in preferences, and listener delivery.
 * Each test is judged by the NBUidai status, the device-exists flag and the main screen's text.
 * launch starts StartActivity, waits for MainActivity and then for the service to bind. packet
 * builds the frames the Bluetooth link reads and is shared with BluetoothCommInterfaceTest.
 */
package com.jalvarel.devices;

import static com.jalvarel.rdservice.ui.LaunchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.hardware.usb.UsbDevice;
import android.preference.PreferenceManager;

import com.jalvarel.rdservice.R;
import com.jalvarel.rdservice.host.AndroidHost;
import com.jalvarel.rdservice.ioc.Injector;
import com.jalvarel.rdservice.services.IRDService;
import com.jalvarel.rdservice.ui.MainActivity;
import com.jalvarel.rdservice.ui.RDServiceService;
import com.jalvarel.rdservice.ui.StartActivity;
import com.jalvarel.uidai.NBUidai;
import com.jalvarel.uidai.NBUidaiStatus;
import com.jalvarel.uidai.event.NBUidaiEventEvent;
import com.jalvarel.uidai.event.NBUidaiEventListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;

@RunWith(RobolectricTestRunner.class)
public class DeviceLinkTest {

    private static final String ADDRESS = "00:11:22:33:44:55";

    /**
     * JUnit builds a new instance for each test, so each test gets a fresh host, which tearDown
     * shuts down.
     */
    private final AndroidHost host = new AndroidHost().prepareDevice();

    @Inject
    private IRDService rdService;

    @After
    public void tearDown() {
        host.shutdown();
    }

    private MainActivity launch() {
        MainActivity main = host.launch(StartActivity.class, MainActivity.class, 20000);
        host.idleUntil(() -> host.service() != null, 10000);
        return main;
    }

    private static void bluetoothSettings(String address) {
        // commit, not apply, so the settings are written before the app launches and reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("BluetoothEnabled", true).putString("BluetoothAddress", address).commit();
    }

    /**
     * A frame is the start byte, the length high byte, the length low byte, then the data. For the
     * seven ASCII bytes of BT-0042 that is START, 0, 7, then the text. Only bits 0 to 15 of the
     * length are kept, so data over 0xFFFF bytes would carry a wrong length.
     */
    static byte[] packet(byte[] data) {
        byte[] packet = new byte[data.length + 3];
        packet[0] = BluetoothCommInterface.START_PACKET;
        packet[1] = (byte) (data.length >> 8);
        packet[2] = (byte) data.length;
        System.arraycopy(data, 0, packet, 3, data.length);
        return packet;
    }

    @Test
    public void usbDeviceIsAddedAndRemoved() {
        MainActivity main = launch();
        assertEquals(NBUidaiStatus.NOT_READY, NBUidai.getStatus());

        UsbDevice device = host.plugUsbDevice(true);
        // Waits until the serial reaches the screen, and only then reads the status.
        host.idleUntil(() -> "298D2033017488".equals(text(main, R.id.text_view_device_serial_number)), 10000);
        assertEquals(NBUidaiStatus.READY, NBUidai.getStatus());
        assertTrue(RDServiceService.isDeviceExist);

        // Unplugging is checked at once, with no idle wait, for both the status and the device
        // flag.
        host.unplugUsbDevice(device);
        assertEquals(NBUidaiStatus.NOT_READY, NBUidai.getStatus());
        assertTrue(!RDServiceService.isDeviceExist);
    }

    @Test
    public void usbDeviceWithoutPermissionIsAddedOnceGranted() {
        launch();
        // Plugged in without permission, the device is not used until the grant arrives.
        UsbDevice device = host.plugUsbDevice(false);
        assertEquals(NBUidaiStatus.NOT_READY, NBUidai.getStatus());

        host.grantUsbPermission(device);

        assertEquals(NBUidaiStatus.READY, NBUidai.getStatus());
    }

    @Test
    public void deniedUsbPermissionIsAskedAgainOnlyWhenPluggedInAgain() {
        launch();
        UsbDevice device = host.plugUsbDevice(false);
        // Plugging in asks for permission once. A denial must not cause a second request, but
        // plugging in again must.
        assertEquals(1, host.usbPermissionRequests());

        host.denyUsbPermission(device);

        assertEquals(1, host.usbPermissionRequests());
        assertEquals(NBUidaiStatus.NOT_READY, NBUidai.getStatus());
        host.unplugUsbDevice(device);
        host.plugUsbDevice(false);
        assertEquals(2, host.usbPermissionRequests());
    }

    @Test
    public void listenerLeavingDuringAnEventLeavesTheNextOneNotified() {
        launch();
        // Injected after launch, once the app is running.
        Injector.inject(this);
        // Copy-on-write lists let the listeners append while the test thread polls them.
        List<NBUidaiEventEvent> leaver = new CopyOnWriteArrayList<>();
        List<NBUidaiEventEvent> next = new CopyOnWriteArrayList<>();
        rdService.subscribe(new NBUidaiEventListener() {
            @Override
            public void event(NBUidaiEventEvent event) {
                leaver.add(event);
                // Unsubscribing from inside its own callback must not stop delivery to the
                // listener subscribed after it.
                rdService.unsubscribe(this);
            }
        });
        rdService.subscribe((NBUidaiEventListener) next::add);

        host.plugUsbDevice(true);

        host.idleUntil(() -> !next.isEmpty(), 5000);
        // assertSame proves both listeners received the very same event object.
        assertSame(leaver.get(0), next.get(0));
    }

    @Test
    public void bluetoothDeviceSerialBecomesTheDeviceAdded() throws Exception {
        bluetoothSettings(ADDRESS);
        // The emulated device answers with one frame carrying the serial, which the test expects
        // on screen as the device serial.
        host.bluetoothDevice(ADDRESS, packet("BT-0042".getBytes(StandardCharsets.US_ASCII)));

        MainActivity main = launch();

        host.idleUntil(() -> "BT-0042".equals(text(main, R.id.text_view_device_serial_number)), 10000);
        assertEquals("BT-0042", text(main, R.id.text_view_device_serial_number));
        assertEquals(NBUidaiStatus.READY, NBUidai.getStatus());
    }

    @Test
    public void bluetoothLinkErrorsAreReported() throws Exception {
        bluetoothSettings(ADDRESS);
        // A lone 0x7F byte is not a valid frame, so the link fails and device validation is
        // reported as failed.
        host.bluetoothDevice(ADDRESS, new byte[] {0x7F});

        MainActivity main = launch();

        host.idleUntil(() -> text(main, R.id.text_view_events).contains("Device validation failed"), 10000);
        // The failure text has to name the configured address and the NBUERROR code in hex.
        assertTrue(text(main, R.id.text_view_events),
                text(main, R.id.text_view_events).contains("Bluetooth link to " + ADDRESS + " failed: NBUERROR 0x403"));
        assertEquals(NBUidaiStatus.NOT_READY, NBUidai.getStatus());
    }
}
