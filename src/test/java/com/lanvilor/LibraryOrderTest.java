package com.lanvilor;

import static com.lanvilor.LibraryScanTest.assertNames;
import static com.lanvilor.LibraryScanTest.daysAgo;
import static com.lanvilor.LibraryScanTest.startWithStorage;
import static com.lanvilor.LibraryScanTest.write;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.lanvilor.app.R;
import com.lanvilor.views.items.ItemsView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** My Library's order and view: a class of its own, so no earlier start of the app runs on beside it. */
@RunWith(RobolectricTestRunner.class)
public class LibraryOrderTest {
    private final File storage = Environment.getExternalStorageDirectory();

    @Test
    public void groupsByAgeNewestFirstAndSortsByName() throws Exception {
        write(new File(storage, "Books/Bravo.djvu"), 9).setLastModified(daysAgo(3));
        write(new File(storage, "Books/Alpha.fb2"), 9).setLastModified(daysAgo(400));
        write(new File(storage, "Books/Charlie.txt"), 10240);
        CloudActivity_ main = startWithStorage();
        View items = main.findViewById(R.id.items_view);
        assertNames(items, "Just now", "Charlie.txt", "3 days ago", "Bravo.djvu", "1 year ago", "Alpha.fb2");

        shadowOf(main).clickMenuItem(R.id.menu_sort_order);
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        assertNames(items, "Alpha.fb2", "Bravo.djvu", "Charlie.txt");

        shadowOf(main).clickMenuItem(R.id.menu_view_type);
        assertEquals(ItemsView.ViewMode.GRID, ((ItemsView) items).getViewMode());
        assertNames(items, "Alpha.fb2", "Bravo.djvu", "Charlie.txt");
    }
}
