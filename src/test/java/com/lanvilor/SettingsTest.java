/*
 * Tests the settings reached from the drawer: openFromSettings clicks the drawer's third entry and
 * then a Settings row, and returns the fragment tagged "details". A second AppStart.mainScreen
 * stands for a restart, so choices made on the first screen must be read back from storage there.
 * keepOrRemove and choose each open a row's dialog, find it by its tag in the parent fragment
 * manager and pick an option. Other tests make the download connection choice drive
 * ConnectivityChecker, run ClearCacheService_ by hand after the clear-cache confirmation, and
 * follow About to its help page and licences screen. choicesSurviveARestart sets its choices back
 * at the end so later tests start from the defaults.
 */
package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.lanvilor.activities.AboutFragment_;
import com.lanvilor.app.ChangeSettingsFragment_;
import com.lanvilor.app.R;
import com.lanvilor.cache.FileCache;
import com.lanvilor.services.ClearCacheService_;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

import java.io.File;
import java.nio.file.Files;

import network.ConnectivityChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Settings from the drawer: change settings, each choice kept and read back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Drawer -> Settings, then the Settings row with the given id; returns the fragment shown in the details pane. */
    static Fragment openFromSettings(CloudActivity_ main, int rowId) {
        ListView drawer = main.findViewById(R.id.drawer_list);
        // Position 2 is clicked with that row's child view and the adapter's item id for it, as a
        // real tap would pass them.
        drawer.performItemClick(drawer.getChildAt(2), 2, drawer.getItemIdAtPosition(2));
        shadowOf(Looper.getMainLooper()).idle();
        // The Settings list is shown only after the idle above, so the row can be found by id.
        main.findViewById(rowId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null if the row opened nothing under the "details" tag.
        return main.getSupportFragmentManager().findFragmentByTag("details");
    }

    @Test
    public void choicesSurviveARestart() throws InterruptedException {
        CloudActivity_ main = AppStart.mainScreen();
        Fragment settings = openFromSettings(main, R.id.changeSettingsView);
        assertTrue(settings instanceof ChangeSettingsFragment_);
        CheckBox ask = settings.getView().findViewById(R.id.download_ask_location_checkbox);
        // The test expects this box unchecked at start, which holds only if earlier tests restored
        // the defaults.
        assertFalse(ask.isChecked());

        // Clicking the download location row toggles the ask-location checkbox.
        settings.getView().findViewById(R.id.itemDownloadLocation).performClick();
        assertTrue(ask.isChecked());
        keepOrRemove(settings, R.id.radioKeep);
        // The label expected for "keep" is the account_keep format filled with the app's base
        // name.
        String keep = main.getString(R.string.account_keep, main.getString(R.string.app_base_name));

        CloudActivity_ again = AppStart.mainScreen();
        Fragment reopened = openFromSettings(again, R.id.changeSettingsView);
        assertTrue(((CheckBox) reopened.getView().findViewById(R.id.download_ask_location_checkbox)).isChecked());
        // With ask-location on, the download folder row is disabled.
        assertFalse(reopened.getView().findViewById(R.id.itemDownloadFolder).isEnabled());
        assertEquals(keep, ((TextView) reopened.getView().findViewById(R.id.txtCurrentKeepRemove)).getText().toString());
        // back to the defaults for later tests
        reopened.getView().findViewById(R.id.itemDownloadLocation).performClick();
        // Resets the keep-or-remove choice along with the checkbox toggled back above.
        keepOrRemove(reopened, R.id.radioAsk);
    }

    /** Keep-or-remove row -> its dialog -> the given choice. */
    private static void keepOrRemove(Fragment settings, int choice) {
        // The row opens the dialog; the idle lets the dialog fragment attach before it is looked
        // up by tag.
        settings.getView().findViewById(R.id.itemKeepFile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) settings.getParentFragmentManager().findFragmentByTag("dialogKeepRemove");
        ((CompoundButton) dialog.getView().findViewById(choice)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Download connection row -> its dialog -> the given choice. */
    private static void choose(Fragment settings, int choice) {
        // Same pattern as keepOrRemove, but the option is clicked rather than checked, and the
        // dialog's tag is "change_data_plan".
        settings.getView().findViewById(R.id.itemDownloadConnectionType).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment plan = (DialogFragment) settings.getParentFragmentManager().findFragmentByTag("change_data_plan");
        plan.getView().findViewById(choice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wifiOnlyDownloadsAreKeptAndMakeTransfersWaitOnMobileData() throws InterruptedException {
        CloudActivity_ main = AppStart.mainScreen();
        Fragment settings = openFromSettings(main, R.id.changeSettingsView);
        // Wi-Fi only is chosen on the first screen and read back on the second.
        choose(settings, R.id.itemWiFiOnly);

        CloudActivity_ again = AppStart.mainScreen();
        Fragment reopened = openFromSettings(again, R.id.changeSettingsView);
        // The connection row on the new screen must show the Wi-Fi only label.
        assertEquals(again.getString(R.string.load_type_wifi),
                ((TextView) reopened.getView().findViewById(R.id.download_connection_type)).getText().toString());
        ConnectivityManager connectivity = again.getSystemService(ConnectivityManager.class);
        // Fakes a connected mobile network as the active one, so a Wi-Fi only setting leaves
        // transfers waiting.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(ConnectivityChecker.isWaitingForWifi());

        // Switching to Wi-Fi and mobile data must end the wait.
        choose(reopened, R.id.itemWiFiAndData);
        // Up to 40 checks 50 ms apart, two seconds in all.
        for (int i = 0; i < 40 && ConnectivityChecker.isWaitingForWifi(); i++) {
            Thread.sleep(50); // the app writes its preferences on a background thread
        }
        assertFalse(ConnectivityChecker.isWaitingForWifi());
    }

    @Test
    public void clearCacheEmptiesTheFileCache() throws Exception {
        CloudActivity_ main = AppStart.mainScreen();
        FileCache cache = FileCache.getInstance();
        // The caches are set up before a file path is asked for.
        FileCache.initCaches(cache);
        // A path for the name in the user cache; the three bytes written make the file exist.
        File cached = cache.findFile("book_thumb", FileCache.CacheType.USER);
        Files.write(cached.toPath(), new byte[]{1, 2, 3});
        assertTrue(cached.exists());

        Fragment settings = openFromSettings(main, R.id.changeSettingsView);
        settings.getView().findViewById(R.id.itemClearCache).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button is the one that starts the clearing, as the service expected below
        // shows.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Services started earlier by the main screen are skipped until the cache-clearing one
        // comes up.
        Intent clear = shadowOf(main.getApplication()).getNextStartedService();
        while (clear != null && !ClearCacheService_.class.getName().equals(clear.getComponent().getClassName())) {
            clear = shadowOf(main.getApplication()).getNextStartedService();
        }
        assertEquals("clearCache", clear.getAction());
        // The service's work runs here on the test thread, so the file is gone when the call
        // returns.
        Robolectric.buildService(ClearCacheService_.class, clear).create().get().onHandleIntent(clear);
        assertFalse(cached.exists());
        // The cache must also no longer return the name, not just have lost the file.
        assertNull(cache.getFile("book_thumb", FileCache.CacheType.USER));
    }

    @Test
    public void aboutShowsTheVersionTheHelpCenterAndTheLicences() throws InterruptedException {
        CloudActivity_ main = AppStart.mainScreen();
        Fragment about = openFromSettings(main, R.id.aboutView);
        assertTrue(about instanceof AboutFragment_);
        // The version label must show this exact string.
        assertEquals("3.65.0.1088", ((TextView) about.getView().findViewById(R.id.api_version)).getText().toString());
        RemainingScreensTest.assertDrawn(about.getView(), main.getString(R.string.about_and_support));
        // The About screen hides the app bar.
        assertFalse(main.findViewById(R.id.app_bar_layout).isShown());

        about.getView().findViewById(R.id.itemHelpCenter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The help center replaces the About fragment in the details pane.
        Fragment help = main.getSupportFragmentManager().findFragmentByTag("details");
        WebView page = help.getView().findViewById(R.id.webView);
        // The web view's last loaded address must be the help center page.
        assertEquals("https://en.filehost.example/web/helpCenter?mobApp", shadowOf(page).getLastLoadedUrl());

        // About is opened again because the help page took its place in the details pane.
        about = openFromSettings(main, R.id.aboutView);
        about.getView().findViewById(R.id.itemViewLicense).performClick();
        // The licences activity is built from the intent that the click started.
        LicenseActivity_ licences = Robolectric.buildActivity(LicenseActivity_.class, AppStart.nextStarted(main)).setup().get();
        TextView text = licences.findViewById(R.id.tvLicenseText);
        // Polls up to 100 times, 50 ms apart, until the licence text shows, running the main
        // looper each time.
        for (int i = 0; i < 100 && !text.getText().toString().contains("Apache License, Version 2.0"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(text.getText().toString().contains("Apache License, Version 2.0"));
        assertTrue(text.getText().toString().contains("Permission is hereby granted"));
    }
}
