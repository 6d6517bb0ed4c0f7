/*
 * Builds the launcher intent that the manifest declares, adds a file URI and a drawer_position
 * extra, starts SplashActivity with it, and checks that the activity it starts next is
 * CloudActivity_ and carries the same data and extra.
 */
package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start: the launcher does its start-up work and hands its intent on to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherHandsTheSplashIntentOnToTheMainScreen() throws InterruptedException {
        // getLaunchIntentForPackage finds the activity the manifest marks as the launcher; the
        // test then builds SplashActivity directly from that intent.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
                .setData(Uri.parse("file:///sdcard/book.pdf"))
                .putExtra("drawer_position", 1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        Intent next = AppStart.nextStarted(splash);

        assertNotNull("the splash started no activity", next);
        assertEquals("com.lanvilor.CloudActivity_", next.getComponent().getClassName());
        assertEquals(Uri.parse("file:///sdcard/book.pdf"), next.getData());
        // The -1 default makes a missing extra fail the check instead of matching by chance.
        assertEquals(1, next.getIntExtra("drawer_position", -1));
    }
}
