/*
 * Hosts one file preview inside a Previewable activity. It wraps the activity's contents cursor in
 * a filtering cursor built with sourceId, and picks a child page: a document view for document
 * types, file details otherwise. It also keeps the toolbar, action button and system bars in step
 * with fullscreen mode. The activity's cursor is pulled in through clearSelection, which
 * repositions on the current file, falls back to the old row or the last row, and closes the
 * preview when nothing fits. Fullscreen changes arrive from bus events, the static
 * onFullscreenChanged and isSearchable; UI refreshes are posted to the UI thread. onAttach
 * requires a Previewable activity, and bindActions dereferences toolbar, so toolbar must be set
 * first.
 */
package app.dispatch;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.notification.message.BooleanCallback;
import app.preview.BookPreviewFragment;
import app.preview.FileDetailsFragment;
import app.preview.ListActionHost;
import app.preview.PreviewFragmentWithViews;
import app.preview.ToolbarHost;
import events.BusProvider;
import events.FullscreenModeChangeEvent;
import com.lanvilor.CloudActivity;
import com.lanvilor.activities.Previewable;
import com.lanvilor.activities.PreviewableSplitActivity;
import com.lanvilor.app.R;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.core.FilteringContentsCursor;
import com.lanvilor.sdk.wrapper.utils.DoubleTapGuard;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.Log;
import com.lanvilor.utils.MimeUtils;
import com.lanvilor.utils.SandboxUtils;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.ProgressActionButton;
import com.lanvilor.views.ToolbarWithActionMode;
import com.lanvilor.views.items.IProgressItem;
import com.lanvilor.views.items.ProgressStates;
import com.squareup.otto.Subscribe;

import java.util.List;

public class PreviewSwipeFragment extends Fragment implements ToolbarHost {

    /**
     * The only mode that is not fullscreen; onFullscreenChanged treats every other mode value as
     * fullscreen.
     */
    public static final int DEFAULT_MODE = 0;

    /**
     * Id of the shown file. onCreate reads it from the arguments, and it changes when selectItem
     * or clearSelection moves to another row. Empty means no file is selected.
     */
    protected String sourceId;
    protected String mimeType;
    protected String fileExt;
    /**
     * Row of the shown file in the filtered cursor, or -1 when unknown. clearSelection falls back
     * to it when the file is no longer found.
     */
    protected int cursorPosition = -1;
    protected boolean soleFilePreview = false;

    /**
     * Null until clearSelection finds an open activity cursor, and null again after onDestroyView;
     * showPreview does nothing while it is null.
     */
    private FilteringContentsCursor cursor;

    /**
     * True while tools are hidden. onResume reapplies it to the system bars and the toolbar.
     */
    protected boolean fullscreen = false;
    private Previewable previewActivity;

    /**
     * Child page that takes menu items, selection and the source-id filter. showPreview creates
     * it, and onDestroyView drops it.
     */
    private ListActionHost previewPage = null;

    ProgressActionButton actionButton;
    ToolbarWithActionMode toolbar;

    /**
     * Kept as one field so that the action button gets a listener that always posts through
     * onProgressUpdate for this fragment.
     */
    private final IProgressItem.ProgressListener progressListener = (item, type, state, message, detail) ->
        onProgressUpdate(this, item, type, state, message, detail);

    /**
     * Only the action button changes directly here. The system bars are hidden or shown through
     * ViewUtils, with a SystemUiVisibilityListener that carries the animation flag. The fullscreen
     * field is not written here.
     */
    private void setFullscreenMode(boolean hideTools, boolean withAnimation) {
        ViewUtils.setVisible(actionButton, !hideTools);
        ViewUtils.setSystemUiHidden(getActivity(), hideTools, new SystemUiVisibilityListener(this, withAnimation));
    }

    void updateToolbarVisibility(boolean visible, boolean withAnimation) {
        // Does nothing when the toolbar already matches visible. Showing refreshes the toolbar
        // first; hiding is skipped while its overflow menu is open. Animated changes take 200 ms.
        boolean isDisplayingToolbar = toolbar != null && toolbar.getVisibility() == View.VISIBLE;
        if (isDisplayingToolbar != visible) {
            if (visible) {
                refreshToolbar();
                if (withAnimation) {
                    toolbar.showWithAnimation(200L);
                } else {
                    ViewUtils.setVisible(toolbar, true);
                }
            } else if (!toolbar.getToolbar().isOverflowMenuShowing()) {
                if (withAnimation) {
                    toolbar.hideWithAnimation(200L);
                } else {
                    ViewUtils.setVisible(toolbar, false);
                }
            }
        }
    }

