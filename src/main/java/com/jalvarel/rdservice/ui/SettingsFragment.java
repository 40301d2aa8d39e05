/*
 * Preference fragment that loads the settings XML, publishes the device preference through a
 * static field so SettingsActivity can update its summary, and starts a Bluetooth scan when that
 * preference is tapped.
 */
package com.jalvarel.rdservice.ui;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.jalvarel.rdservice.R;

public class SettingsFragment extends PreferenceFragment
{
    /**
     * Set in onCreate; SettingsActivity writes the chosen device's name into its summary.
     */
    public static Preference bleNameAddress;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        SettingsActivity.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        bleNameAddress = findPreference("BluetoothDeviceAddress");
        bleNameAddress.setSummary(SettingsActivity.appSettings.getBluetoothDeviceName());
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference) {
        if (preference.getKey().equals("BluetoothDeviceAddress")) {
            // Lets the next discovery-finished broadcast open the device list once; returning true
            // marks the tap handled.
            SettingsActivity.activityControl = true;
            if (SettingsActivity.mBluetoothAdapter.isDiscovering()) {
                SettingsActivity.mBluetoothAdapter.cancelDiscovery();
            }
            SettingsActivity.mBluetoothAdapter.startDiscovery();
            return true;
        } else {
            return false;
        }
    }
}
