/*
 * A FrameLayout that hosts a swappable item presenter chosen by view mode, plus swipe-to-refresh
 * wrappers around the content and around an empty placeholder, and a progress layout. Changing the
 * view mode releases the old presenter, asks AppPropsController for a new one, relinks the shared
 * adapter, interaction listener and menu callback, and mounts the presenter's view in
 * itemsContainer. Selection, choice mode, view mode and current source ID live here and are saved
 * through a nested State inside a Bundle. The inner interaction listener answers presenter queries
 * from these fields and forwards events to the items and choice-mode listeners.
 */
package com.lanvilor.views.items;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.widget.PopupMenu;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.items.CursorListAdapter;

import com.lanvilor.EmptyViewSwipeRefreshLayout;
import com.lanvilor.SelectedItems;
import com.lanvilor.app.R;
import com.lanvilor.controllers.AppPropsController;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.fragments.SearchFragment;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.items.list.ListItemMenuView;
import com.lanvilor.views.placeholders.PlaceholderActionView;
import com.lanvilor.views.placeholders.PlaceholdersController;

public class ItemsView extends FrameLayout {

    /**
     * Created lazily by ensurePresenter, and only once viewMode is not UNDEFINED; cleared by
     * releasePresenter.
     */
    private IItemsPresenter presenter = null;
    private SelectedItems selectedItems;
    private ChoiceMode choiceMode = ChoiceMode.NONE;
    private ViewMode viewMode = ViewMode.UNDEFINED;
    private String currentSourceId;
    private CursorListAdapter adapter = null;

    /**
     * Package-private so ItemViewBinder can read it through the interaction listener when it binds
     * a row; setting it does not redraw anything.
     */
    IItemsPresenter.LoadingProgress loadingProgress = IItemsPresenter.LoadingProgress.HIDE;

    private boolean showEmptyView = true;
    private boolean interactive = true;
    private boolean contextMenuEnabled = true;
    private boolean choiceAllowed;
    private boolean highlightCurrentSource;
    private boolean expandSingleItem;
    private boolean showSourceIcons;

    /**
     * Package-private so ItemMenuClickListener can route a chosen popup entry here; it is also
     * handed to each new presenter.
     */
    ListItemMenuView.MenuActionListener menuCallback;
    private ItemsListener itemsListener;
    private ItemsHost fragmentHost;
    private ChoiceModeListener choiceModeListener;

    private EmptyViewSwipeRefreshLayout contentRefresh;
    private FrameLayout itemsContainer;
    private SwipeRefreshLayout emptyRefresh;
    private PlaceholderActionView placeholderView;
    private LinearLayout progressLayout;

    public ItemsView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public ItemsView(Context context, AttributeSet attr, int themeId) {
        super(context, attr, themeId);

        // The layout must be inflated before the lookups below, which cast each found view to its
        // expected type.
        inflate(context, R.layout.view_items, this);

        contentRefresh = (EmptyViewSwipeRefreshLayout) ViewUtils.findView(this, R.id.content_refresh);
        itemsContainer = (FrameLayout) ViewUtils.findView(contentRefresh, R.id.items_container);
        emptyRefresh = (SwipeRefreshLayout) ViewUtils.findView(this, R.id.empty_refresh);
        placeholderView = (PlaceholderActionView) ViewUtils.findView(emptyRefresh, R.id.placeholderLayout);
        progressLayout = (LinearLayout) ViewUtils.findView(this, R.id.progress_layout);

        // Both refresh layouts start disabled; setRefreshEnabled turns them on, and setRefreshing
        // shows no spinner while a layout is disabled.
        contentRefresh.setEnabled(false);
        final int swipeRefreshColor1 = R.color.swipe_refresh_color1;
        final int swipeRefreshColor2 = R.color.swipe_refresh_color2;
        final int swipeRefreshColor3 = R.color.swipe_refresh_color3;
        final int swipeRefreshColor4 = R.color.swipe_refresh_color4;
        contentRefresh.setColorSchemeResources(
                swipeRefreshColor1,
                swipeRefreshColor2,
                swipeRefreshColor3,
                swipeRefreshColor4);
        emptyRefresh.setEnabled(false);
        emptyRefresh.setColorSchemeResources(
                swipeRefreshColor1,
                swipeRefreshColor2,
                swipeRefreshColor3,
                swipeRefreshColor4);

        // This instance is replaced by the restored one in State.restoreState.
        selectedItems = new SelectedItems();
        choiceAllowed = true;
        highlightCurrentSource = false;
        expandSingleItem = false;
        showSourceIcons = false;

        // viewMode is still UNDEFINED here, so no presenter exists and this only empties
        // itemsContainer.
        rebuildPresenterView();
    }