    /**
     * Posts a BackPressTask for owner on the UI thread, which presses back on owner's activity.
     */
    public static void onBackClick(PreviewSwipeFragment owner, View eventTarget) {
        PackageUtils.runInUIThread(new BackPressTask(owner, owner));
    }

    /**
     * Acts only when the mode flips fullscreen or hideToolBar is true. For example, owner not
     * fullscreen, mode 2, hideToolBar false: fullscreen becomes true, the toolbar hides with
     * animation, then the toolbar and the activity UI refresh. With hideToolBar true, entering
     * fullscreen asks a large-screen previewable activity to go fullscreen, and leaving it calls
     * tryCloseFullscreen(true).
     */
    public static void onFullscreenChanged(PreviewSwipeFragment owner, boolean hideToolBar, int mode) {
        final boolean fullscreen = mode != DEFAULT_MODE;
        boolean needRefresh = owner.fullscreen != fullscreen;
        if (needRefresh || hideToolBar) {
            owner.fullscreen = fullscreen;
            owner.updateToolbarVisibility(!owner.fullscreen, true);
            if (hideToolBar) {
                if (owner.fullscreen) {
                    if (owner.previewActivity != null && ViewUtils.isLargeScreen() &&
                        owner.previewActivity.isPreviewable()) {

                        owner.previewActivity.setFullscreen(true);
                    }
                } else {
                    owner.tryCloseFullscreen(true);
                }
            }

            owner.refreshToolbar();
            if (owner.previewActivity != null) {
                owner.previewActivity.updateUI();
            }
        }
    }

    /**
     * Posts a ProgressEventTask carrying state, type, message and detail to the UI thread.
     */
    public static void onProgressUpdate(PreviewSwipeFragment owner, IProgressItem item, IProgressItem.ProgressType type, IProgressItem.ProgressState state, String message, String detail) {
        PackageUtils.runInUIThread(new ProgressEventTask(owner, owner, state, type, message, detail));
    }

    /**
     * Wraps the cursor with the sourceId held at call time; null clears the wrapper.
     */
    private void setCursor(ContentsCursor cursor) {
        if (cursor != null) {
            this.cursor = new FilteringContentsCursor(cursor, this.sourceId);
        } else {
            this.cursor = null;
        }
    }

    @Override
    public ToolbarWithActionMode getToolbar() {
        return this.toolbar;
    }

    @Override
    public void onPause() {
        // Pairs with register in onResume, so bus events arrive only between the two calls.
        BusProvider.getInstance().unregister(this);
        // Posts one more UI refresh before the fragment pauses.
        updateUI();
        // The host's app bar comes back when the preview leaves the screen.
        if (getActivity() instanceof BooleanCallback) {
            ((BooleanCallback) getActivity()).onResult(true);
        }
        super.onPause();
    }

