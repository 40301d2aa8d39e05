/*
 * Exercises the main screen: its status fields, its options menu and the dialogs the service asks
 * for. The management server from AndroidHost records each request the app sends, and requests()
 * counts them by path to show which menu commands reached the network. launchReady is the shared
 * entry point used here and by the other UI tests. It returns once the SafetyNet check has passed
 * and the status reads READY, or else once its 20 s wait runs out.
 */
package com.jalvarel.rdservice.ui;

import static com.jalvarel.rdservice.ui.LaunchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.Menu;

import com.jalvarel.rdservice.R;
import com.jalvarel.rdservice.host.AndroidHost;
import com.jalvarel.rdservice.host.ManagementServer;
import com.jalvarel.rdservice.ui.entities.Event;
import com.jalvarel.rdservice.ui.entities.EventAction;
import com.jalvarel.rdservice.ui.entities.EventType;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final AndroidHost host = new AndroidHost();
    /**
     * Taken from the host in setUp; its requests list is what requests() filters.
     */
    private ManagementServer server;

    @Before
    public void setUp() throws Exception {
        server = host.server();
    }

    @After
    public void tearDown() {
        host.shutdown();
    }

    /** Launches with a device and waits for the passed SafetyNet check and the READY status. */
    public static MainActivity launchReady(AndroidHost host) {
        host.prepareDevice().plugUsbDevice(true);
        MainActivity main = host.launch(StartActivity.class, MainActivity.class, 20000);
        // If both conditions are not met within 20 s, main is still returned and the caller's
        // asserts fail.
        host.idleUntil(() -> RDServiceService.getSafetyNetCheckResult() == SafetyNetStatus.PASSED
                && "READY".equals(text(main, R.id.text_view_service_status)), 20000);
        return main;
    }

    private long requests(String path) {
        // Counts recorded requests whose URI equals the path exactly, so a URI with a query string
        // would not be counted.
        return server.requests.stream().filter(r -> r.uri.equals(path)).count();
    }

    @Test
    public void missingPlayServicesStopsTheLaunchWithAMessage() {
        // Only permissions are granted and prepareDevice is skipped, so the start activity must
        // show the Play services message and never start the service.
        host.grantPermissions();

        host.start(StartActivity.class, new Intent(Intent.ACTION_MAIN));
        host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Google Play services are not available on this device.", shadowOf(dialog).getMessage().toString());
        assertNull(host.service());
    }

    @Test
    public void mainScreenShowsTheStatusAndItsOverrides() {
        MainActivity main = launchReady(host);

        assertEquals("1.0.5", text(main, R.id.text_view_rds_ver));
        assertEquals("P", text(main, R.id.text_view_service_environment));
        assertEquals("Ready", text(main, R.id.text_view_device_status));
        assertEquals("NB-2033", text(main, R.id.text_view_device_model));
        assertTrue(text(main, R.id.text_view_events).contains("Device connected (serial number: 298D2033017488)"));

        // Unplugs the first attached device, and the REQUEST_STATUS post makes the screen receive
        // a fresh status.
        host.unplugUsbDevice(host.usbManager().getDeviceList().values().iterator().next());
        EventBus.getDefault().post(new Event(EventType.INFORMATION, EventAction.REQUEST_STATUS));
        host.idleUntil(() -> "Device is not connected".equals(text(main, R.id.text_view_device_status)), 10000);

        assertEquals("Device is not connected", text(main, R.id.text_view_device_status));
        assertEquals("NOT READY", text(main, R.id.text_view_service_status));
        assertEquals("NA", text(main, R.id.text_view_device_model));
        // The newest event is listed first, so the first line of the events view must be the
        // disconnect.
        assertTrue(text(main, R.id.text_view_events).trim().split("\n")[0].contains("Device disconnected"));
    }

    @Test
    public void menuCommandsNeedAPassedSafetyNetCheckAndADevice() {
        MainActivity main = launchReady(host);
        // RoboMenu lets the test fill and select the real options menu without any toolbar.
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        // Register is visible with a device present and the check passed, and the service item
        // offers a restart while the service runs.
        assertTrue(menu.findItem(R.id.menu_action_register).isVisible());
        assertEquals("Restart service", menu.findItem(R.id.menu_action_service).getTitle().toString());

        main.onOptionsItemSelected(menu.findItem(R.id.menu_action_register));
        main.onOptionsItemSelected(menu.findItem(R.id.menu_action_rotate_keys));
        // Register and key rotation run asynchronously, so the test waits until each path has been
        // hit exactly once.
        host.idleUntil(() -> requests("/rdms/register") == 1 && requests("/rdms/rotatekeys") == 1, 10000);
        // Keepalives are also sent on their own, so the count is taken just before refresh and the
        // test only checks that it grew.
        long keepAlives = requests("/rdms/keepalive");
        main.onOptionsItemSelected(menu.findItem(R.id.menu_action_refresh));
        host.idleUntil(() -> requests("/rdms/keepalive") > keepAlives, 10000);
        assertTrue(requests("/rdms/keepalive") > keepAlives);
        host.idleUntil(() -> text(main, R.id.text_view_events).contains("Key rotation finished")
                && text(main, R.id.text_view_events).contains("Device registration finished"), 10000);
        assertTrue(text(main, R.id.text_view_events).contains("Device registration finished"));

        // With the static check result forced to FAILED, a register selected now must send
        // nothing, so the count is still 1 after the pause.
        RDServiceService.safetyNetCheckResult = SafetyNetStatus.FAILED;
        main.onOptionsItemSelected(menu.findItem(R.id.menu_action_register));
        // A condition that never holds turns this into a plain 500 ms idle.
        host.idleUntil(() -> false, 500);
        assertEquals(1, requests("/rdms/register"));

        main.onOptionsItemSelected(menu.findItem(R.id.menu_action_about));
        // About and Settings only start activities, and the recorded intent names the target
        // class.
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.onOptionsItemSelected(menu.findItem(R.id.menu_action_settings));
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerAndRotateKeysAreHiddenWithoutADevice() {
        // The device is prepared but never plugged in, so the status settles on NOT READY.
        host.prepareDevice();
        MainActivity main = host.launch(StartActivity.class, MainActivity.class, 20000);
        host.idleUntil(() -> "NOT READY".equals(text(main, R.id.text_view_service_status)), 10000);
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);

        assertFalse(menu.findItem(R.id.menu_action_register).isVisible());
        assertFalse(menu.findItem(R.id.menu_action_rotate_keys).isVisible());
    }

    @Test
    public void restartServiceStopsAndStartsIt() {
        MainActivity main = launchReady(host);
        // Kept for an identity check: a restart must produce a new service object, not keep this
        // one.
        Object first = host.service();
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);

        main.onOptionsItemSelected(menu.findItem(R.id.menu_action_service));
        host.idleUntil(() -> host.service() != null && host.service() != first, 10000);

        assertNotNull(host.service());
        assertNotSame(first, host.service());
        host.idleUntil(() -> "READY".equals(text(main, R.id.text_view_service_status)), 10000);
        assertEquals("Running", text(main, R.id.text_view_service_running));
    }

    @Test
    public void dialogsTheServiceAsksFor() {
        MainActivity main = launchReady(host);

        // A SHOW_INFO event shows an alert with the event's message.
        EventBus.getDefault().post(new Event(EventType.INFORMATION, EventAction.SHOW_INFO, "Time check", "Set the clock"));
        host.idle();
        assertEquals("Set the clock", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        EventBus.getDefault().post(new Event(EventType.INFORMATION, EventAction.UPGRADE, "Upgrade", "Upgrade to 2.0"));
        host.idle();
        // Accepting the upgrade dialog opens the store page for the app's package.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.jalvarel.onetouchrdservice", store.getDataString());

        EventBus.getDefault().post(new Event(EventType.INFORMATION, EventAction.UNINSTALL, "Retired", "Uninstall"));
        host.idle();
        // Accepting the UNINSTALL dialog opens the system details screen for the app.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }
}
