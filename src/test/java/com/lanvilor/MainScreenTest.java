/*
 * Checks what the main screen shows after launch and after a drawer choice, and when the update
 * dialog appears. Each test builds the screen, runs the main looper, and reads the shown
 * fragment's class name through AppStart. The update test writes the "Properties" preferences
 * before building the screen each time, so each build reads the values it is given.
 */
package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import com.lanvilor.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen: My Library by default, Settings through the drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void launcherOpensTheMainScreenOnMyLibrary() throws InterruptedException {
        CloudActivity_ main = AppStart.mainScreen();

        // Fragments are compared by class name.
        assertEquals("app.preview.LibraryFragmentWithReceivers", AppStart.shownFragment(main));
    }

    @Test
    public void drawerSwitchesToSettings() throws InterruptedException {
        CloudActivity_ main = AppStart.mainScreen();

        ListView drawer = main.findViewById(R.id.drawer_list);
        // Drawer position 2 opens Settings; the click goes through the list's own item click
        // handling.
        drawer.performItemClick(drawer.getChildAt(2), 2, drawer.getItemIdAtPosition(2));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("com.lanvilor.app.SettingsFragment", AppStart.shownFragment(main));
    }

    @Test
    public void drawerPositionFromTheIntentOpensThatTab() throws InterruptedException {
        // The "drawer_position" extra picks the same tab at start as a drawer click at position 2.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudActivity_.class)
                .putExtra("drawer_position", 2);
        CloudActivity_ main = Robolectric.buildActivity(CloudActivity_.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("com.lanvilor.app.SettingsFragment", AppStart.shownFragment(main));
    }

    @Test
    public void updateDialogShowsOnlyForANewerVersion() throws InterruptedException {
        SharedPreferences properties = RuntimeEnvironment.getApplication().getSharedPreferences("Properties", 0);
        // commit writes synchronously, so the values are in place before the screen is built.
        properties.edit().putBoolean("updateEnable", true).putString("updateFileVersion", "1.0").commit();
        // With "updateFileVersion" set to "1.0" no dialog is added under the
        // "UpdateApplicationDialog" tag.
        assertNull(AppStart.mainScreen().getSupportFragmentManager().findFragmentByTag("UpdateApplicationDialog"));

        properties.edit().putString("updateFileVersion", "1.1").commit();
        // With "1.1" and otherwise the same settings, the dialog is added.
        assertNotNull(AppStart.mainScreen().getSupportFragmentManager().findFragmentByTag("UpdateApplicationDialog"));
    }
}
