package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.lanvilor.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen: My Library by default, Settings through the drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private CloudActivity_ startMainScreen() throws InterruptedException {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(50);
            }
        }
        CloudActivity_ main = Robolectric.buildActivity(CloudActivity_.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String shownFragment(CloudActivity_ activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_master);
        return fragment == null ? null : fragment.getClass().getName();
    }

    @Test
    public void launcherOpensTheMainScreenOnMyLibrary() throws InterruptedException {
        CloudActivity_ main = startMainScreen();

        assertEquals("app.preview.LibraryFragmentWithReceivers", shownFragment(main));
    }

    @Test
    public void drawerSwitchesToSettings() throws InterruptedException {
        CloudActivity_ main = startMainScreen();

        ListView drawer = main.findViewById(R.id.drawer_list);
        drawer.performItemClick(drawer.getChildAt(2), 2, drawer.getItemIdAtPosition(2));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("com.lanvilor.app.SettingsFragment", shownFragment(main));
    }
}