    /**
     * Does nothing if a presenter already exists or the mode is UNDEFINED. A new presenter gets
     * the inner interaction listener and the current menu callback, so later mode changes need no
     * extra wiring.
     */
    private void ensurePresenter() {
        if (presenter == null && viewMode != ViewMode.UNDEFINED) {
            presenter = AppPropsController.getInstance().getItemsPresenter(this, viewMode);
            presenter.setOnItemInteractionListener(itemsInteractionListener);
            presenter.setMenuCallback(menuCallback);
        }
    }

    /**
     * Static so the inner listener can pass the outer view. The listener hears only real
     * transitions, so setting MULTIPLE_CHOICE twice fires one callback.
     */
    static void setChoiceMode(ItemsView v, ChoiceMode mode) {
        ChoiceMode prevMode = v.choiceMode;
        v.choiceMode = mode;

        if (prevMode != mode && v.choiceModeListener != null) {
            v.choiceModeListener.onChoiceModeChanged(mode);
        }
    }

    /**
     * Clearing first keeps at most one presenter view in the container; onItemsViewParentSet runs
     * only after the view is added.
     */
    private void rebuildPresenterView() {
        itemsContainer.removeAllViews();
        if (presenter != null) {
            itemsContainer.addView(presenter.getItemsView());
            presenter.onItemsViewParentSet(itemsContainer);
        }
    }

    private void updateProgressVisibility() {
        // Progress shows while there are no rows (no adapter or a count of zero) and empty views
        // are allowed. Example: an adapter with 0 rows and showEmptyView true gives visible,
        // unless the empty refresh layout is already showing.
        boolean isProgressVisible = (adapter == null || adapter.getCount() == 0) && showEmptyView;
        if (placeholderView != null && emptyRefresh.getVisibility() == View.VISIBLE) {
            isProgressVisible = false;
        }
        ViewUtils.setVisible(progressLayout, isProgressVisible);
    }

    /**
     * Called from state restore: builds a presenter for the restored viewMode, links it and the
     * adapter both ways when an adapter is set, and remounts the presenter view.
     */
    static void attachAdapter(ItemsView v) {
        v.ensurePresenter();
        if (v.adapter != null) {
            v.adapter = v.adapter;
            v.adapter.setItemsPresenter(v.presenter);
            if (v.presenter != null) {
                v.presenter.setItemsAdapter(v.adapter);
            }
        }
        v.rebuildPresenterView();
    }

    /**
     * Unhooks the presenter from adapter, listener and menu callback before dropping it, so it
     * keeps no references into this view. Resetting viewMode to UNDEFINED lets the next
     * ensurePresenter build afresh; callers set the new mode afterwards.
     */
    private void releasePresenter() {
        if (presenter != null) {
            presenter.clearAdapter();
            presenter.setOnItemInteractionListener(null);
            presenter.setMenuCallback(null);
            presenter = null;
        }
        if (adapter != null) {
            adapter.setItemsPresenter(null);
        }

        viewMode = ViewMode.UNDEFINED;
    }

    /**
     * One listener shared by every presenter this view creates; ItemViewBinder casts it back to
     * ItemsViewInteractionListener to reach itemsView.
     */
    private final IItemsPresenter.OnItemInteractionListener itemsInteractionListener = new ItemsViewInteractionListener();

    final class ItemsViewInteractionListener implements IItemsPresenter.OnItemInteractionListener {

        /**
         * Exposes the outer view inside the package; ItemMenuClickListener reads menuCallback and
         * ItemViewBinder reads loadingProgress through it.
         */
        final ItemsView itemsView = ItemsView.this;

        @Override
        public void onItemOpened(String sourceId) {
            // Stores the ID first, repainting only if it changed, then tells the items listener.
            setCurrentSourceId(sourceId);
            if (itemsListener != null) {
                itemsListener.onSourceChanged(sourceId);
            }
        }

