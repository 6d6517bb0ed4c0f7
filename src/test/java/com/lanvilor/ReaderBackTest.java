/*
 * Opens a book with ReadBookTest's helpers, opens its search box through the book menu, then
 * presses Back repeatedly. The first press must close only the search box and leave the
 * BookPreviewFragment in place; later presses, a second apart, must close the book.
 * CloudActivity_'s bookSettingsKeyHandler field is checked to be set while the book is open and
 * cleared once it closes.
 */
package com.lanvilor;

import static com.lanvilor.ReadBookTest.addToLibrary;
import static com.lanvilor.ReadBookTest.bookFragment;
import static com.lanvilor.ReadBookTest.chooseInBookMenu;
import static com.lanvilor.ReadBookTest.idleUntil;
import static com.lanvilor.ReadBookTest.makeBook;
import static com.lanvilor.ReadBookTest.openFromLibrary;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanvilor.app.R;
import com.quinny898.library.persistentsearch.SearchBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Back in the reader: the page takes it first (search box), then the book closes and lets go of the volume keys. */
@RunWith(RobolectricTestRunner.class)
public class ReaderBackTest {

    @Test
    public void backWithTheSearchOpenClosesOnlyTheSearchThenTheBook() throws Exception {
        CloudActivity_ main = AppStart.mainScreen();
        openFromLibrary(main, addToLibrary(makeBook("back.pdf")));
        // The activity holds a key handler only while a book is open.
        assertNotNull(main.bookSettingsKeyHandler);
        chooseInBookMenu(main, R.id.menu_books_search);
        SearchBox search = main.findViewById(R.id.search_box);
        // The search box opens asynchronously after the menu item runs.
        idleUntil(search::isSearchOpened);
        assertTrue(search.isSearchOpened());

        // No delay is needed before the first press, since no earlier press was made.
        main.onBackPressed();
        idleUntil(() -> !search.isSearchOpened());
        assertFalse(search.isSearchOpened());
        // The book must still be open after the press that closed the search.
        assertNotNull(bookFragment(main.getSupportFragmentManager()));

        // each press a second apart (the app drops a second press within half a second)
        for (int i = 0; i < 2 && bookFragment(main.getSupportFragmentManager()) != null; i++) {
            // At most two presses, and the loop stops as soon as the book is gone.
            Thread.sleep(1_000);
            main.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        idleUntil(() -> bookFragment(main.getSupportFragmentManager()) == null);
        assertNull(bookFragment(main.getSupportFragmentManager()));
        // Closing the book must clear the handler as well.
        assertNull(main.bookSettingsKeyHandler);
    }
}
