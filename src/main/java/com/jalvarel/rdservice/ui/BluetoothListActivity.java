/*
 * Lists the Bluetooth devices passed in by the launching intent and returns the tapped row's
 * position to the caller as an activity result.
 */
package com.jalvarel.rdservice.ui;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalvarel.rdservice.R;

import java.util.ArrayList;

public class BluetoothListActivity extends Activity {

    private ArrayList<BluetoothDevice> mDeviceList;
    private ListView mListView;
    String[] main_title;
    String[] subtitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bluetoothlist);

        Bundle bundleExtra = getIntent().getExtras();
        // The launching intent must carry a parcelable list under "device.list". The extras bundle
        // and the list are used here without a null check.
        mDeviceList = bundleExtra.getParcelableArrayList("device.list");

        main_title = new String[mDeviceList.size()];
        subtitle = new String[mDeviceList.size()];

        // Both arrays are filled in list order, so row i always shows mDeviceList.get(i). This is
        // why a row position can serve as an index into the caller's list.
        for (int i = 0; i < mDeviceList.size(); i++) {
            String name = mDeviceList.get(i).getName();
            // A device whose name is null or empty appears as "No Name". Its address, wrapped in
            // parentheses, becomes the subtitle.
            if (name == null || name.equals(""))
                name = "No Name";

            main_title[i] = name;
            subtitle[i] = "(" + mDeviceList.get(i).getAddress() + ")";
        }

        BluetoothListAdapter dataSourceAdapter = new BluetoothListAdapter(this, main_title, subtitle);
        mListView = findViewById(R.id.lv_paired);
        mListView.setAdapter(dataSourceAdapter);


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                Intent intent = new Intent();
                // Only the row position is returned, under "BleIndex". The caller must map it back
                // onto the same device list it sent.
                intent.putExtra("BleIndex", position);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
