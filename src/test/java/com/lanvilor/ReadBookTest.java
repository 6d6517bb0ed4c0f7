/*
 * Builds small three-page PDFs with PDFBox, has the app record them in My Library, opens them from
 * the library list and drives the reader through its swipe, menu, search box, chapter screen and
 * settings sheet. The static helpers are also used by other tests: makeBook, addToLibrary and
 * openFromLibrary set a book up, find walks view trees, bookFragment walks fragment trees, and
 * idleUntil polls while running the main looper, since file processing and page rendering finish
 * asynchronously. The reader is a single shared instance from NewPdfController.getInstance(), so
 * the @After hook closes any open book through main before the next test runs.
 */
package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.preview.BookPreviewFragment;

import com.artifex.mupdf.viewer.ReaderView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lanvilor.activities.ChapterActivity_;
import com.lanvilor.app.R;
import com.lanvilor.platform.FileProcessor;
import com.lanvilor.platform.PositionStorage;
import com.lanvilor.reader.OutlineAdapter;
import com.lanvilor.reader.list.ReaderListItemView;
import com.lanvilor.reader.pdf.NewPdfController;
import com.lanvilor.views.ToolbarWithActionMode;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Reading a PDF of My Library: it opens, shows its pages and turns them. */
@RunWith(RobolectricTestRunner.class)
public class ReadBookTest {
    private CloudActivity_ main;

    /** The reader leaves the book, so the shared reader does not keep this test's views. */
    @After
    public void closeBook() throws InterruptedException {
        if (main != null) {
            closeBook(main);
        }
    }

    /**
     * One press is enough when nothing on the page takes Back first; the loop stops as soon as no
     * BookPreviewFragment remains, so at most three presses are made.
     */
    static void closeBook(CloudActivity_ main) throws InterruptedException {
        // The page takes Back first (an open search box): Back again, a second apart, as the app
        // drops a second press within half a second.
        for (int i = 0; i < 3 && bookFragment(main.getSupportFragmentManager()) != null; i++) {
            Thread.sleep(i == 0 ? 0 : 1_000);
            main.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The fragment may be removed only after the last press's work runs, so this waits for it.
        idleUntil(() -> bookFragment(main.getSupportFragmentManager()) == null);
    }

    /** Three small pages, each with a chapter in the outline and one known word. */
    static File makeBook(String name) throws IOException {
        // mkdirs returns false when Books already exists, which is fine here.
        File dir = new File(Environment.getExternalStorageDirectory(), "Books");
        dir.mkdirs();
        File file = new File(dir, name);
        // Word i goes on page i + 1: apple on page 1, banana on 2 and cherry on 3, which the
        // search tests rely on.
        String[] words = {"apple", "banana", "cherry"};
        try (PDDocument doc = new PDDocument()) {
            PDDocumentOutline outline = new PDDocumentOutline();
            for (int i = 0; i < words.length; i++) {
                // Each page is 200 by 200 points; with PDF's origin at the bottom left, the line
                // starts 10 points in and 150 up.
                PDPage page = new PDPage(new PDRectangle(200, 200));
                doc.addPage(page);
                try (PDPageContentStream text = new PDPageContentStream(doc, page)) {
                    text.beginText();
                    text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 14);
                    text.newLineAtOffset(10, 150);
                    text.showText("Chapter " + (i + 1) + " " + words[i]);
                    text.endText();
                }
                PDOutlineItem chapter = new PDOutlineItem();
                chapter.setTitle("Chapter " + (i + 1));
                // The chapter's destination is its own page, so chapter n opens page n.
                chapter.setDestination(page);
                outline.addLast(chapter);
            }
            // The outline is attached only after all three chapters are added, then the whole
            // document is written to the file.
            doc.getDocumentCatalog().setDocumentOutline(outline);
            doc.save(file);
        }
        return file;
    }

    /** Puts the book on the device and has the app record it in My Library; returns its source id. */
    static String addToLibrary(File book) throws InterruptedException {
        // The app records the file asynchronously, so the next line polls findLocalCopy for this
        // path under "my_account".
        FileProcessor.removeLocalFile(book, true, null);
        idleUntil(() -> FileProcessor.findLocalCopy(book.getPath(), "my_account") != null);
        // If the copy never appeared, findLocalCopy returns null here and getSourceId throws,
        // failing the test at this line.
        return FileProcessor.findLocalCopy(book.getPath(), "my_account").getSourceId();
    }

    /**
     * At most 1000 rounds of idle plus 30 ms sleep; the sleep gives background threads time and
     * the idle runs what they posted to the main thread. It returns without failing on timeout, so
     * the caller's own asserts report it.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth first through each fragment and its child manager, returning the first
     * BookPreviewFragment found or null.
     */
    static BookPreviewFragment bookFragment(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof BookPreviewFragment) {
                return (BookPreviewFragment) fragment;
            }
            // Only added fragments are searched further, since a fragment that is not attached
            // throws when asked for its child manager.
            BookPreviewFragment child = fragment.isAdded() ? bookFragment(fragment.getChildFragmentManager()) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /**
     * Accepts every view of the type.
     */
    static <T extends View> T find(View view, Class<T> type) {
        return find(view, type, found -> true);
    }

