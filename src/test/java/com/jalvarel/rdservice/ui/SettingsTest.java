/*
 * Tests the settings screen and what it triggers. Leaving the screen saves preferences to the
 * public preferences.xml and restarts the service for settings that need a restart. Provisioning
 * turns on the wake lock and log file. Bluetooth setup goes through enabling the adapter, location
 * permission, GPS, scanning and choosing a device. Each test launches a ready main screen first,
 * then opens SettingsActivity either through a Robolectric controller, when it must drive the
 * lifecycle, or through the host. Assertions read the default SharedPreferences the fragment
 * writes to.
 */
package com.jalvarel.rdservice.ui;

import static com.jalvarel.rdservice.ui.LaunchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.PowerManager;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Menu;
import android.widget.ListView;

import com.jalvarel.rdservice.R;
import com.jalvarel.rdservice.host.AndroidHost;
import com.jalvarel.rdservice.host.ManagementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * MAC address given to the simulated device that the scan finds.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";

    private final AndroidHost host = new AndroidHost();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private ManagementServer server;

    @Before
    public void setUp() throws Exception {
        server = host.server();
    }

    @After
    public void tearDown() {
        host.shutdown();
    }

    private static SettingsFragment fragment(Activity settings) {
        // The fragment sits in android.R.id.content; the cast fails if some other fragment is
        // there.
        return (SettingsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static String read(File file) {
        // Returns "" when the file is missing or unreadable, so idleUntil polls can call it before
        // the log file exists.
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /**
     * Selecting the service item while the service runs restarts it.
     */
    private static void restartService(MainActivity main) {
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(R.id.menu_action_service));
    }

    @Test
    public void leavingTheScreenSavesAndRestartsTheServiceForRestartSettings() throws Exception {
        // After the change, the saved file must hold the new Environment value together with the
        // untouched KeepAlive of 30.
        AndroidHost.provision("Environment", "P", "KeepAlive", "30");
        MainActivity main = MainScreenTest.launchReady(host);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsFragment fragment = fragment(controller.get());

        ((ListPreference) fragment.findPreference("Environment")).setValue("S");
        ((CheckBoxPreference) fragment.findPreference("UseProxy")).setChecked(true);
        ((EditTextPreference) fragment.findPreference("ProxyHost")).setText("proxy.local");
        // Pausing and stopping the screen must save the changes and restart the service. This
        // shows on the main screen as environment S and a device-disconnected event.
        controller.pause().stop();
        host.idleUntil(() -> "S".equals(text(main, R.id.text_view_service_environment))
                && text(main, R.id.text_view_events).contains("Device disconnected"), 10000);

        assertTrue(preferences.getBoolean("UseProxy", false));
        assertEquals("proxy.local", preferences.getString("ProxyHost", null));
        assertTrue(text(main, R.id.text_view_events), text(main, R.id.text_view_events).contains("Device disconnected"));
        // Saved settings go to preferences.xml in the public folder, written as the key/value
        // attributes checked next.
        String saved = new String(Files.readAllBytes(new File(AndroidHost.publicFolder(), "preferences.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains("key=\"Environment\" value=\"S\"") && saved.contains("key=\"KeepAlive\" value=\"30\""));
        controller.destroy();
    }

    @Test
    public void wakeLockAndLogFileFollowTheProvisioningFile() throws Exception {
        // The test restarts the service after launch and then expects a held wake lock and a log
        // file written at DEBUG level.
        AndroidHost.provision("AcquireWakeLock", "true", "LogToFile", "true", "LogLevel", "DEBUG");
        MainActivity main = MainScreenTest.launchReady(host);

        Object first = host.service();
        restartService(main);
        host.idleUntil(() -> host.service() != null && host.service() != first, 10000);
        File logFile = new File(AndroidHost.publicFolder(), "logs/log.log");
        // Waiting for the keepalive line shows that DEBUG messages reach the file from the new
        // service.
        host.idleUntil(() -> read(logFile).contains("Sending /rdms/keepalive"), 10000);

        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertNotNull(wakeLock);
        assertTrue(wakeLock.isHeld());
        String log = read(logFile);
        assertTrue(log, log.contains("INFO  [RDService] Service initialized"));
        // Each line pads the level to five characters and follows it with the logger name in
        // brackets.
        assertTrue(log, log.contains("DEBUG [RDService] Sending /rdms/keepalive to localhost"));
    }

    @Test
    public void bluetoothNeedsTheAdapterThenLocationThenGps() {
        MainScreenTest.launchReady(host);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is off, so checking BluetoothEnabled must first ask to turn it on.
        shadowOf(adapter).setEnabled(false);
        SettingsActivity settings = host.start(SettingsActivity.class, new Intent());

        ((CheckBoxPreference) fragment(settings).findPreference("BluetoothEnabled")).setChecked(true);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(settings).getNextStartedActivityForResult().intent.getAction());

        shadowOf(adapter).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.ACCESS_FINE_LOCATION");
        // Once the adapter reports STATE_ON with fine location denied, the screen must request
        // that permission next.
        settings.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        host.idle();
        assertEquals("android.permission.ACCESS_FINE_LOCATION", shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);

        // A result of -1 is PERMISSION_DENIED, so a dialog points the user to app info.
        settings.onRequestPermissionsResult(3, new String[] {"android.permission.ACCESS_FINE_LOCATION"}, new int[] {-1});
        assertEquals("To continue, please turn on location permission in app info.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // With GPS off and the permission now granted (0), the screen must ask to open the
        // location settings.
        shadowOf((LocationManager) settings.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        settings.onRequestPermissionsResult(3, new String[] {"android.permission.ACCESS_FINE_LOCATION"}, new int[] {0});
        host.idle();
        ShadowActivity.IntentForResult resolution = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, resolution.intent.getAction());
    }

    @Test
    public void scannedDeviceIsChosenPairedAndStored() {
        MainScreenTest.launchReady(host);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        preferences.edit().putBoolean("BluetoothEnabled", true).commit();
        SettingsActivity settings = host.start(SettingsActivity.class, new Intent());
        SettingsFragment fragment = fragment(settings);

        // Clicking the device preference must start discovery.
        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), fragment.findPreference("BluetoothDeviceAddress"));
        assertTrue(adapter.isDiscovering());
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("Sensor");
        // These three broadcasts simulate a scan that finds one device; when it finishes, the
        // settings screen opens the device list for a result.
        settings.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        settings.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        settings.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        host.idle();

        ShadowActivity.IntentForResult listRequest = shadowOf(settings).getNextStartedActivityForResult();
        BluetoothListActivity list = host.start(BluetoothListActivity.class, listRequest.intent);
        ListView rows = list.findViewById(R.id.lv_paired);
        // Clicks the first row, the found device, so the list returns its address.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        // Passes the list's result back to settings, which stores the address and shows the
        // summary as name(address).
        shadowOf(settings).receiveResult(listRequest.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        assertEquals(ADDRESS, preferences.getString("BluetoothAddress", null));
        assertEquals("Sensor(" + ADDRESS + ")", fragment.findPreference("BluetoothDeviceAddress").getSummary().toString());
    }

    @Test
    public void leavingWithBluetoothOnAndNoDeviceWarnsFirst() {
        MainScreenTest.launchReady(host);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        preferences.edit().putBoolean("BluetoothEnabled", true).commit();
        SettingsActivity settings = host.start(SettingsActivity.class, new Intent());

        // Bluetooth is enabled but no address is stored, so back must show a warning dialog
        // instead of finishing.
        settings.onBackPressed();

        assertEquals("Bluetooth device not selected", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(!settings.isFinishing());
    }
}
