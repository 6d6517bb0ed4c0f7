/*
 * Shows an opened book through an OpenBookController and adds in-book search, brightness and
 * volume-key paging, and page-count analytics on top of BasePreviewFragment. The controller is
 * created in the constructor and is on the event bus with the fragment only between onResume and
 * onPause. setupSearchBox wires the activity's search box to the two listener classes and then
 * opens the book, whose file path comes from the fragment arguments. Load results return through
 * bookLoadListener, which hides the progress bar, refreshes the menu and, on success, records the
 * file as recent and reports its page count. A static list of recent queries, newest first, is
 * shared by all instances and feeds the search suggestions.
 */
package app.preview;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import app.dispatch.RecentFiles;
import app.sync2.NotifyChangeController;

import events.BusProvider;
import events.ChaptersShownEvent;
import events.FullscreenModeChangeEvent;
import events.ItemsSelectedEvent;
import events.PageSelectedEvent;
import events.SearchInBookEvent;
import search.SearchItem;

import com.lanvilor.activities.ChapterActivity_;
import com.lanvilor.app.R;
import com.lanvilor.components.IBookController;
import com.lanvilor.controllers.OpenBookController;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.prefs.PrefsHolder;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.sdk.wrapper.utils.DoubleTapGuard;
import com.lanvilor.sdk.wrapper.utils.FileUtils;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.ToolbarWithActionMode;
import com.lanvilor.views.booksettings.BookDisplayUtils;
import com.lanvilor.views.booksettings.BookTextStyle;
import com.lanvilor.views.booksettings.KeyHandlerReceiver;
import com.quinny898.library.persistentsearch.SearchBox;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

public class BookPreviewFragment extends BasePreviewFragment {
    public static final int DEFAULT_FLAGS;
    /**
     * Shared by every instance for the life of the process, newest query first. The same text may
     * appear more than once here, because duplicates are only filtered when suggestions are built,
     * and addRecentSearch caps the list at 63 entries.
     */
    private static ArrayList<SearchItem> recentSearches;

    /**
     * Assigned once in the constructor and used for every book operation. While the fragment is
     * resumed it is registered on the event bus beside the fragment.
     */
    OpenBookController bookController;
    private ViewGroup bookLayout;
    /**
     * Handed to the controller by openBook, together with the layout, the file path and
     * bookLoadListener.
     */
    private IBookController.MotionCallback bookStateCallback;
    private IBookController.OpenCallback bookLoadListener;
    /**
     * Built lazily on the first submitted query and then given to the controller once; after that,
     * later searches reuse it.
     */
    IBookController.SearchCallback searchCallback;
    /**
     * Set by the search listeners to the submitted query, or to null once the box text is cleared.
     * BroadcastBookFragment saves and restores it.
     */
    protected String searchQuery;
    SearchBox searchBox;
    /**
     * True between the search box's open and close callbacks, and kept across recreation by
     * BroadcastBookFragment.
     */
    protected boolean searchShown;
    private ProgressBar progressBar;