    /** The first view of the type under view that the test accepts. */
    static <T extends View> T find(View view, Class<T> type, Predicate<T> test) {
        // The root itself is tested first, then children depth first in index order, so the match
        // is the first in that walk.
        if (type.isInstance(view) && test.test(type.cast(view))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The decor view is searched again on each poll, since the ReaderView appears only once the
     * book opens; a child in it means a page view has been added. Returns null if that never
     * happens in time.
     */
    static ReaderView shownPages(CloudActivity_ main) throws InterruptedException {
        idleUntil(() -> find(main.getWindow().getDecorView(), ReaderView.class) != null
                && find(main.getWindow().getDecorView(), ReaderView.class).getChildCount() > 0);
        return find(main.getWindow().getDecorView(), ReaderView.class);
    }

    /** Taps the book of this source id in My Library and waits until its first page shows. */
    static ReaderView openFromLibrary(CloudActivity_ main, String sourceId) throws InterruptedException {
        View library = main.findViewById(R.id.fragment_master);
        // The library list fills asynchronously; if the row never appears, row returns null and
        // the click throws.
        idleUntil(() -> row(library, sourceId) != null);
        row(library, sourceId).performClick();
        return shownPages(main);
    }

    /** The row of My Library that shows this book (the app's database outlives a test's files). */
    static ReaderListItemView row(View library, String sourceId) {
        // Rows are matched by source id, not by title, so a row left from another test's book of
        // the same name is not taken.
        return find(library, ReaderListItemView.class, row -> sourceId.equals(row.getSourceId()));
    }

    /** A swipe up the page, as a reader turns to the next page in portrait. */
    static void swipeUp(View view) {
        long t = SystemClock.uptimeMillis();
        // Four y positions 50 pixels apart at a fixed x of 100: down at 300, moves at 250 and 200,
        // up at 150, so the finger travels 150 pixels up.
        float[] ys = {300, 250, 200, 150};
        for (int i = 0; i < ys.length; i++) {
            // The first event is DOWN, the last UP, and those between are MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Events are stamped 10 ms apart from one down time, so the gesture lasts 30 ms.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, 100, ys[i], 0));
        }
        // The idle runs the page change the swipe posted before the caller reads the current page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static NewPdfController reader() {
        return NewPdfController.getInstance();
    }

    /** Chooses an item of the book's own toolbar menu, as a tap on it does. */
    static void chooseInBookMenu(CloudActivity_ main, int itemId) {
        // Reads the toolbar from the view of the fragment tagged "details"; if that fragment has
        // no view, this throws.
        View preview = main.getSupportFragmentManager().findFragmentByTag("details").getView();
        ToolbarWithActionMode toolbar = preview.findViewById(R.id.toolbarWithActionMode);
        // performIdentifierAction runs the item's action as a tap would, with no flags.
        toolbar.getToolbar().getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bookFromLibraryOpensAndTurnsAPage() throws Exception {
        main = AppStart.mainScreen();
        ReaderView pages = openFromLibrary(main, addToLibrary(makeBook("sample.pdf")));
        assertNotNull(bookFragment(main.getSupportFragmentManager()));
        assertEquals(3, NewPdfController.getInstance().getTotalPages());
        // Pages count from 1: a freshly opened book shows page 1 of 3, and one swipe up moves to
        // page 2.
        assertEquals(1, NewPdfController.getInstance().getCurrentPage());
        swipeUp(pages);
        assertEquals(2, NewPdfController.getInstance().getCurrentPage());
    }

    @Test
    public void placeIsKeptAndTheBookReopensThere() throws Exception {
        main = AppStart.mainScreen();
        String id = addToLibrary(makeBook("kept.pdf"));
        swipeUp(openFromLibrary(main, id));
        // Waiting for the stored position makes the reopen check a saved place instead of racing
        // the save.
        idleUntil(() -> PositionStorage.findBySourceId(id) != null);

        // One Back is enough here, since no search box is open.
        main.onBackPressed();
        idleUntil(() -> bookFragment(main.getSupportFragmentManager()) == null);
        openFromLibrary(main, id);

        assertEquals(2, reader().getCurrentPage());
    }

    @Test
    public void searchGoesToThePageWithTheWordAndTellsWhenNoneHasIt() throws Exception {
        main = AppStart.mainScreen();
        openFromLibrary(main, addToLibrary(makeBook("search.pdf")));

        chooseInBookMenu(main, R.id.menu_books_search);
        EditText field = find(main.findViewById(R.id.search_box), EditText.class);
        // The upper-case query still finds "cherry" on page 3, so this also checks that search
        // ignores case.
        field.setText("CHERRY");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleUntil(() -> reader().getCurrentPage() == 3);
        assertEquals(3, reader().getCurrentPage());

        field.setText("durian");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        // No page has "durian": the toast must show the app's string of this resource id, and the
        // reader stays on page 3.
        assertEquals(main.getString(2131756260), ShadowToast.getTextOfLatestToast());
        assertEquals(3, reader().getCurrentPage());
    }

    /** A new query starts on the page shown, not past the hit of a search in the book read before. */
    @Test
    public void newSearchInAnotherBookFindsTheWordOnTheShownPage() throws Exception {
        main = AppStart.mainScreen();
        openFromLibrary(main, addToLibrary(makeBook("first.pdf")));
        chooseInBookMenu(main, R.id.menu_books_search);
        EditText field = find(main.findViewById(R.id.search_box), EditText.class);
        field.setText("cherry");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The first book ends on page 3 after its hit; the second book, opened on page 1, must
        // search from there.
        idleUntil(() -> reader().getCurrentPage() == 3);
        closeBook(main);

        openFromLibrary(main, addToLibrary(makeBook("second.pdf")));
        chooseInBookMenu(main, R.id.menu_books_search);
        View box = main.findViewById(R.id.search_box);
        find(box, EditText.class).setText("apple");
        find(box, EditText.class).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits for whichever the app shows first: a toast, or an ImageButton shown in the search
        // box.
        idleUntil(() -> ShadowToast.getLatestToast() != null || find(box, ImageButton.class, View::isShown) != null);

        // No toast at all means the search in the second book did not report a miss; apple is on
        // page 1, where the reader stays.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNotNull(find(box, ImageButton.class, View::isShown));
        assertEquals(1, reader().getCurrentPage());
    }

    /**
     * Opened on page 2, the contents mark the chapter of page 2; the first chapter starts on the
     * first page: it is listed and opens that page.
     */
    @Test
    public void chosenChapterOpensItsPage() throws Exception {
        main = AppStart.mainScreen();
        swipeUp(openFromLibrary(main, addToLibrary(makeBook("chapters.pdf"))));
        // The chapters screen lists the reader's outline, so it must be loaded before the menu
        // item is chosen.
        idleUntil(() -> reader().getOutlineItems() != null);

        chooseInBookMenu(main, R.id.menu_books_chapters);
        // Robolectric records a started activity without running it, so the test takes the intent
        // and builds ChapterActivity_ itself.
        Intent request = AppStart.nextStarted(main);
        ChapterActivity_ chapters = Robolectric.buildActivity(ChapterActivity_.class, request).setup().get();
        RecyclerView list = find(chapters.getWindow().getDecorView(), RecyclerView.class);
        shadowOf(Looper.getMainLooper()).idle();
        int marked = main.getColor(R.color.orange02_50);
        // The book was swiped to page 2, so adapter position 1, the second chapter, carries the
        // mark colour and position 2 does not.
        assertEquals(marked, ((ColorDrawable) list.findViewHolderForAdapterPosition(1).itemView.getBackground()).getColor());
        assertNotEquals(marked, ((ColorDrawable) list.findViewHolderForAdapterPosition(2).itemView.getBackground()).getColor());
        // Another chapter marked: the one marked before loses its mark.
        ((OutlineAdapter) list.getAdapter()).setSelected(2);
        // The idle lets the adapter's change notices rebind both rows before their backgrounds are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(marked, ((ColorDrawable) list.findViewHolderForAdapterPosition(1).itemView.getBackground()).getColor());
        assertEquals(marked, ((ColorDrawable) list.findViewHolderForAdapterPosition(2).itemView.getBackground()).getColor());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        // Finds the row's TextView whose text is "Chapter 1"; the assert then needs it shown with
        // a real height.
        TextView title = find(first, TextView.class, text -> "Chapter 1".contentEquals(text.getText()));
        assertTrue(title != null && title.isShown() && title.getHeight() > 0);
        first.performClick();
        // The chapters screen's result is handed back to main by hand, as it would be when that
        // screen finishes.
        shadowOf(main).receiveResult(request, shadowOf(chapters).getResultCode(), shadowOf(chapters).getResultIntent());
        // The result for the first chapter turns the reader back to page 1.
        idleUntil(() -> reader().getCurrentPage() == 1);

        assertEquals(1, reader().getCurrentPage());
    }

    @Test
    public void invertedTextStyleFromBookSettingsRedrawsThePage() throws Exception {
        main = AppStart.mainScreen();
        ReaderView pages = openFromLibrary(main, addToLibrary(makeBook("style.pdf")));
        // Before any style is chosen, the first page image has no colour filter.
        assertNull(((ImageView) pages.getChildAt(0)).getColorFilter());

        chooseInBookMenu(main, R.id.menu_books_settings);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        // The invert button sits in the settings bottom sheet; the page is redrawn asynchronously,
        // so the next line waits for a filter to appear.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_font_invert).performClick();
        idleUntil(() -> ((ImageView) pages.getChildAt(0)).getColorFilter() != null);

        assertTrue(((ImageView) pages.getChildAt(0)).getColorFilter() instanceof ColorMatrixColorFilter);
    }
}
