/*
 * Hosts the app's preference screen and turns preference edits into saved settings, plus one
 * restart request event when a restart-sensitive key changed. Turning the Bluetooth setting on
 * asks to enable the adapter if it is off. Once the adapter is on, on Android Q and later, it asks
 * for fine location permission and then runs a Google Play services location settings check.
 * Choosing a device runs a discovery scan (started by SettingsFragment) whose results feed
 * BluetoothListActivity; the returned index selects a device that is bonded and stored in shared
 * preferences. Any refusal along the way clears the Bluetooth setting and recreates this screen.
 * The static adapter, settings and activityControl fields are shared with SettingsFragment.
 */
package com.jalvarel.rdservice.ui;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.jalvarel.rdservice.R;
import com.jalvarel.rdservice.ioc.Injector;
import com.jalvarel.rdservice.logs.Log4jHelper;
import com.jalvarel.rdservice.settings.IAppSettings;
import com.jalvarel.rdservice.ui.entities.Event;
import com.jalvarel.rdservice.ui.entities.EventAction;
import com.jalvarel.rdservice.ui.entities.EventType;

import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.inject.Inject;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
    private static final String TAG = "SettingsActivity";
    private Logger logger = Log4jHelper.getLogger(SettingsActivity.class);
    /**
     * Dialog texts: the educational one precedes a renewed permission request, while the other
     * three appear in dialogs whose OK button clears the Bluetooth setting.
     */
    private static final String LOCATION_PERMISSIOM_EDUCATIONAL_UI = "Location permission is required to connect to the bluetooth devices";
    private static final String DEVICE_LOCATION_TAG = "Denying device location will not allow to connect the bluetooth devices.";
    private static final String LOCATION_PERMISSION_ENABLE_TAG = "To continue, please turn on location permission in app info.";
    private static final String LOCATION_PERMISSON_TAG = "Denying location permission will not allow to connect the bluetooth devices.";

    /**
     * Request codes matched in onActivityResult: the device list activity, the Bluetooth enable
     * dialog and the location settings resolution; the permission request code is matched in
     * onRequestPermissionsResult instead.
     */
    private static final int REQUEST_ACTIVITY_DISCOVERED = 0;
    private static final int REQUEST_BLUETOOTH_CODE = 1000;
    /**
     * Milliseconds for the location request built in turnOnLocation, 5 s fastest and 30 s normal;
     * they only shape the settings check, since no location updates are requested here.
     */
    private static final int setFastestInterval_Time = 5000;
    private static final int setInterval_Time = 30000;
    private static final int REQUEST_CHECK_SETTINGS = 1;
    /**
     * System broadcast sent when location providers are switched; gpsLocationReceiver listens for
     * it only while the screen is resumed.
     */
    private static final String BROADCAST_ACTION = "android.location.PROVIDERS_CHANGED";
    private static final int ACCESS_FINE_LOCATION_INTENT_ID = 3;

    /**
     * Set by onSharedPreferenceChanged and cleared by save, so save does nothing if no preference
     * changed since the last save.
     */
    private boolean settingsChanged = false;
    private boolean restartRequired = false;
    /**
     * Filled in onCreate, because the keys come from string resources that need a live context.
     */
    private String[] REQUIRES_RESTART_SETTINGS = null;
    private EventBus eventBus;

    /**
     * Static so SettingsFragment can read it too; onCreate calls Injector.inject before any use
     * here.
     */
    @Inject
    public static IAppSettings appSettings;
    /**
     * Also assigned by SettingsFragment.onCreate, which uses it to start and cancel discovery.
     */
    public static BluetoothAdapter mBluetoothAdapter;
    private ProgressDialog mProgressDlg;
    /**
     * Discovery results: emptied when a scan starts, grown by each found device, then extended
     * with bonded devices when the scan ends; the index returned by the list activity points into
     * this order.
     */
    private ArrayList<BluetoothDevice> bleDeviceList = new ArrayList<>();

    /**
     * Set once a location prompt has been scheduled while GPS is off, and cleared when GPS turns
     * on, so repeated provider broadcasts with GPS still off queue no further prompts.
     */
    private static boolean gpsActionflag = false;
    public static Context context;

    /**
     * Set true by SettingsFragment on each tap of the device preference and cleared by the first
     * discovery-finished broadcast after it, so each tap opens the device list at most once.
     */
    public static Boolean activityControl = true;
    /**
     * Built in onCreate and rebuilt in onRequestPermissionsResult if null; turnOnLocation passes
     * it to the settings check.
     */
    private static GoogleApiClient mGoogleApiClient;


    /**
     * Registered in onCreate for four Bluetooth actions and unregistered in onDestroy, so it also
     * runs while the screen is stopped.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Bluetooth adapter state change
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                // Reaching STATE_ON with the setting on (for example after the user accepts the
                // enable dialog) continues with the location permission check.
                switch (state) {
                    case BluetoothAdapter.STATE_ON: {
                        if (appSettings.getBluetoothEnabled()) {
                            checkPermissions();
                        }
                    }
                    break;
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                //initiate progress dialog
                bleDeviceList = new ArrayList<>();
                // A fresh list per scan keeps devices from an earlier scan out of the choice; the
                // dialog blocks the screen until the scan finishes or is cancelled.
                mProgressDlg.show();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                mProgressDlg.dismiss();
                // show the found and bonded devices for selection
                if (activityControl) {
                    // Found devices come first, then all bonded ones, and the list goes to
                    // BluetoothListActivity under the "device.list" extra.
                    activityControl = false;
                    bleDeviceList.addAll(mBluetoothAdapter.getBondedDevices());
                    Intent showSettingsUIintent = new Intent(SettingsActivity.this, BluetoothListActivity.class);
                    showSettingsUIintent.putParcelableArrayListExtra("device.list", bleDeviceList);
                    startActivityForResult(showSettingsUIintent, REQUEST_ACTIVITY_DISCOVERED);
                }
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // add the device to the list if not already present
                if (!bleDeviceList.contains(bluetoothDevice)) {
                    // contains uses BluetoothDevice equality, which compares hardware addresses,
                    // so a device reported twice in one scan is listed once.
                    bleDeviceList.add(bluetoothDevice);
                } // if
                showToast("Found device " + bluetoothDevice.getName());
            }
        }
    };

    /**
     * Posted by gpsLocationReceiver so the location settings check runs just after the broadcast
     * is handled.
     */
    private Runnable turnOnLocationTask = new Runnable() {
        public void run() {
            turnOnLocation();
        }
    };

    private BroadcastReceiver gpsLocationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().matches(BROADCAST_ACTION)) {
                LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // Only the GPS provider counts. Example: GPS turned off on Android Q with the
                // adapter on and the setting on posts one prompt 10 ms later and sets
                // gpsActionflag; further broadcasts post nothing until GPS is seen on again.
                boolean gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (gpsEnabled) {
                    gpsActionflag = false;
                } else if (!gpsActionflag) {
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && (mBluetoothAdapter.isEnabled()) && (appSettings.getBluetoothEnabled())) {
                        new Handler().postDelayed(turnOnLocationTask, 10);
                        gpsActionflag = true;
                    }
                }
            }
        }
    };

    @Subscribe
    public void onEvent(Event event) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Keys whose change makes save post a service restart request; onSharedPreferenceChanged
        // matches edited keys against this list.
        REQUIRES_RESTART_SETTINGS = new String[]{
                getResources().getString(R.string.environment_key),
                getResources().getString(R.string.keep_alive_key),
                getResources().getString(R.string.spi_enabled_key),
                getResources().getString(R.string.enable_antilatent_key),
                getResources().getString(R.string.enable_antispoofing_key),
                getResources().getString(R.string.Bluetooth_enabled_key),
                getResources().getString(R.string.Bluetooth_address_key),
                getResources().getString(R.string.spi_name_key),
                getResources().getString(R.string.spi_awake_pin_key),
                getResources().getString(R.string.spi_reset_pin_key),
                getResources().getString(R.string.spi_chip_select_pin_key),
                getResources().getString(R.string.spi_flags_key),
        };
        // Must run before appSettings is read below and before SettingsFragment reads it.
        Injector.inject(this);
        eventBus = EventBus.getDefault();
        eventBus.register(this);

        // SettingsFragment replaces the whole content view and reads the shared static fields in
        // its own onCreate.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).
                commit();
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Not cancelable by back, so only its Cancel button or the end of the scan dismisses it.
        mProgressDlg = new ProgressDialog(this);
        mProgressDlg.setMessage("Scanning...");
        mProgressDlg.setCancelable(false);
        mProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Cancelling discovery still produces ACTION_DISCOVERY_FINISHED, so the
                        // device list opens with whatever was found so far.
                        mBluetoothAdapter.cancelDiscovery();
                    }
                });

        IntentFilter filter = new IntentFilter();

        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

        this.registerReceiver(mReceiver, filter);
        // The setting says Bluetooth but the adapter is off, so the setting is reset and this
        // screen is replaced by a new one with the same intent. The change listener is only
        // registered in onResume, so this write does not trigger an enable request.
        if (appSettings.getBluetoothEnabled() && !mBluetoothAdapter.isEnabled()) {
            //edit shared preferences
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.getApplication().getApplicationContext()).edit();
            editor.putBoolean(getString(R.string.Bluetooth_enabled_key), false);
            editor.commit();
            finish();
            this.startActivity(this.getIntent());
        }

        // connect is asynchronous; turnOnLocation later passes this client to the settings check.
        initGoogleAPIClient();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saving on stop and again on destroy is harmless, because the second call finds
        // settingsChanged already cleared.
        save();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        save();
        if (eventBus != null) {
            eventBus.unregister(this);
        }
        // Pairs with registerReceiver in onCreate; gpsLocationReceiver is handled separately in
        // onPause.
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // when bluetooth gets enabled, turn on the adapter or check the permissions
        if (key.equals(getString(R.string.Bluetooth_enabled_key))) {
            // A missing value reads as true, so a removed key is treated as Bluetooth enabled.
            boolean bluetoothState = prefs.getBoolean(key, true);
            if (bluetoothState) {
                // With the adapter on, go straight to the permission check; otherwise the enable
                // dialog answers in onActivityResult, and its STATE_ON broadcast reaches
                // checkPermissions through mReceiver.
                if (mBluetoothAdapter.isEnabled()) {
                    showToast("Bluetooth Already Enabled");
                    checkPermissions();
                } else {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_BLUETOOTH_CODE);
                }
            }
        }

        // restartRequired stays set from any restart key changed since the last save, whatever
        // keys change after it.
        settingsChanged = true;
        // Example: an edit to the environment key sets the flag and stops on the first step; an
        // unrelated key is compared against all twelve entries and leaves the flag as it was.
        for (String restartKey : REQUIRES_RESTART_SETTINGS) {
            restartRequired = restartRequired || restartKey.equals(key);
            if (restartRequired) {
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results come back here from three sources, told apart by their request codes.
        switch (requestCode) {
            case REQUEST_BLUETOOTH_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    logger.debug("Result on user action over Bluetooth Request Dialog: Result Connected.");
                } else {
                    logger.debug("Result on user action over Bluetooth Request Dialog: Result Denied.");
                    // Refusing the enable dialog turns the setting back off and recreates the
                    // screen so the checkbox shows it.
                    uncheckBluetoothenabledCheckbox();
                }
                break;
            case REQUEST_ACTIVITY_DISCOVERED:

                if (resultCode == Activity.RESULT_OK) {
                    // Falls back to index 0 when the list activity returns no index extra.
                    int selectedDeviceIndex = data.getIntExtra("BleIndex", 0);
                    BluetoothDevice device = bleDeviceList.get(selectedDeviceIndex);
                    // The address is saved below even when bonding throws, because pairDevice
                    // catches all exceptions.
                    pairDevice(device);

                    //----------- CODE TO Add Device in the Shared Preferences---------
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.getApplication().getApplicationContext()).edit();
                    editor.putString(getString(R.string.Bluetooth_address_key),bleDeviceList.get(selectedDeviceIndex).getAddress());
                    String deviceName = bleDeviceList.get(selectedDeviceIndex).getName();
                    // Display value is name plus address in parentheses; a device with a null or
                    // empty name is stored as "No Name(<address>)".
                    if(deviceName == null || deviceName.equals("")){
                        deviceName = "No Name";
                    }
                    editor.putString(getString(R.string.Bluetooth_name_address_key),deviceName + "(" +bleDeviceList.get(selectedDeviceIndex).getAddress()+")");
                    editor.commit();
                    //----------- CODE TO Add Device in the Shared Preferences ---------

                    SettingsFragment.bleNameAddress.setSummary(appSettings.getBluetoothDeviceName());
                }
                break;
            case REQUEST_CHECK_SETTINGS:
                if(resultCode == Activity.RESULT_OK) {
                    logger.debug("Result on user action over Location Service(GPS) Dialog: Result OK.");
                }else if(resultCode == Activity.RESULT_CANCELED){
                    logger.debug("Result on user action over Location Service(GPS) Dialog: Result Cancel.");
                    // Refusing the location dialog shows an alert whose OK clears the Bluetooth
                    // setting.
                    alertDialog_GPS(DEVICE_LOCATION_TAG);
                }
                break;
        }
    }

    /**
     * Persists through appSettings only after a change, and posts at most one restart request per
     * save however many restart keys changed.
     */
    private void save() {
        if (settingsChanged) {

            appSettings.save();
            settingsChanged = false;

            // if a setting that requires restart changes then send an event to request a restart
            if (restartRequired) {
                eventBus.post(new Event(EventType.INFORMATION, EventAction.REQUEST_SERVICE_RESTART));
                restartRequired = false;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Warns when Bluetooth is on but no address is stored: OK leaves the screen, while
        // "Settings" has no listener and just closes the dialog so the user can pick a device.
        if (appSettings.getBluetoothEnabled() && appSettings.getBluetoothDeviceAddress().isEmpty()) {
            new AlertDialog.Builder(this)
                    .setTitle("Bluetooth device not selected")
                    .setMessage("Bluetooth device connection is enabled but no device is selected. Please select a device in the settings.Bluetooth connection cannot be established without it.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            back();
                        }
                    })
                    .setNegativeButton("Settings", null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } else {
            back();
        }

    }

    /**
     * Calls the base implementation directly, skipping the device check in onBackPressed.
     */
    private void back() {
        super.onBackPressed();
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void pairDevice(BluetoothDevice device) {
        try {
            // createBond is found by reflection and started with no arguments; any exception is
            // printed and swallowed, so the caller goes on regardless.
            Method method = device.getClass().getMethod("createBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkPermissions() {
        // Below Android Q this does nothing, so no permission or location prompt is shown there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(SettingsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // The rationale flag is true after an earlier denial, so an explanation dialog
                // comes first and its OK makes the request again.
                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    alertDialog_GPS_EDU_UI(LOCATION_PERMISSIOM_EDUCATIONAL_UI);
                } else {
                    requestLocationPermission();
                }
            } else {
                turnOnLocation();
            }
        }
    }

    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(SettingsActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, ACCESS_FINE_LOCATION_INTENT_ID);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == ACCESS_FINE_LOCATION_INTENT_ID) {
            // Continues only when the permission was granted and the Bluetooth setting is still
            // on; the client is built first if it is missing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && appSettings.getBluetoothEnabled()) {
                logger.debug("Result on user action over Location Request Permission: Result Accepted");
                if (mGoogleApiClient == null) {
                    initGoogleAPIClient();
                    turnOnLocation();
                } else {
                    turnOnLocation();
                }
            } else {
                // After a denial, a false rationale flag means the system will not show the
                // request again, so the message points to app info instead.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    alertDialog_GPS(LOCATION_PERMISSION_ENABLE_TAG);
                } else {
                    logger.debug("Result on user action over Location Request Permission: Result Denied.");
                    alertDialog_GPS(LOCATION_PERMISSON_TAG);
                }
            }
        }
    }

    /**
     * Replaces any earlier client on each call; nothing here disconnects it.
     */
    private void initGoogleAPIClient() {
        // client used for the location settings check
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    private void turnOnLocation() {
        LocationRequest mLocationRequest = LocationRequest.create();
        // High accuracy makes GPS necessary to satisfy the check, and setAlwaysShow(true) marks
        // location as required in the resolution dialog.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(setInterval_Time);
        mLocationRequest.setFastestInterval(setFastestInterval_Time);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                // Only RESOLUTION_REQUIRED shows a dialog; its outcome returns to onActivityResult
                // under REQUEST_CHECK_SETTINGS, while the other two outcomes are only logged.
                switch (status.getStatusCode()) {

                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can initialize location
                        // requests here.
                        logger.debug("All location settings are satisfied. The client can initialize location requests here.");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(SettingsActivity.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            Log.e("SettingsActivity", "TurnOnlocation: Exception in showing the user dialog", e);
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        logger.debug("All location settings are not satisfied.");
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and unregistered on pause. Provider changes drive the
        // location prompt while the screen is in front.
        registerReceiver(gpsLocationReceiver,new IntentFilter(BROADCAST_ACTION));
        // Preference changes are only seen between onResume and onPause, so edits made while
        // paused neither mark settingsChanged nor start the Bluetooth flow.
        PreferenceManager.getDefaultSharedPreferences(this.getApplication().getApplicationContext()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(gpsLocationReceiver);
        PreferenceManager.getDefaultSharedPreferences(this.getApplication().getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Not cancelable, so OK, which clears the Bluetooth setting, is the only way out.
     */
    private void alertDialog_GPS(String message) {
        AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
        alertBox.setMessage(message);
        alertBox.setTitle("Bluetooth and Device Location Check");
        alertBox.setCancelable(false);
        alertBox.setIcon(R.drawable.app_icon);
        alertBox.setPositiveButton(("OK"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                uncheckBluetoothenabledCheckbox();
            }
        });
        AlertDialog alert = alertBox.create();
        alert.show();
    }

    /**
     * OK asks for the permission again and Cancel clears the Bluetooth setting; the dialog cannot
     * be dismissed any other way.
     */
    private void alertDialog_GPS_EDU_UI(String message) {
        AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
        alertBox.setMessage(message);
        alertBox.setTitle("Location Permission");
        alertBox.setCancelable(false);
        alertBox.setIcon(R.drawable.app_icon);
        alertBox.setPositiveButton(("OK"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                requestLocationPermission();
            }
        });
        alertBox.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                uncheckBluetoothenabledCheckbox();
            }
        });
        AlertDialog alert = alertBox.create();
        alert.show();
    }

    /**
     * Turns the Bluetooth preference off and recreates the screen. When the change listener is
     * registered, this write counts as a restart-sensitive change, so the save at onStop posts a
     * restart request.
     */
    private void uncheckBluetoothenabledCheckbox(){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.getApplication().getApplicationContext()).edit();
        editor.putBoolean(getString(R.string.Bluetooth_enabled_key), false);
        editor.commit();
        finish();
        startActivity(getIntent());
    }
}