        @Override
        public boolean isSelectionMode() {
            return choiceMode == ChoiceMode.MULTIPLE_CHOICE;
        }

        @Override
        public boolean canSelectItems() {
            return interactive;
        }

        @Override
        public boolean canDownload() {
            // False without a host; otherwise the host must be a SearchFragment for the casts to
            // succeed, and the answer is whether it refreshed or is loading more data.
            return fragmentHost != null
                    && (((SearchFragment) fragmentHost).refreshIfChanged()
                        || ((SearchFragment) fragmentHost).isLoadingNextData());
        }

        @Override
        public boolean canShare() {
            return contextMenuEnabled;
        }

        @Override
        public boolean onItemSelected(String sourceId, boolean select) {
            // True only when highlighting is on, select is true and sourceId equals the current
            // source; sourceId must be non-null because equals is called on it.
            return highlightCurrentSource && select && sourceId.equals(currentSourceId);
        }

        @Override
        public boolean onItemLongClicked(String sourceId, boolean select) {
            return getSelectedItems().contains(sourceId, select);
        }

        @Override
        public boolean onItemChecked(String sourceId, boolean checked) {
            return expandSingleItem && checked;
        }

        @Override
        public boolean hasMenu() {
            return choiceModeListener != null;
        }

        @Override
        public boolean onItemExpanded(String sourceId, boolean checked) {
            // The items listener decides whether the toggle is accepted; with no listener nothing
            // changes and false is returned.
            boolean selectionChanged = (itemsListener != null && itemsListener.onItemSelectionToggled(sourceId, checked));
            if (selectionChanged) {
                getSelectedItems().toggle(sourceId, checked);
                // Choice mode follows the selection: an empty set goes back to NONE, anything else
                // is MULTIPLE_CHOICE. onMultipleChoiceStarted fires on every accepted toggle that
                // leaves rows selected, not only the first.
                if (getSelectedItems().isEmpty()) {
                    setChoiceMode(ItemsView.this, ChoiceMode.NONE);
                } else {
                    setChoiceMode(ItemsView.this, ChoiceMode.MULTIPLE_CHOICE);
                    if (choiceModeListener != null) {
                        choiceModeListener.onMultipleChoiceStarted();
                    }
                }
                // The adapter is used without a null check here, so one must be set before a
                // toggle is accepted.
                adapter.notifyDataSetChanged();
            }
            return selectionChanged;
        }

        @Override
        public boolean isLoading() {
            // True only while choice is allowed and no multiple selection is active.
            return choiceAllowed && choiceMode == ChoiceMode.NONE;
        }

        @Override
        public void onItemMenuClicked(String sourceId, int position, View anchor) {
            // The popup needs an anchor to position itself against, so null is rejected before any
            // menu is built.
            if (anchor == null) {
                throw new IllegalArgumentException("Anchor view cannot be null!");
            }

            if (menuCallback != null) {
                // Without a menu callback no popup appears, since the callback both fills the menu
                // and handles the chosen entry.
                PopupMenu popupMenu = new PopupMenu(getContext(), anchor, Gravity.NO_GRAVITY);
                menuCallback.onCreateItemMenu(position, popupMenu.getMenu());
                // The listener captures sourceId and position so the later click reports which row
                // the menu belonged to.
                popupMenu.setOnMenuItemClickListener(new ItemMenuClickListener(this, sourceId, position));
                popupMenu.show();
            }
        }
    }

    public int getFirstVisiblePosition() {
        return presenter != null ? presenter.getFirstVisiblePosition() : 0;
    }

    public String getCurrentSourceId() {
        return currentSourceId;
    }

    public SelectedItems getSelectedItems() {
        return selectedItems;
    }

    public ViewMode getViewMode() {
        return viewMode;
    }

    public void scrollToTop() {
        if (presenter != null) {
            if (presenter.getItemsView() != null && presenter.getItemsView() instanceof AbsListView) {
                int visibleItemsCount = ((AbsListView) presenter.getItemsView()).getFirstVisiblePosition();
                // Past row 2 it jumps to row 2 before smooth-scrolling, so the animation covers
                // only a few rows. Example: first visible 40 jumps to 2, then animates to 0 over
                // 100 ms.
                if (visibleItemsCount > 2)
                    ((AbsListView) presenter.getItemsView()).setSelection(2);
                ((AbsListView) presenter.getItemsView()).smoothScrollToPositionFromTop(0, 0, 100);
            }
        }
    }