    /**
     * Walks recentSearches newest first and returns up to maxResults distinct texts whose
     * lower-cased form contains the given text as passed. With an empty text every entry matches,
     * so a maxResults of 5 yields the five newest distinct queries.
     */
    static ArrayList<SearchItem> findMatchingSearches(BookPreviewFragment fragment, String text, int maxResults) {
        Objects.requireNonNull(fragment);
        ArrayList<SearchItem> result = new ArrayList<>();
        int counter = 0;
        Iterator iterator = recentSearches.iterator();
        while (iterator.hasNext()) {
            String curText = ((SearchItem) iterator.next()).text;
            if (curText.toLowerCase().contains(text) && !fragment.containsSearchText(result, curText)) {
                // Matches are stored flagged as original, which showSearchSuggestions uses to tell
                // history items apart from the box's other entries.
                result.add(new SearchItem(curText, true));
                // the counter is raised before it is compared
                if (++counter >= maxResults) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Rebuilds the box's suggestion list with the given history matches first, then every old item
     * that is not flagged original and whose text is not present yet, so stale history drops out
     * while other entries survive. Example: matches [a, b] with old items [x as history, c, a]
     * gives [a, b, c].
     */
    static void showSearchSuggestions(BookPreviewFragment fragment, ArrayList<SearchItem> recentMatches) {
        ArrayList<SearchItem> oldData = fragment.searchBox.getSearchables();
        ArrayList<SearchItem> newData = new ArrayList<>(recentMatches);
        Iterator iterator = oldData.iterator();
        while (iterator.hasNext()) {
            SearchItem item = (SearchItem) iterator.next();
            if (!item.original && !fragment.containsSearchText(newData, item.text)) {
                newData.add(item);
            }
        }
        fragment.searchBox.setSearchables(newData);
        fragment.searchBox.updateResults();
    }

    /**
     * This is a linear scan using TextUtils.equals, so two null texts count as equal.
     */
    private boolean containsSearchText(ArrayList<SearchItem> results, String text) {
        Iterator iterator = results.iterator();
        while (iterator.hasNext()) {
            if (TextUtils.equals(((SearchItem) iterator.next()).text, text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows or hides the search box's previous/next navigation arrows.
     */
    public static void setSearchBoxExpanded(BookPreviewFragment fragment, IBookController controller, String query, boolean expanded) {
        fragment.searchBox.showNavigation(expanded);
    }

    /**
     * Inserts at the front so the newest query is matched first, and ignores null or empty text.
     * When an insert brings the list to 64 entries the last one is removed: 63 entries plus one
     * makes 64, index 63 is dropped, and 63 remain.
     */
    static void addRecentSearch(BookPreviewFragment fragment, String text) {
        Objects.requireNonNull(fragment);
        if (!TextUtils.isEmpty(text)) {
            recentSearches.add(0, new SearchItem(text, true));
            if (recentSearches.size() == 64) {
                recentSearches.remove(63);
            }
        }
    }

    @Override
    public void onPause() {
        // Must stay paired with the two registrations in onResume, or the bus keeps delivering to this
        // fragment and its controller.
        BusProvider.getInstance().unregister(this.bookController);
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Display settings are reapplied on every resume, so values written to preferences while
        // paused take effect here.
        BusProvider.getInstance().register(this.bookController);
        BusProvider.getInstance().register(this);
        // An unset system-brightness preference counts as true and passes -1, the same value
        // applyIntentSettings treats as automatic. Otherwise the stored manual level is applied.
        if (PrefsHolder.getSettingsPrefs().useSystemBrightness().getOr(Boolean.TRUE)) {
            BookDisplayUtils.setScreenBrightness(getActivity(), -1);
        } else {
            BookDisplayUtils.setScreenBrightness(getActivity(), PrefsHolder.getSettingsPrefs().brightness().get());
        }
        applyVolumeKeysSetting(PrefsHolder.getSettingsPrefs().useVolumeKeys().get());
        // The style is read from preferences each time, which replaces any style a settings
        // broadcast gave the controller directly.
        this.bookController.setTextStyleMode(BookTextStyle.fromInt(PrefsHolder.getSettingsPrefs().bookTextStyle().get()));
        super.onResume();
    }

    /**
     * Acts only when the host activity implements KeyHandlerReceiver. Passing false installs a
     * null handler; passing true maps volume up to the previous page and volume down to the next,
     * whatever the key's action flag.
     */
    protected void applyVolumeKeysSetting(boolean useVolumeKeys) {
        FragmentActivity activity = getActivity();
        if (activity instanceof KeyHandlerReceiver) {
            KeyHandlerReceiver keyHandlerReceiver = (KeyHandlerReceiver) activity;
            keyHandlerReceiver.setKeyHandler(!useVolumeKeys ? null
                    : new BookDisplayUtils.VolumeKeyHandler(new BookDisplayUtils.VolumeKeyListener() {
                @Override
                public void onVolumeUpKey(boolean isActionUp) {
                    BookPreviewFragment.this.bookController.prevPage();
                }

                @Override
                public void onVolumeDownKey(boolean isActionUp) {
                    BookPreviewFragment.this.bookController.nextPage();
                }
            }));
        }
    }

    /**
     * BookSearchListener.onSearch calls this only while searchCallback is null, so one
     * ControllerListener serves every later search.
     */
    protected void createSearchCallback() {
        this.searchCallback = new ControllerListener(this);
    }

    /**
     * Looks the box up in the activity's view hierarchy, not the fragment view. If the box is
     * missing, search stays unwired, but the book is still opened when the current cursor is
     * valid.
     */
    public void setupSearchBox() {
        updateUI();
        this.searchBox = (SearchBox) getActivity().findViewById(R.id.search_box);
        if (this.searchBox != null) {
            OpenBookController openBookController = this.bookController;
            // Search matches are drawn in this colour.
            openBookController.setHighlightColor(getResources().getColor(R.color.color_search_highlight));
            this.searchBox.setHistoryIcon(R.drawable.search_history_50);
            this.searchBox.setSearchIcon(R.drawable.search_50);
            this.searchBox.setNavigationEnabled(true);
            this.searchBox.clearFocus();
            this.searchBox.setLogoText("");
            this.searchBox.showNavigation(false);
            this.searchBox.setNavigationListener(new BookSearchNavListener(this));
            this.searchBox.setSearchListener(new BookSearchListener(this));
        }
        // Opening is keyed by the cursor's source id; openBook takes the file path itself from the
        // fragment arguments.
        ContentsCursor cursor = getCurrentCursor();
        if (cursor != null && cursor.isValidCursorState()) {
            openBook(cursor.getSourceId());
        }
    }

    /**
     * Only extras present in the intent are applied. Brightness is written to preferences here and
     * reaches the screen in onResume.
     */
    protected void applyIntentSettings(Intent intent) {
        if (intent.hasExtra("text_style")) {
            this.bookController.setTextStyleMode(BookTextStyle.fromInt(intent.getIntExtra("text_style", BookTextStyle.NORMAL.ordinal())));
        }
        if (intent.hasExtra("use_volume_keys")) {
            applyVolumeKeysSetting(intent.getBooleanExtra("use_volume_keys", true));
        }
        if (intent.hasExtra("brightness")) {
            int brightness = intent.getIntExtra("brightness", 50);
            // -1 selects system brightness and leaves the stored level as it was. Any other value
            // becomes the manual level; for example, 80 stores useSystemBrightness false and
            // brightness 80.
            boolean isAutoBrightness = brightness == -1;
            PrefsHolder.getSettingsPrefs().useSystemBrightness().put(isAutoBrightness);
            if (!isAutoBrightness) {
                PrefsHolder.getSettingsPrefs().brightness().put(brightness);
            }
        }
    }

    /**
     * Reacts only for the book this fragment shows, only while the activity is alive, and only for
     * DJVU_COMPATIBLE files; every other file type returns unchanged.
     */
    void onFileRenamed(String sourceId, String oldFileName, String newFileName) {
        if (TextUtils.equals(getSourceId(), sourceId) && getActivity() != null && !getActivity().isFinishing()) {
            OpenBookController openBookController = this.bookController;
            if (openBookController != null) {
                switch (openBookController.getFileTypeOpened()) {
                    case DJVU_COMPATIBLE:
                        String currentFilePath = getArguments().getString("file_path");
                        // Acts only when the current path's file name equals the old name and
                        // nothing exists at that path any more.
                        if (!TextUtils.isEmpty(currentFilePath) && TextUtils.equals(LocalFileUtils.getFileName(currentFilePath), oldFileName) && !LocalFileUtils.exists(currentFilePath)) {
                            // The new name is looked for in the old parent folder. For example,
                            // a.djvu under books renamed to b.djvu is looked for as b.djvu under
                            // books.
                            String newFilePath = LocalFileUtils.combinePath(LocalFileUtils.getParentPath(currentFilePath), newFileName);
                            // The argument is updated before reset and reopen so that openBook
                            // reads the new path. If no file exists under the new name, the
                            // preview is left with a back press.
                            if (LocalFileUtils.exists(newFilePath)) {
                                getArguments().putString("file_path", newFilePath);
                                this.bookController.reset();
                                openBook(this.bookController.getSourceId());
                                return;
                            }
                            getActivity().onBackPressed();
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Does nothing without a non-empty file_path argument or an attached activity; the outcome of
     * the load arrives later through bookLoadListener.
     */
    public void openBook(String sourceId) {
        String localPath = getArguments().getString("file_path");
        if (!TextUtils.isEmpty(localPath) && getActivity() != null) {
            this.bookController.openBook(getActivity(), this.bookLayout, sourceId, localPath, this.bookLoadListener, this.bookStateCallback);
            updateUI();
        }
    }

    /**
     * Sends one analytics event per load with the lower-cased extension as the action and an
     * inclusive page range as the label. For example, a 37-page pdf sends action pdf with label
     * Pages: 21 - 50, and 600 pages gives Pages: 501 -. Nothing is sent for zero pages, an invalid
     * cursor or a name without an extension.
     */
    protected void reportPageCount() {
        int pages = this.bookController.getTotalPage();
        if (pages > 0) {
            ContentsCursor cursor = getCurrentCursor();
            if (cursor != null && cursor.isValidCursorState()) {
                String ext = FileUtils.getExtension(cursor.getName());
                if (!TextUtils.isEmpty(ext)) {
                    String category = "Pages";
                    String action = ext.toLowerCase();
                    // A single page gets its own label and returns early.
                    if (pages == 1) {
                        GoogleAnalyticsUtils.getInstance().sendEvent(GoogleAnalyticsUtils.TrackerName.FILE_OPEN_TRACKER, category, action, String.format("Pages: %s", "1"));
                        return;
                    }
                    if (isInRange(pages, 2, 5)) {
                        GoogleAnalyticsUtils.getInstance().sendEvent(GoogleAnalyticsUtils.TrackerName.FILE_OPEN_TRACKER, category, action, String.format("Pages: %s - %s", "2", "5"));
                    } else if (isInRange(pages, 6, 20)) {
                        GoogleAnalyticsUtils.getInstance().sendEvent(GoogleAnalyticsUtils.TrackerName.FILE_OPEN_TRACKER, category, action, String.format("Pages: %s - %s", "6", "20"));
                    } else if (isInRange(pages, 21, 50)) {
                        GoogleAnalyticsUtils.getInstance().sendEvent(GoogleAnalyticsUtils.TrackerName.FILE_OPEN_TRACKER, category, action, String.format("Pages: %s - %s", "21", "50"));
                    } else if (isInRange(pages, 51, 100)) {
                        GoogleAnalyticsUtils.getInstance().sendEvent(GoogleAnalyticsUtils.TrackerName.FILE_OPEN_TRACKER, category, action, String.format("Pages: %s - %s", "51", "100"));
                    } else if (isInRange(pages, 101, 500)) {
                        GoogleAnalyticsUtils.getInstance().sendEvent(GoogleAnalyticsUtils.TrackerName.FILE_OPEN_TRACKER, category, action, String.format("Pages: %s - %s", "101", "500"));
                    } else {
                        GoogleAnalyticsUtils.getInstance().sendEvent(GoogleAnalyticsUtils.TrackerName.FILE_OPEN_TRACKER, category, action, String.format("Pages: %s -", "501"));
                    }
                }
            }
        }
    }

    /**
     * Shows the chapters item only when the controller has outlines. Because it also runs on load
     * progress, the item can appear before loading finishes.
     */
    protected void updateToolbarMenu() {
        if (isAdded()) {
            ToolbarWithActionMode toolbar = getActionModeToolbar();
            if (toolbar != null) {
                ViewUtils.setMenuItemVisible(toolbar.getToolbar().getMenu(), R.id.menu_books_chapters, this.bookController.hasOutlines());
            }
        }
    }

    @Override
    public boolean isSearchBoxHidden() {
        RelativeLayout relativeLayout = this.searchBox;
        // Counts as hidden when there is no box, or when it is neither shown nor opened for typing.
        return relativeLayout == null || (!relativeLayout.isShown() && !this.searchBox.isSearchOpened());
    }

    @Override
    public void onResetView() {
        this.bookController.resetView();
    }

    @Subscribe
    public void onChaptersShown(ChaptersShownEvent event) {
        // Opens the chapter list for a result with request code 600, passing the current page and
        // the outline items.
        if (getActivity() != null && !getActivity().isFinishing()) {
            int flags = ChapterActivity_.DEFAULT_FLAGS;
            ChapterActivity_.IntentBuilder_ intentBuilder = new ChapterActivity_.IntentBuilder_(getActivity());
            intentBuilder.extra("currentPage", this.bookController.getCurrentPage());
            intentBuilder.extra("outlineItems", this.bookController.getOutlines());
            intentBuilder.startForResult(600);
        }
    }

    @Subscribe
    public void onItemsTrashed(ItemsSelectedEvent event) {
        refreshMenu();
    }

    @Subscribe
    public void onPageSelectedShown(PageSelectedEvent event) {
        this.bookController.setCurrentPage(event.getPage());
    }

    @Subscribe
    public void onSearchInBook(SearchInBookEvent event) {
        // Toggling is skipped when the opened book cannot be searched or no search box was found.
        if (this.bookController.isSearchAvailable()) {
            SearchBox box = this.searchBox;
            if (box != null) {
                box.toggleSearch();
            }
        }
    }

    @Override
    protected boolean updateMenuItems(Menu menu) {
        // The base class's update runs first and its result is returned unchanged; this method
        // only adjusts the chapters and upload items.
        boolean result = super.updateMenuItems(menu);
        ViewUtils.setMenuItemVisible(menu, R.id.menu_books_chapters, this.bookController.hasOutlines());
        updateUploadIcon(menu);
        return result;
    }

    /**
     * Returning true consumes the back press. Each press undoes one layer: first the open search field via
     * closeSearch(), then the visible search box and its highlights. Only then are brightness, volume keys
     * and the controller released, and false lets the activity go back.
     */
    @Override
    public boolean handleBackPressed() {
        // A refused tap still consumes the press, so it neither closes the search nor leaves the
        // book.
        if (!DoubleTapGuard.allowFragmentTap(this)) {
            return true;
        }
        BookPreviewFragment fragment = this;
        if (this.searchBox != null) {
            if (fragment.searchBox.isSearchOpened()) {
                this.searchBox.closeSearch();
                return true;
            } else if (fragment.searchBox.isShown()) {
                this.searchBox.hideCircularly(getActivity());
                this.bookController.stopSearch();
                return true;
            }
        }
        // -1 is the same value onResume passes for system brightness.
        BookDisplayUtils.setScreenBrightness(getActivity(), -1);
        applyVolumeKeysSetting(false);
        this.bookController.reset();
        return false;
    }

    @Override
    public void updateUI() {
        // Activity is checked again after refreshMenu(), which may run with the activity detached.
        if (getActivity() != null) {
            refreshMenu();
            if (getActivity() != null && isAdded()) {
                this.bookController.fullscreenModeChangeEvent(getActivity());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout supplies the container the controller draws the book into and the
        // progress bar that the load callbacks hide.
        View view = inflater.inflate(R.layout.fragment_pdf_preview, container, false);
        this.bookLayout = (ViewGroup) view.findViewById(R.id.book_layout);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progress);
        view.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.bg_main, null));
        return view;
    }

    @Override
    public void onDestroyView() {
        this.bookController.resetView();
        // Observers of the feed and library-name URIs are notified when the view goes away, just
        // as they are after a successful load.
        NotifyChangeController.getInstance().notifyChange(CloudContract.MyLibrary.getFeedViewUri());
        NotifyChangeController.getInstance().notifyChange(CloudContract.MyLibrary.getMyLibraryNameUri());
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Dropping the listeners keeps a late load result from reaching this fragment once it is gone.
        this.bookLoadListener = null;
        this.bookStateCallback = null;
        super.onDestroy();
    }

    /**
     * A tap on the page area (not on its turning edges) toggles the fullscreen mode while the
     * fragment is attached.
     */
    public static void onBookAreaTapped(BookPreviewFragment fragment) {
        if (fragment.getActivity() != null) {
            BusProvider.getInstance().post(new FullscreenModeChangeEvent(0));
        }
    }

    /**
     * Both bounds are inclusive, so isInRange(5, 2, 5) is true.
     */
    private static boolean isInRange(int value, int minValue, int maxValue) {
        return value >= minValue && value <= maxValue;
    }

    static {
        DEFAULT_FLAGS = 0;
        // The initial capacity of 64 matches the size at which addRecentSearch trims the list.
        recentSearches = new ArrayList<>(64);
    }

    public BookPreviewFragment() {
        // The controller is assigned before any lifecycle call, so the lifecycle methods and the
        // listeners below can use it.
        this.bookController = new OpenBookController();
        this.searchCallback = null;
        this.searchShown = false;
        this.searchQuery = "";
        this.bookStateCallback = new com.facebook.login.CallbackGroup(this);
        // Every final outcome hides the progress bar and runs updateUI to refresh the menu and
        // fullscreen state. Cancel also shows a cannot-read toast.
        this.bookLoadListener = new IBookController.OpenCallback() {
            @Override
            public void onError() {
                ViewUtils.setVisible(BookPreviewFragment.this.progressBar, false);
                BookPreviewFragment.this.updateUI();
            }

            @Override
            public void onCancel() {
                ViewUtils.setVisible(BookPreviewFragment.this.progressBar, false);
                Toast.makeText(BookPreviewFragment.this.getActivity(), R.string.placeholder_cannot_read_file, Toast.LENGTH_LONG).show();
                BookPreviewFragment.this.updateUI();
            }

            @Override
            public void onProgress() {
                // Progress only refreshes the toolbar menu; the progress bar stays until a final
                // outcome.
                BookPreviewFragment.this.updateToolbarMenu();
            }

            @Override
            public void onSuccess() {
                ViewUtils.setVisible(BookPreviewFragment.this.progressBar, false);
                BookPreviewFragment.this.updateUI();
                // Success records the source id as recently opened, notifies the library URIs and
                // then reports the page count.
                RecentFiles.add(BookPreviewFragment.this.getActivity(), BookPreviewFragment.this.getSourceId());
                NotifyChangeController.getInstance().notifyChange(CloudContract.MyLibrary.getFeedViewUri());
                NotifyChangeController.getInstance().notifyChange(CloudContract.MyLibrary.getMyLibraryNameUri());
                BookPreviewFragment.this.reportPageCount();
            }
        };
    }
}
