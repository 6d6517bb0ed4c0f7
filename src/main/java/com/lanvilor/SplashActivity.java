/*
 * Splash screen that shows its layout and posts a StartupTask on creation. When a result comes
 * back for request code 777 or 40978, it posts a SplashStartTask to the main thread.
 */
package com.lanvilor;

import app.async.Threads;
import app.dispatch.SplashStartTask;
import app.dispatch.StartupTask;

import android.content.Intent;
import android.os.Bundle;

import com.lanvilor.activities.BaseActivity;
import com.lanvilor.app.R;

public class SplashActivity extends BaseActivity {
    public static final int DEFAULT_REQUEST_CODE = 0;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are handled only by the base class.
        if ((requestCode == 777) || (requestCode == 40978)) {
            Threads.postToMain(new SplashStartTask(this));
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_splash);
        Threads.post(new StartupTask(this, 0));
    }
}
