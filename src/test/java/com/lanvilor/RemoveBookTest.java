/*
 * Checks that a book removed from My Library through its row's item menu leaves the list, and that
 * the file stays on storage or is deleted depending on the menu entry chosen. The test writes two
 * small PDF files into a Books folder on Robolectric's external storage, grants the storage
 * permissions and opens the main screen. It then polls until both titles show, running the app's
 * started services by hand while it waits. removeThroughItemMenu finds a row by its shown title
 * with row and shownTexts, opens the row's overflow popup and clicks the entry whose label
 * matches. It then polls until the title is gone.
 */
package com.lanvilor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.preview.LibraryFragment;

import com.lanvilor.app.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** A book of My Library removed through its item menu: from the library, or from the device. */
@RunWith(RobolectricTestRunner.class)
public class RemoveBookTest {

    /** The list row that shows the title. */
    private static View row(View view, String title) {
        // A view qualifies when it holds an overflow button, shows the title somewhere inside, and
        // is not the items_view list itself; a leaf view passes the last test, since only a
        // ViewGroup is checked against that id.
        if (view.findViewById(R.id.overflow) != null && shownTexts(view).contains(title)
                && (!(view instanceof ViewGroup) || view.getId() != R.id.items_view)) {
            // Descending first means the innermost qualifying view is returned, so a layout
            // holding several rows never stands in for the row that shows the title.
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View inner = row(((ViewGroup) view).getChildAt(i), title);
                    if (inner != null) {
                        return inner;
                    }
                }
            }
            // No child qualifies, so this view is the smallest one holding both the title and an
            // overflow button.
            return view;
        }
        // Children are searched in order and the first match wins, so with duplicate titles the
        // earliest row in the tree is used.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no visible text equals the title beside an overflow button.
        return null;
    }

    /** The texts that the view shows. */
    private static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown is false when this view or any ancestor is hidden or detached, so text in
        // collapsed parts of the tree is left out.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        // Depth-first and pre-order: a group's own text comes before its children's, and
        // duplicates are kept.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /**
     * Returns the texts still shown in the list after the wait, so the caller's assertion can
     * print them.
     */
    private static List<String> removeThroughItemMenu(CloudActivity_ main, String title, int menuItem) throws InterruptedException {
        View list = main.findViewById(R.id.items_view);
        View row = row(list, title);
        // The failure message is the list's shown texts, to show which titles were there instead.
        assertNotNull(shownTexts(list).toString(), row);
        row.findViewById(R.id.overflow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        ListView items = ReadBookTest.find(popup.getContentView(), ListView.class);
        // Any menuItem other than menu_remove_from_library is matched against the
        // remove-from-device label.
        String label = main.getString(menuItem == R.id.menu_remove_from_library
                ? R.string.menu_title_remove_from_library : R.string.context_menu_remove_from_device);
        int position = 0;
        // Entries are matched by their shown title, not by id; the scan starts at position 0 and
        // stops at the first equal label.
        while (!label.equals(String.valueOf(((MenuItem) items.getAdapter().getItem(position)).getTitle()))) {
            position++;
        }
        // The position is passed as both the position and the item id.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        List<String> shown = shownTexts(list);
        // Up to 100 polls 50 ms apart, about five seconds, idling the main looper each time so the
        // removal's work can finish.
        for (int i = 0; i < 100 && shown.contains(title); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            shown = shownTexts(list);
        }
        return shown;
    }

    @Test
    public void removedBooksLeaveTheListAndFromTheDeviceTheFileGoes() throws Exception {
        File books = new File(Environment.getExternalStorageDirectory(), "Books");
        File kept = new File(books, "Kept.pdf");
        File gone = new File(books, "Gone.pdf");
        books.mkdirs();
        Files.write(kept.toPath(), "%PDF-1.4\n".getBytes("UTF-8"));
        Files.write(gone.toPath(), "%PDF-1.4\n".getBytes("UTF-8"));
        ShadowEnvironment.setExternalStorageState(Environment.getExternalStorageDirectory(), Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        CloudActivity_ main = AppStart.mainScreen();
        View list = main.findViewById(R.id.items_view);
        for (int i = 0; i < 400 && !shownTexts(list).containsAll(Arrays.asList("Kept.pdf", "Gone.pdf")); i++) {
            if (i % 100 == 50) { // pull to refresh: the library scans the storage again (one scan per process otherwise)
                ((LibraryFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_master)).onRefresh();
            }
            // Robolectric records started services without running them: each round takes the next
            // one and, if it belongs to the app's services package, builds and starts it by hand.
            Intent service = shadowOf(main.getApplication()).getNextStartedService();
            if (service != null && service.getComponent().getClassName().startsWith("com.lanvilor.services.")) {
                Robolectric.buildService((Class) Class.forName(service.getComponent().getClassName()), service).create().startCommand(0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        List<String> shown = removeThroughItemMenu(main, "Kept.pdf", R.id.menu_remove_from_library);
        assertFalse(shown.toString(), shown.contains("Kept.pdf"));
        // Removal from the library only drops the row; the file must still be on storage.
        assertTrue(kept.exists());

        shown = removeThroughItemMenu(main, "Gone.pdf", R.id.menu_remove_from_device);
        assertFalse(shown.toString(), shown.contains("Gone.pdf"));
        // Removal from the device must also delete the file itself.
        assertFalse(gone.exists());
    }
}
