/*
 * Checks the library list built from books found on device storage. Each test writes files under
 * the external storage directory, starts the main screen, and runs the book services the start
 * queued, to their end. freshProcess clears static state, so each test's start scans again, and
 * defaultSortMode drops a sort order a test chose. assertNames polls the list's texts, collected
 * by names and shownTexts, until they match or time runs out. The first test also covers the
 * all-files access request and how the list reacts when a file is deleted. The others cover which
 * files are left out, grouping by age, sorting by name, and the grid view mode.
 */
package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanvilor.app.R;
import com.lanvilor.prefs.PrefsProvider;
import com.lanvilor.services.BooksScanningService;
import com.lanvilor.utils.AppContext;
import com.lanvilor.views.items.ItemsView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** My Library: the books found on the device storage, scanned from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LibraryScanTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Files written here are what the scan looks at.
     */
    private final File storage = Environment.getExternalStorageDirectory();

    @Before
    public void freshProcess() {
        // Each test is a new start of the app: the values that live for the whole process are dropped.
        ReflectionHelpers.<AtomicBoolean>getStaticField(BooksScanningService.class, "scanned").set(false);
        ReflectionHelpers.setStaticField(AppContext.class, "application", null);
        ReflectionHelpers.setStaticField(PrefsProvider.class, "defaultPrefs", null);
    }

    @After
    public void defaultSortMode() {
        // commit writes right away, so the sort order chosen in
        // groupsByAgeNewestFirstAndSortsByName does not carry into the next test.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("sort_mode").commit();
    }

    @Test
    public void scanListsBooksOfTwoTypesAndWatchesForRemoval() throws Exception {
        File alpha = write(new File(storage, "Books/Alpha.pdf"), 9);
        // Dated three days back so it falls under a different age heading than the EPUB, which was
        // just written.
        alpha.setLastModified(daysAgo(3));
        epub(new File(storage, "Download/Beta.epub"));
        ShadowEnvironment.setExternalStorageState(storage, Environment.MEDIA_MOUNTED);
        // A device where all-files access follows the permission, which the user has not granted yet.
        ShadowEnvironment.addExternalDir("sdcard");
        // MODE_DEFAULT makes the app op defer to the permission check, and the permission has not
        // been granted yet.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        CloudActivity_ main = AppStart.mainScreen();
        runBookServices();
        View items = main.findViewById(R.id.items_view);
        // Before access is granted, the list is expected to show only the two placeholders.
        assertNames(items, main.getString(R.string.placeholder_empty_library), main.getString(R.string.placeholder_allow_access));

        clickText(items, main.getString(R.string.placeholder_allow_access));
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        // The grant comes before the result is delivered, so the app sees access when it handles
        // the result. It is expected to start a new scan, which the second runBookServices call
        // runs.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        runBookServices();
        assertNames(items, "Just now", "Beta.epub", "3 days ago", "Alpha.pdf");

        assertTrue(alpha.delete());
        // No scan is run here: the list is expected to drop the deleted file by itself.
        assertNames(items, "Just now", "Beta.epub");
    }

    @Test
    public void folderWithoutBooksLeavesThePlaceholder() throws Exception {
        write(new File(storage, "Books/photo.jpg"), 9);
        // The test expects a .txt file of 10239 bytes to be left out, while
        // groupsByAgeNewestFirstAndSortsByName expects one of 10240 to be listed. It also expects
        // a PDF under Music to be left out.
        write(new File(storage, "Books/notes.txt"), 10239);
        write(new File(storage, "Music/Song.pdf"), 9);
        CloudActivity_ main = startWithStorage();

        assertNames(main.findViewById(R.id.items_view), main.getString(R.string.placeholder_empty_library),
                main.getString(R.string.placeholder_allow_access));
    }

    @Test
    public void groupsByAgeNewestFirstAndSortsByName() throws Exception {
        write(new File(storage, "Books/Bravo.djvu"), 9).setLastModified(daysAgo(3));
        write(new File(storage, "Books/Alpha.fb2"), 9).setLastModified(daysAgo(400));
        write(new File(storage, "Books/Charlie.txt"), 10240);
        CloudActivity_ main = startWithStorage();
        View items = main.findViewById(R.id.items_view);
        // Files aged 0, 3 and 400 days are expected under "Just now", "3 days ago" and "1 year
        // ago", newest group first.
        assertNames(items, "Just now", "Charlie.txt", "3 days ago", "Bravo.djvu", "1 year ago", "Alpha.fb2");

        shadowOf(main).clickMenuItem(R.id.menu_sort_order);
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The second choice in the sort dialog is expected to list the files by name with no age
        // headings.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        assertNames(items, "Alpha.fb2", "Bravo.djvu", "Charlie.txt");

        shadowOf(main).clickMenuItem(R.id.menu_view_type);
        assertEquals(ItemsView.ViewMode.GRID, ((ItemsView) items).getViewMode());
        assertNames(items, "Alpha.fb2", "Bravo.djvu", "Charlie.txt");
        // The view mode outlives the process: the list's state is parcelled and read back.
        SparseArray<Parcelable> state = AppStart.throughParcel(items);
        // The second click changes the mode again, so only the restore can bring GRID back.
        shadowOf(main).clickMenuItem(R.id.menu_view_type);
        items.restoreHierarchyState(state);
        assertEquals(ItemsView.ViewMode.GRID, ((ItemsView) items).getViewMode());
    }

    /** Starts the app with the storage mounted and readable, and runs the book services it starts. */
    private CloudActivity_ startWithStorage() throws Exception {
        ShadowEnvironment.setExternalStorageState(storage, Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        CloudActivity_ main = AppStart.mainScreen();
        runBookServices();
        return main;
    }

    /** Runs the book services that the app started, as the device does, each to its end. */
    private void runBookServices() throws Exception {
        // Every queued started service is taken off the queue, but only those in the app's
        // services package are built and run. For an IntentService, the test waits up to 400 times
        // 50 ms for it to stop itself. Other services are only created and started.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().startsWith("com.lanvilor.services.")) {
                Service service = Robolectric.buildService((Class<? extends Service>) Class.forName(
                        intent.getComponent().getClassName()), intent).create().startCommand(0, 1).get();
                for (int i = 0; i < 400 && service instanceof IntentService && !shadowOf(service).isStoppedBySelf(); i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(50);
                }
            }
        }
    }

    /** Waits until the list or grid shows these texts in this order, as the list reloads in the background. */
    private static void assertNames(View items, String... expected) throws InterruptedException {
        // Polls up to 600 times, 50 ms apart, about 30 seconds, because the list reloads in the
        // background.
        for (int i = 0; i < 600 && !names(items).equals(Arrays.asList(expected)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(Arrays.asList(expected), names(items));
    }

    /** The shown texts, every row of the list or grid included, without the type labels and empty texts. */
    private static List<String> names(View items) {
        List<String> names = new ArrayList<>();
        for (String text : shownTexts(items, new ArrayList<>())) {
            // A text equal to its own upper case, such as "ABC", is dropped, while "Alpha.pdf" or
            // "Just now" stays. Empty texts are dropped too.
            if (!text.isEmpty() && !text.equals(text.toUpperCase())) {
                names.add(text);
            }
        }
        return names;
    }

    private static List<String> shownTexts(View view, List<String> texts) {
        // Views that are not VISIBLE are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        } else if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof AbsListView) {
            // For a list or grid, every adapter position is turned into a fresh view with no
            // recycled view, so rows scrolled out of sight are collected too.
            Adapter adapter = ((AbsListView) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                shownTexts(adapter.getView(i, null, (ViewGroup) view), texts);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shownTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }

    private static void clickText(View view, String text) {
        // The whole tree is walked, so every shown TextView whose text matches exactly gets
        // clicked.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private static long daysAgo(int days) {
        // For example, 3 days gives the current time minus 259,200,000 ms.
        return System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days);
    }

    private static File write(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file holds size zero bytes; only its name, place, size and date matter to the
            // scan.
            out.write(new byte[size]);
        }
        return file;
    }

    /** A small valid EPUB: the mimetype, the container and a package with a title. */
    private static void epub(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // The mimetype entry is written first. The container then points at content.opf, whose
            // metadata gives the book's title.
            zip.putNextEntry(new ZipEntry("mimetype"));
            zip.write("application/epub+zip".getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("META-INF/container.xml"));
            zip.write(("<container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\" version=\"1.0\"><rootfiles>"
                    + "<rootfile full-path=\"content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>").getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("content.opf"));
            zip.write(("<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                    + "<dc:title>Beta</dc:title></metadata><manifest/><spine/></package>").getBytes("UTF-8"));
        }
    }
}
