package com.lanvilor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvilor.app.R;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A book of My Library removed through its item menu: from the library, or from the device. */
@RunWith(RobolectricTestRunner.class)
public class RemoveBookTest {

    /** The list row that shows the title. */
    private static View row(View view, String title) {
        if (view.findViewById(R.id.overflow) != null && LibraryScanTest.shownTexts(view).contains(title)
                && (!(view instanceof ViewGroup) || view.getId() != R.id.items_view)) {
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View inner = row(((ViewGroup) view).getChildAt(i), title);
                    if (inner != null) {
                        return inner;
                    }
                }
            }
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static List<String> removeThroughItemMenu(CloudActivity_ main, String title, int menuItem) throws InterruptedException {
        View list = main.findViewById(R.id.items_view);
        row(list, title).findViewById(R.id.overflow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        ListView items = find(popup.getContentView(), ListView.class);
        String label = main.getString(menuItem == R.id.menu_remove_from_library
                ? R.string.menu_title_remove_from_library : R.string.context_menu_remove_from_device);
        int position = 0;
        while (!label.equals(String.valueOf(((MenuItem) items.getAdapter().getItem(position)).getTitle()))) {
            position++;
        }
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        List<String> shown = LibraryScanTest.shownTexts(list);
        for (int i = 0; i < 100 && shown.contains(title); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            shown = LibraryScanTest.shownTexts(list);
        }
        return shown;
    }

    @Test
    public void removedBooksLeaveTheListAndFromTheDeviceTheFileGoes() throws Exception {
        File books = new File(Environment.getExternalStorageDirectory(), "Books");
        File kept = new File(books, "Kept.pdf");
        File gone = new File(books, "Gone.pdf");
        LibraryScanTest.write(kept, "%PDF-1.4\n");
        LibraryScanTest.write(gone, "%PDF-1.4\n");
        CloudActivity_ main = LibraryScanTest.startWithStorage();

        List<String> shown = removeThroughItemMenu(main, "Kept.pdf", R.id.menu_remove_from_library);
        assertFalse(shown.toString(), shown.contains("Kept.pdf"));
        assertTrue(kept.exists());

        shown = removeThroughItemMenu(main, "Gone.pdf", R.id.menu_remove_from_device);
        assertFalse(shown.toString(), shown.contains("Gone.pdf"));
        assertFalse(gone.exists());
    }
}
