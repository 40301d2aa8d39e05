/*
 * Fills the about screen's text views once, when the activity is created. The values come from
 * string resources, build-time constants and ServiceConfig, and nothing updates them afterwards.
 */
package com.jalvarel.rdservice.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.jalvarel.rdservice.BuildConfig;
import com.jalvarel.rdservice.R;
import com.jalvarel.rdservice.ServiceConfig;

/**
 * Shows the app's name, version, DP and RDS ids, company and description.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below. Otherwise they return null
        // and the setText calls throw.
        setContentView(R.layout.activity_about);

        ((TextView) findViewById(R.id.text_view_about_name)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.text_view_about_version)).setText(BuildConfig.VERSION_NAME);
        ((TextView) findViewById(R.id.text_view_about_dp_id)).setText(BuildConfig.DP_ID);
        ((TextView) findViewById(R.id.text_view_about_rds_id)).setText(BuildConfig.RDS_ID);
        ((TextView) findViewById(R.id.text_view_about_company)).setText(ServiceConfig.COMPANY_NAME);
        ((TextView) findViewById(R.id.text_view_about_description)).setText(R.string.app_description);
    }
}