    /**
     * On a large screen whose activity reports it is not previewable, sets the activity's loading
     * state and returns true. Otherwise returns false and changes nothing.
     */
    public boolean tryCloseFullscreen(boolean loading) {
        if (previewActivity != null && ViewUtils.isLargeScreen() &&
            !previewActivity.isPreviewable()) {

            previewActivity.setLoading(loading);
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
        // Reapplies the fullscreen flag to the system bars with no listener, and to the toolbar
        // without animation.
        ViewUtils.setSystemUiHidden(getActivity(), fullscreen, null);
        updateToolbarVisibility(!fullscreen, false);
        // The preview's own toolbar takes the place of the host's app bar, as the file details do.
        if (getActivity() instanceof BooleanCallback) {
            ((BooleanCallback) getActivity()).onResult(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Posts a UI refresh; no fields are written to outState here.
        updateUI();
    }

    @Override
    public ContentsCursor getCursor() {
        return this.cursor;
    }

    /**
     * Rebuilds the preview from the activity's current cursor: it rewraps the cursor, looks up
     * sourceId and moves to it. It returns early, keeping the old wrapper, when the activity
     * cursor is null or closed. It also returns after rewrapping, without closing, when sourceId
     * is empty.
     */
    @Override
    public void clearSelection() {
        if (previewActivity != null) {
            ContentsCursor _cursor = previewActivity.getCursor();
            if (_cursor == null || _cursor.isClosed()) return;

            int oldCursorPosition = cursorPosition;
            setCursor(_cursor);

            if (TextUtils.isEmpty(sourceId)) return;

            FilteringContentsCursor cursor = this.cursor;
            if (cursor == null || cursor.isClosed() || cursor.getCount() <= 0) {
                Log.warn("PreviewSwipeFragment", "Updated cursor is null or empty");

            } else {
                int newPosition = cursor.findPosition(sourceId);
                // If the file is gone, the old row is tried, then the last row. For example, old
                // row 5 in a cursor that now has 3 rows lands on row 2. With cursorPosition at -1
                // there is no fallback, and the preview closes.
                if (newPosition == -1 && oldCursorPosition >= 0) {
                    if (cursor.moveToPosition(oldCursorPosition)) {
                        newPosition = oldCursorPosition;
                    } else if (cursor.moveToLast()) {
                        newPosition = cursor.getPosition();
                    }
                }

                if (newPosition >= 0) {
                    // The id, MIME type and extension are reloaded from the row, because a
                    // fallback row can hold a different file.
                    if (this.cursor != null && this.cursor.moveToPosition(newPosition)) {
                        this.cursorPosition = newPosition;
                        this.sourceId = this.cursor.getSourceId();
                        this.mimeType = this.cursor.getMimeType();
                        this.fileExt = LocalFileUtils.getExtension(this.cursor.getName());
                        Log.debug("PreviewSwipeFragment", String.format("Change preview: pos: %d; sourceId: %s", this.cursorPosition, this.sourceId));
                    }

                    showPreview();
                    updateUI();
                    return;
                }

                Log.warn("PreviewSwipeFragment", "Cannot find new position in cursor for sourceId=" + sourceId);
            }

            // An empty cursor or an unmatched id closes the preview, unless the package check
            // returns true.
            if (!PackageUtils.is4sharedReader()) {
                Log.info("PreviewSwipeFragment", "Closing preview");
                PackageUtils.runInUIThread(new ClosePreviewTask(this, this));
            }
        }
    }

    @Override
    public boolean hasSelection() {
        return previewPage != null && previewPage.hasSelection();
    }

    /**
     * Modes 1 and 4 hide the tools. They apply only when the activity's createFragment(false)
     * result is a ToolbarHost with a selection; other modes always apply. Mode 0 toggles, 2 and 3
     * show. Modes 0 to 2 animate only on large screens, 3 and 4 never animate, and other values do
     * nothing.
     */
    @Subscribe
    public void onFullscreenModeChangeEvent(FullscreenModeChangeEvent event) {
        int mode = event.mode;
        boolean allowed = mode != 1 && mode != 4 ? true : false;

        if (!allowed) {
            FragmentActivity activity = getActivity();
            if (activity instanceof Previewable) {
                Fragment fragment = ((Previewable)activity).createFragment(false);
                if (fragment instanceof ToolbarHost && ((ToolbarHost)fragment).hasSelection()) {
                    allowed = true;
                } else {
                    allowed = false;
                }
            } else {
                allowed = false;
            }
        }

        if (allowed) {
            switch(mode) {
                case 0:
                    this.setFullscreenMode(!this.fullscreen, ViewUtils.isLargeScreen());
                    return;
                case 1:
                    this.setFullscreenMode(true, ViewUtils.isLargeScreen());
                    return;
                case 2:
                    this.setFullscreenMode(false, ViewUtils.isLargeScreen());
                    return;
                case 3:
                    this.setFullscreenMode(false, false);
                    return;
                case 4:
                    this.setFullscreenMode(true, false);
                default:
                    return;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return previewPage != null && previewPage.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (previewPage != null) {
            previewPage.selectAll();
        }
        updateUI();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that is not Previewable fails the attach with a ClassCastException naming it.
        // showPreview acts only if a cursor wrapper is already held.
        try {
            previewActivity = (Previewable) activity;
            showPreview();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IPreviewableActivity");
        }
    }

    /**
     * Returns the wrapper positioned on sourceId, or null when there is no wrapper, no sourceId, a
     * closed cursor or an id not found. The cursor itself is moved, so callers read the current
     * row right away.
     */
    protected ContentsCursor getFilteredCursor() {
        FilteringContentsCursor _cursor = this.cursor;
        if (_cursor != null) {
            if (TextUtils.isEmpty(sourceId) || _cursor.isClosed() || !_cursor.moveToSourceId(sourceId)) {
                _cursor = null;
            }
        }
        return _cursor;
    }

    /**
     * Returns true at once for the id already shown. An empty id clears the selection fields but
     * returns false. A found id moves the cursor and updates the fields, but returns true only
     * when a page exists to refilter. An id that is not found changes nothing.
     */
    @Override
    public boolean selectItem(String sourceId) {
        if (this.cursor == null) return false;
        if (TextUtils.equals(this.sourceId, sourceId)) return true;

        boolean changed = false;
        if (this.cursor != null) {
            if (TextUtils.isEmpty(sourceId)) {
                this.cursorPosition = -1;
                this.sourceId = sourceId;
                this.mimeType = null;
                this.fileExt = null;
            } else {
                int newPosition = this.cursor.findPosition(sourceId);
                if (newPosition >= 0 &&
                    this.cursor.moveToPosition(newPosition)) {

                    this.cursorPosition = newPosition;
                    this.sourceId = sourceId;
                    this.mimeType = this.cursor.getMimeType();
                    this.fileExt = LocalFileUtils.getExtension(this.cursor.getName());
                    changed = true;
                }
            }
        }

        if (changed && previewPage != null) {
            previewPage.setFilter(sourceId);
            updateUI();
            return true;
        }

        return false;
    }

    private void showPreview() {
        if (this.cursor != null) {
            // The page type is fixed when the page is created: a document mimeType and fileExt
            // give PreviewFragmentWithViews, anything else gives FileDetailsFragment. Later calls
            // only refilter the existing page, even if the file type changed.
            if (previewPage == null) {
                if (MimeUtils.isDocumentFile(this.mimeType, this.fileExt)) {
                    this.previewPage = new PreviewFragmentWithViews();

                } else {
                    this.previewPage = new FileDetailsFragment();
                }
                previewPage.setFilter(this.sourceId);

                Fragment previewFragment = (Fragment)this.previewPage;
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                // Replaces whatever fills the previewFragment container. commit is asynchronous,
                // so setFilter above runs before the page is attached.
                fragmentTransaction.replace(R.id.previewFragment, previewFragment, null);
                fragmentTransaction.commit();
            } else {
                this.previewPage.setFilter(this.sourceId);
                this.updateUI();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Arguments fill only fields that are still null, so values already set on this instance
        // are kept. soleFilePreview is read only together with sourceId, and getArguments must not
        // be null.
        if (this.sourceId == null) {
            this.sourceId = args.getString("file_source_id");
            this.soleFilePreview = args.getBoolean("sole_file_preview", false);
        }
        if ((this.mimeType == null)) {
            this.mimeType = args.getString("file_mime_type");
        }
        if ((this.fileExt == null)) {
            this.fileExt = args.getString("file_ext");
        }
    }

    public ListActionHost getPreviewPage() {
        return this.previewPage;
    }

    /**
     * Returns true when the request is handled here. A tap refused by DoubleTapGuard is consumed
     * with no action. For non-cache ids on large screens in fullscreen, a single visible
     * BookPreviewFragment child gets kind 0 in the background; otherwise the tools are shown with
     * animation. Outside fullscreen, tryCloseFullscreen(false) may consume the request.
     */
    @Override
    public boolean isSearchable() {
        if (!DoubleTapGuard.allowFragmentTap(this)) {
            return true;
        }
        if (!SandboxUtils.isCacheKey(this.sourceId)) {
            FragmentActivity fragmentActivity = getActivity();
            if (ViewUtils.isLargeScreen()) {
                if (this.fullscreen) {
                    if (PackageUtils.is4sharedReader() && fragmentActivity instanceof CloudActivity) {
                        PreviewableSplitActivity splitActivity = (CloudActivity) fragmentActivity;
                        if (splitActivity.createFragment(false) != null) {
                            List<Fragment> children = splitActivity.createFragment(false).getChildFragmentManager().getFragments();
                            // Only a single child that is a BookPreviewFragment that is visible
                            // gets the kind 0 task, run in the background.
                            if (children != null && children.size() == 1) {
                                Fragment child = children.get(0);
                                if (child instanceof BookPreviewFragment && child.isVisible()) {
                                    PackageUtils.runInBackground(new IntentDispatchTask(child, 0));
                                    return true;
                                }
                            }
                        }
                    }

                    this.setFullscreenMode(false, true);
                    return true;
                }

                if (this.tryCloseFullscreen(false)) {
                    return true;
                }
            }
        }

        // Fullscreen is left without animation, then each ListActionHost child gets a chance to
        // consume the request.
        if (this.fullscreen) {
            this.setFullscreenMode(false, false);
        }

        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fr : fragments) {
                if (fr instanceof ListActionHost) {
                    ListActionHost actionHost = (ListActionHost) fr;
                    if (actionHost.isSearchable()) {
                        return true;
                    }
                    // A child that does not consume the request is deselected before the next
                    // child is tried.
                    actionHost.deselectAll();
                }
            }
        }

        return false;
    }

    public String getSourceId() {
        return sourceId;
    }

    /**
     * Posted to the UI thread as a FragmentRunnable for this fragment. The page updates first,
     * then the toolbar and title, then toolbar visibility outside fullscreen, then the action
     * button bound to the current row.
     */
    @Override
    public void updateUI() {
        PackageUtils.runInUIThread(new PackageUtils.FragmentRunnable(this) {
            @Override
            public void onFragmentReady(Fragment target) {
                ListActionHost page = getPreviewPage();
                if (page != null) {
                    page.updateUI();
                }

                refreshToolbar();

                // Moves the shared cursor to sourceId, so the title and button read that file's
                // row; the title is blank without one.
                ContentsCursor cursor = getFilteredCursor();
                toolbar.setTitle(cursor != null ? cursor.getName() : "");

                if (!fullscreen) {
                    updateToolbarVisibility(true, false);
                }

                if (actionButton != null && cursor != null) {
                    ProgressStates.bindActionButton(actionButton, cursor);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater
            .inflate(R.layout.activity_preview, container, false);
    }

    /**
     * Menu clicks go through ActionDispatchTask kind 0 back to onOptionsItemSelected, and the
     * button's progress goes to this fragment. clearSelection then pulls in the activity's current
     * cursor. toolbar must already be set.
     */
    public void bindActions() {
        this.toolbar.getToolbar().setNavigationOnClickListener(new com.artifex.mupdfdemo.i_2(this, 3));
        this.toolbar.getToolbar().setOnMenuItemClickListener(new ActionDispatchTask(this, 0));
        this.toolbar.updateNavigationIcon(false);

        if (actionButton != null) {
            ViewUtils.setVisible(actionButton, true);
            actionButton.setProgressListener(this.progressListener);
        }

        this.clearSelection();
    }

    public void refreshToolbar() {
        if (this.previewPage != null) {
            this.previewPage.isEmpty();
        }

        if (previewActivity != null) {
            // The navigation flag is true except on a large screen with a previewable activity.
            // The menu refreshes only while an activity is attached.
            this.toolbar.updateNavigationIcon(!ViewUtils.isLargeScreen() || !previewActivity.isPreviewable());
            if (this.previewPage != null) {
                this.previewPage.refreshMenu();
            }
        }
    }

    public boolean isSolePreview() {
        return this.soleFilePreview;
    }

    @Override
    public void onDestroyView() {
        // Removes the window's system UI listener along with the view. The page and wrapper are
        // released too, so the next view starts with no page.
        if (getActivity() != null) {
            View decorView = getActivity().getWindow().getDecorView();
            if (decorView != null) {
                decorView.setOnSystemUiVisibilityChangeListener(null);
            }
        }

        this.previewPage = null;

        setCursor(null);

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Cleared on detach, so tryCloseFullscreen, refreshToolbar and the static helpers skip the
        // activity afterwards.
        this.previewActivity = null;
        super.onDetach();
    }

    public void setPreviewPage(ListActionHost previewPage) {
        this.previewPage = previewPage;
    }

}