    public boolean hasItems(final AbsListView view) {
        if (view.getAdapter() != null) {
            int count = 0;
            // A HeaderViewListAdapter counts headers and footers in getCount, so they are
            // subtracted. Example: 1 header, 1 footer and a count of 2 means no items; a count of
            // 3 means one.
            if (view.getAdapter() instanceof HeaderViewListAdapter) {
                count += ((HeaderViewListAdapter) view.getAdapter()).getHeadersCount();
                count += ((HeaderViewListAdapter) view.getAdapter()).getFootersCount();
            }
            return view.getAdapter().getCount() > count;
        }
        return false;
    }

    public void closeMenu() {
        if (presenter != null) {
            presenter.hideMenu();
        }
    }

    public void showContent() {
        // Hides the placeholder and its refresh layout, shows the content layout, and gives the
        // presenter whatever view has android.R.id.empty.
        placeholderView.setVisibility(AbsListView.GONE);
        ViewUtils.setVisible(emptyRefresh, false);
        ViewUtils.setVisible(contentRefresh, true);
        if (presenter != null) {
            presenter.setPlaceHolder(findViewById(android.R.id.empty));
            presenter.onHidePlaceHolder();
        }
    }

    public boolean isShowSourceIcons() {
        return showSourceIcons;
    }

    public void scrollToPosition(int position) {
        // Skips navigation when the first visible position already equals the target.
        if (presenter != null && getFirstVisiblePosition() != position) {
            presenter.navigateToPosition(position);
        }
    }

    public void notifyDataChanged() {
        if (presenter != null) {
            presenter.notifyDataSetChanged();
        }
    }

    public void setChoiceModeListener(ChoiceModeListener listener) {
        choiceModeListener = listener;
    }

    public void setExpandSingleItem(boolean singleSelectionExpands) {
        expandSingleItem = singleSelectionExpands;
    }

    /**
     * Gives the cursor to both presenter and adapter. A non-empty cursor switches to content; a
     * null or empty one only scrolls to the top and leaves the placeholder state as it is.
     * Progress visibility is recomputed last, once the adapter sees the new count.
     */
    public void setCursor(Cursor cursor) {
        if (presenter != null) {
            presenter.setCursor(cursor);
        }

        if (adapter != null) {
            adapter.setCursor(cursor);
        }

        if (cursor != null && cursor.getCount() > 0) {
            showContent();
        } else {
            scrollToPosition(0);
        }
        notifyDataChanged();
        updateProgressVisibility();
    }

    public void setFragmentHost(ItemsHost fragmentHost) {
        this.fragmentHost = fragmentHost;
    }

    public void setHighlightCurrentSource(boolean highlightCurrentSource) {
        this.highlightCurrentSource = highlightCurrentSource;
    }

    public void setShowSourceIcons(boolean showSourceIcons) {
        this.showSourceIcons = showSourceIcons;
    }

    public void setAdapter(CursorListAdapter adapter) {
        // adapter must be non-null. The link runs both ways: the adapter learns the presenter,
        // which may be null, and an existing presenter gets the adapter through setItemsAdapter.
        this.adapter = adapter;
        this.adapter.setItemsPresenter(presenter);
        if (presenter != null) {
            presenter.setItemsAdapter(adapter);
        }
    }

    public void detach() {
        // The presenter is unhooked before the adapter's cursor is cleared, and every listener and
        // callback is dropped so the view holds no references to its host. itemsContainer becomes
        // null, so the view should not change mode or restore state after this.
        releasePresenter();
        if (adapter != null) {
            adapter.setCursor(null);
            adapter.notifyDataSetChanged();
        }

        itemsContainer = null;
        itemsListener = null;
        menuCallback = null;

        if (contentRefresh != null) {
            contentRefresh.setOnRefreshListener(null);
        }

        if (emptyRefresh != null) {
            emptyRefresh.setOnRefreshListener(null);
        }

        choiceModeListener = null;
    }

    public void setItemsListener(ItemsListener itemsListener) {
        this.itemsListener = itemsListener;
    }

    public void setContextMenuEnabled(boolean enabled) {
        contextMenuEnabled = enabled;
    }

