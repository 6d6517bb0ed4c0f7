package com.lanvilor.activities;

import android.os.Bundle;

import com.lanvilor.app.R;

/**
 * Hosts the abuse report screen. The extras arg_file_url, arg_name and arg_email are handed to the
 * report fragment as its arguments.
 */
public class AbuseActivity extends LockingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abuse);
        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            AbuseFragment fragment = new AbuseFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_abuse_frame, fragment)
                    .commit();
        }
    }
}
