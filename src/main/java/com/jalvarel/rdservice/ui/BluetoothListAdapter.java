/*
 * Adapter that builds each Bluetooth list row from two parallel string arrays, using the row
 * position to pick the title and subtitle.
 */
package com.jalvarel.rdservice.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalvarel.rdservice.R;

public class BluetoothListAdapter extends ArrayAdapter<String> {

    private final Activity context;
    private final String[] main_title;
    private final String[] subtitle;

    public BluetoothListAdapter(Activity context, String[] main_title, String[] subtitle) {
        // The base adapter is given main_title, so the row count is main_title.length. subtitle
        // must be at least that long, or getView goes out of bounds.
        super(context, R.layout.ble_list_items, main_title);

        this.context = context;
        this.main_title = main_title;
        this.subtitle = subtitle;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call and the passed-in view is not reused. With a null
        // parent, the layout's root parameters are not applied.
        View rowView = inflater.inflate(R.layout.ble_list_items, null, true);

        TextView main_title_view = rowView.findViewById(R.id.title);
        TextView subtitle_view = rowView.findViewById(R.id.subtitle);

        main_title_view.setText(main_title[position]);
        subtitle_view.setText(subtitle[position]);

        return rowView;
    }
}