    public void setMenuCallback(ListItemMenuView.MenuActionListener actionListener) {
        // Stored so that presenters built later by ensurePresenter get it as well.
        menuCallback = actionListener;
        if (presenter != null) {
            presenter.setMenuCallback(actionListener);
        }
    }

    public void setChoiceAllowed(boolean isAllowed) {
        choiceAllowed = isAllowed;
    }

    /**
     * It uses setNewItemsAdapter
     * rather than setItemsAdapter.
     */
    public void setNewAdapter(CursorListAdapter adapter) {
        // adapter must be non-null; apart from the presenter call, this matches setAdapter.
        this.adapter = adapter;
        adapter.setItemsPresenter(presenter);
        if (presenter != null) {
            presenter.setNewItemsAdapter(adapter);
        }
    }

    /**
     * Changes the view mode and configures a new presenter
     */
    public void changeViewModeWithMenu(ViewMode viewType) {
        // The current mode again does nothing. Otherwise the old presenter is released, a new one
        // is built and linked through setNewItemsAdapter, and its view is mounted. The adapter is
        // refreshed and reset last, so it redraws for the new presenter.
        if (viewType != viewMode) {
            releasePresenter();

            viewMode = viewType;
            ensurePresenter();

            if (adapter != null) {
                adapter = adapter;
                adapter.setItemsPresenter(presenter);
                if (presenter != null) {
                    presenter.setNewItemsAdapter(adapter);
                }
            }
            rebuildPresenterView();
            // Goes through the public setter, so the new presenter receives the callback a second
            // time after ensurePresenter.
            setMenuCallback(menuCallback);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                adapter.reset();
            }
        }
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        contentRefresh.setOnRefreshListener(listener);
        emptyRefresh.setOnRefreshListener(listener);
    }

    public void setRefreshing(boolean refreshing) {
        // A spinner shows only on an enabled layout; on a disabled one, even a true request leaves
        // it off.
        contentRefresh.setRefreshing(refreshing && contentRefresh.isEnabled());
        emptyRefresh.setRefreshing(refreshing && emptyRefresh.isEnabled());
    }

    public void setCurrentSourceId(String sourceId) {
        // TextUtils.equals treats two nulls as equal, so only a real change triggers a repaint.
        if (!TextUtils.equals(currentSourceId, sourceId)) {
            currentSourceId = sourceId;
            notifyDataChanged();
        }
    }

    public void setInteractive(boolean active) {
        interactive = active;
    }

    public void setLoadingProgress(IItemsPresenter.LoadingProgress loadingProgress) {
        this.loadingProgress = loadingProgress;
    }

    public void setShowEmptyView(boolean showEmptyView) {
        this.showEmptyView = showEmptyView;
        // Recomputed at once, since the flag feeds the progress visibility test.
        updateProgressVisibility();
    }

    public void setRefreshEnabled(boolean enabled) {
        contentRefresh.setEnabled(enabled);
        emptyRefresh.setEnabled(enabled);
    }

    public void changeViewMode(ViewMode viewType) {
        // Same sequence as changeViewModeWithMenu, but it links through setItemsAdapter and does
        // not call setMenuCallback again; the new presenter still gets menuCallback from
        // ensurePresenter.
        if (viewType != viewMode) {
            releasePresenter();

            viewMode = viewType;
            ensurePresenter();

            if (adapter != null) {
                adapter = adapter;
                adapter.setItemsPresenter(presenter);
                if (presenter != null) {
                    presenter.setItemsAdapter(adapter);
                }
            }
            rebuildPresenterView();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                adapter.reset();
            }
        }
    }

    public void showPlaceholder(PlaceholdersController.Flow flow) {
        // The mirror of showContent: the flow fills the placeholder, then only the empty refresh
        // layout is visible.
        PlaceholdersController.applyFlow(placeholderView, flow);
        placeholderView.setVisibility(AbsListView.VISIBLE);
        ViewUtils.setVisible(emptyRefresh, true);
        ViewUtils.setVisible(contentRefresh, false);
        presenter.setPlaceHolder(findViewById(android.R.id.empty));
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle holding a State under "ItemsView.STATE" is restored. Anything else falls
        // back to EMPTY_STATE, so the superclass still gets a valid state. The view's own fields
        // are restored before the superclass's.
        boolean restored = false;
        View.BaseSavedState stateBase = null;
        if (state instanceof Bundle) {
            Bundle appState = (Bundle) state;
            stateBase = appState.getParcelable("ItemsView.STATE");
            if (stateBase != null && stateBase instanceof State) {
                State s = (State) stateBase;
                s.restoreState(this);
                restored = true;
                super.onRestoreInstanceState(s.getSuperState());
            }
        }
        if (!restored) {
            super.onRestoreInstanceState(BaseSavedState.EMPTY_STATE);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle appState = new Bundle();
        // Wraps the superclass state in State and State in a Bundle; the key must match the one
        // read in onRestoreInstanceState.
        appState.putParcelable("ItemsView.STATE", new State(super.onSaveInstanceState(), this));
        return appState;
    }

    /**
     * Custom saved state
     */
    @SuppressLint("ParcelCreator")
    protected static class State extends View.BaseSavedState {

        /**
         * Snapshot of the fields needed to rebuild selection and presenter after the view is
         * recreated.
         */
        private final SelectedItems selectedItems;
        private final ChoiceMode choiceMode;
        private final ViewMode viewMode;
        private final String currentSourceId;

        public State(Parcelable superState, ItemsView v) {
            super(superState);
            // Plain assignment, so this is the view's SelectedItems object itself until the state
            // is written to a parcel.
            this.selectedItems = v.selectedItems;
            this.choiceMode = v.choiceMode;
            this.viewMode = v.viewMode;
            this.currentSourceId = v.currentSourceId;
        }

        State(Parcel source) {
            // Reads must follow the order of writeToParcel: super state, selection, choice mode
            // name, view mode name, then source ID.
            super(source);
            selectedItems = source.readParcelable(SelectedItems.class.getClassLoader());
            // Enums are stored by name, so valueOf throws if a stored name matches no constant.
            choiceMode = ChoiceMode.valueOf(source.readString());
            viewMode = ViewMode.valueOf(source.readString());
            currentSourceId = source.readString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeParcelable(selectedItems, flags);
            out.writeString(choiceMode.name());
            out.writeString(viewMode.name());
            out.writeString(currentSourceId);
        }

        public static final Creator<State> CREATOR = new Creator<State>() {
            @Override
            public State createFromParcel(Parcel source) {
                return new State(source);
            }

            @Override
            public State[] newArray(int size) {
                return new State[size];
            }
        };

        public void restoreState(ItemsView v) {
            // Writes the fields directly, bypassing setChoiceMode, so no choice-mode callback
            // fires. attachAdapter then builds the presenter for the restored mode.
            v.selectedItems = selectedItems;
            v.choiceMode = choiceMode;
            v.viewMode = viewMode;
            v.currentSourceId = currentSourceId;
            ItemsView.attachAdapter(v);
        }
    }

    public void clearSelection() {
        // Unlike the toggle path, choiceMode is written directly, so choiceModeListener is not
        // told; the adapter must be non-null here.
        selectedItems.clear();
        choiceMode = ChoiceMode.NONE;
        adapter.notifyDataSetChanged();
    }

    public ChoiceMode getChoiceMode() {
        return choiceMode;
    }

    public ContentsCursor getContentsCursor() {
        if (adapter != null) {
            return adapter.getContentsCursor();
        }
        // Null when no adapter has been set.
        return null;
    }

    public interface ItemsListener {
        void onSourceChanged(String sourceId);

        /**
         * The return value decides whether the toggle is applied to the selection; false leaves
         * the selection unchanged.
         */
        boolean onItemSelectionToggled(String sourceId, boolean selected);
    }

    /**
     * Declares no methods; the interaction listener casts a host to SearchFragment to use it.
     */
    public interface ItemsHost {
    }

    public interface ChoiceModeListener {
        void onMultipleChoiceStarted();

        void onChoiceModeChanged(ChoiceMode mode);
    }

    public enum ChoiceMode {
        MULTIPLE_CHOICE, NONE
    }

    public enum ViewMode {
        UNDEFINED, LIST, GRID, SECTIONED_LIST, SECTIONED_GRID;

        public boolean isList() {
            // Only LIST and SECTIONED_LIST count as lists; default is grouped with the false
            // cases, so every other value returns false.
            switch (this) {
                case LIST:
                case SECTIONED_LIST:
                    return true;

                default:
                case UNDEFINED:
                case GRID:
                case SECTIONED_GRID:
                    return false;
            }
        }

    }
}
