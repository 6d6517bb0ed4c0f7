/*
 * Tests the search screen against the fake cloud server that CloudHost installs, and the
 * suggestion provider that keeps recent queries. The first test seeds a user with three named
 * files and 25 chapter files, signs in, opens SearchActivity_ with its search box shown, and
 * drives the SearchBox through a short result, a result paged in twenties, the recall of earlier
 * queries, and a query that matches nothing. The second test saves queries with
 * SearchRecentSuggestions and queries GlobalSearchSuggestionProvider with the selection from the
 * activity's searchable configuration. The DeviceSearchManager shadow supplies that configuration.
 * waitUntil is shared by the helpers and advances the main looper's clock in steps.
 */
package com.lanvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.SearchRecentSuggestions;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvilor.activities.SearchActivity_;
import com.lanvilor.app.R;
import com.lanvilor.controllers.SearchController;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.fragments.SearchFragment;
import com.lanvilor.sdk.wrapper.Api;
import com.quinny898.library.persistentsearch.SearchBox;

import java.util.ArrayList;
import java.util.List;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import apiserver.CloudApiServer;

/** Searching the cloud from the search screen, with the recent queries that the suggestion provider keeps. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CloudHost.SyncRequests.class, SearchCloudTest.DeviceSearchManager.class})
public class SearchCloudTest {

    // Runs after each test so the next one does not begin with this one's session.
    @After
    public void loggedOut() throws InterruptedException {
        CloudHost.logOut();
    }

    @Test
    public void searchShowsMatchesPagesOnKeepsRecentQueriesAndSaysWhenNothingMatches() throws Exception {
        CloudApiServer server = CloudHost.install();
        // The nanosecond suffix gives each run its own user name on the server.
        String user = "sam" + System.nanoTime() + "@example.com";
        server.getData().addUser(user, "sam-password", "Sam", null);
        for (String name : new String[]{"tale.txt", "Tales.pdf", "notes.txt"}) {
            server.getData().addFile(user, name, "text".getBytes());
        }
        for (int i = 1; i <= 25; i++) {
            // %02d gives names from "chapter 01.txt" to "chapter 25.txt", so name order follows
            // number order and the 25th row is "chapter 25.txt".
            server.getData().addFile(user, String.format("chapter %02d.txt", i), "text".getBytes());
        }
        // The main screen is started before the login.
        AppStart.mainScreen();
        Api.getInstance().loginWithPassword(user, "sam-password");

        // as FileListFragment starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity_.class)
                .putExtra("category", SearchController.SearchCategory.MUSIC)
                .putExtra("show_search_box", true);
        // setup takes the activity through create, start and resume, so the box can open during
        // the wait that follows.
        SearchActivity_ search = Robolectric.buildActivity(SearchActivity_.class, intent).setup().get();
        SearchBox box = search.findViewById(R.id.search_box);
        waitUntil(box::isSearchOpened);
        // The open box lies over the query field that opened it: one query field shows.
        Rect boxArea = new Rect();
        Rect fieldArea = new Rect();
        // getGlobalVisibleRect returns false when a view is not visible at all, so both the box
        // and the field must be on screen for the containment check to mean anything.
        assertTrue(box.getGlobalVisibleRect(boxArea) && search.findViewById(R.id.searchEditText).getGlobalVisibleRect(fieldArea));
        assertTrue(boxArea.contains(fieldArea));

        search(box, "tale");
        // The same fragment object is read after each later query, so every query reloads into it.
        SearchFragment results = (SearchFragment) search.getCurrentFragment();
        waitUntil(() -> shownNames(results).size() == 2);
        assertEquals(List.of("tale.txt", "Tales.pdf"), shownNames(results));
        // The results list must span the whole window width.
        assertEquals(search.getWindow().getDecorView().getWidth(), results.getView().findViewById(R.id.items_view).getWidth());

        // a long result: pages of 20, the next one asked for as the list reaches its end (which the
        // list may do by itself once the first page is laid out)
        search.findViewById(R.id.searchEditText).performClick();
        // The "chapter" query matches all 25 chapter files.
        search(box, "chapter");
        // The first page holds 20 rows; more may already have arrived if the list reached its end
        // by itself.
        waitUntil(() -> shownNames(results).size() >= 20);
        AbsListView list = ReadBookTest.find(results.getView(), AbsListView.class);
        // Selecting row 19, the last of the first page, moves the list to its end, which asks for
        // the next page: 20 + 5 rows make the 25 expected.
        list.setSelection(19);
        waitUntil(() -> shownNames(results).size() == 25);
        assertEquals(25, shownNames(results).size());
        assertEquals("chapter 25.txt", shownNames(results).get(24));

        // the box opened again and emptied offers the earlier queries
        search.findViewById(R.id.searchEditText).performClick();
        // Emptying the field makes the box show its suggestions instead of a query.
        ReadBookTest.find(box, EditText.class).setText("");
        waitUntil(() -> shownSuggestions(box).contains("tale"));
        assertTrue(shownSuggestions(box).containsAll(List.of("tale", "chapter")));

        search(box, "dragons");
        // The no-match text is looked up among the shown TextViews, so a hidden placeholder does
        // not count.
        String notFound = search.getString(R.string.placeholder_search_not_found);
        waitUntil(() -> ReadBookTest.find(results.getView(), TextView.class,
                text -> text.isShown() && notFound.contentEquals(text.getText())) != null);
        assertTrue(ReadBookTest.find(results.getView(), TextView.class,
                text -> text.isShown() && notFound.contentEquals(text.getText())) != null);
        // and no loader of an earlier query brings its rows back once all reloads are in
        CloudHost.awaitSyncs(10_000);
        // Thirty steps of 100 ms give three seconds of looper time, several times the 500 ms
        // reload interval, so any late reload would already have landed.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        // The fragment's cursor, not just the shown list, must be empty.
        assertEquals(0, results.getCursor().getCount());
    }

    @Test
    public void providerKeepsSavedQueriesAndFindsThemByTheirText() {
        Context app = RuntimeEnvironment.getApplication();
        String authority = app.getString(R.string.search_suggestions_authority);
        Robolectric.setupContentProvider(GlobalSearchSuggestionProvider.class, authority);
        SearchRecentSuggestions recent = new SearchRecentSuggestions(app, authority, 1);
        recent.saveRecentQuery("fairy tales", null);
        recent.saveRecentQuery("poems", null);

        // the query SearchActivity makes from its searchable configuration
        SearchableInfo searchable = ((SearchManager) app.getSystemService(Context.SEARCH_SERVICE))
                .getSearchableInfo(new ComponentName(app, SearchActivity_.class));
        assertEquals(authority, searchable.getSuggestAuthority());
        // The suggestion query path with a limit of five rows, built from the same authority.
        android.net.Uri uri = new android.net.Uri.Builder().scheme("content").authority(authority)
                .appendPath(SearchManager.SUGGEST_URI_PATH_QUERY).appendQueryParameter("limit", "5").build();
        List<String> found = new ArrayList<>();
        // "tale" is passed as the selection argument: "fairy tales" contains it and "poems" does
        // not, so one row comes back.
        try (Cursor cursor = app.getContentResolver().query(uri, null, searchable.getSuggestSelection(),
                new String[]{"tale"}, null)) {
            while (cursor.moveToNext()) {
                found.add(cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_QUERY)));
            }
        }
        assertEquals(List.of("fairy tales"), found);
    }

    /** Lets the main looper's clock run on (the results loader reloads at most every 500 ms) until done, or a minute. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // It does not fail on timeout; it just stops waiting, and the caller's assertions report
        // the state.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        // One final idle runs anything due at the current clock, also when done was true from the
        // start.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the query into the search box and presses its search key. */
    private static void search(SearchBox box, String query) throws InterruptedException {
        // The first EditText inside the box is its query field.
        EditText field = ReadBookTest.find(box, EditText.class);
        field.setText(query);
        // The search action key is what submits the query; setting the text alone does not.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The condition is already true, so the loop is skipped and this only idles the main
        // looper once.
        waitUntil(() -> true);
    }

    // The list is empty while the items view is hidden, so waits on the result count only pass
    // once results are really on screen.
    private static List<String> shownNames(SearchFragment fragment) {
        List<String> names = new ArrayList<>();
        ContentsCursor cursor = fragment.getCursor();
        if (cursor != null && fragment.getView().findViewById(R.id.items_view).isShown()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                // This moves the fragment's own cursor, so its position afterwards is the last
                // row.
                cursor.moveToPosition(i);
                names.add(cursor.getName());
            }
        }
        return names;
    }

    private static List<String> shownSuggestions(SearchBox box) {
        List<String> shown = new ArrayList<>();
        ListView results = ReadBookTest.find(box, ListView.class);
        // Suggestions count only while their list is VISIBLE; each one is read as the string form
        // of its adapter item.
        if (results.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < results.getCount(); i++) {
                shown.add(String.valueOf(results.getItemAtPosition(i)));
            }
        }
        return shown;
    }

    /** The system's search manager: reads an activity's searchable configuration from its manifest entry. */
    @Implements(SearchManager.class)
    public static class DeviceSearchManager {
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName component) throws PackageManager.NameNotFoundException {
            Context context = RuntimeEnvironment.getApplication();
            return SearchableInfo.getActivityMetaData(context,
                    context.getPackageManager().getActivityInfo(component, PackageManager.GET_META_DATA), 0);
        }
    }
}
