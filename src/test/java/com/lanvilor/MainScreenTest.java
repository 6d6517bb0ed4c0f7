package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.lanvilor.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen: My Library by default, Settings through the drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void launcherOpensTheMainScreenOnMyLibrary() throws InterruptedException {
        CloudActivity_ main = AppStart.mainScreen();

        assertEquals("app.preview.LibraryFragmentWithReceivers", AppStart.shownFragment(main));
    }

    @Test
    public void drawerSwitchesToSettings() throws InterruptedException {
        CloudActivity_ main = AppStart.mainScreen();

        ListView drawer = main.findViewById(R.id.drawer_list);
        drawer.performItemClick(drawer.getChildAt(2), 2, drawer.getItemIdAtPosition(2));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("com.lanvilor.app.SettingsFragment", AppStart.shownFragment(main));
    }
}
