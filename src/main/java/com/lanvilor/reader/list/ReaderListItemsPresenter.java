/*
 * Drives a ListView of reader items. The constructor inflates the list, using a pinned-section
 * layout when headers are enabled, and adds a footer that shows a loading indicator once the list
 * is scrolled to the end. setItemsAdapter installs the adapter, wrapping it in a grouped-header
 * adapter when headers are on. For each row the adapter calls bind, which picks a Template from
 * the cursor, fills a ReaderListItemView, and attaches click listeners shared by all rows; these
 * read the row's tags and report to the OnItemInteractionListener.
 */
package com.lanvilor.reader.list;

import app.download.manager.HttpStatus;

import app.adapters.BaseContentsAdapter;
import app.adapters2.GroupedHeaderAdapter;
import app.items.CursorListAdapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lanvilor.R;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.core.GroupedContentsCursor;
import com.lanvilor.core.NewGroupedContentsCursor;
import com.lanvilor.core.ThumbnailDownloader;
import com.lanvilor.core.ShareFolderSingleton;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.UserUtils;
import com.lanvilor.views.GroupHeaderView;
import com.lanvilor.views.ListFooterView;
import com.lanvilor.views.items.IItemsPresenter;
import com.lanvilor.views.items.IProgressItem;
import com.lanvilor.views.items.ItemViewBinder;
import com.lanvilor.views.items.ItemsView;
import com.lanvilor.views.items.list.ListItemMenuView;

import dev.dworks.libs.astickyheader.ui.PinnedSectionListView;

public class ReaderListItemsPresenter implements IItemsPresenter {

    private final ItemsView itemsView;
    private final ListView listView;
    private ListFooterView footerView;
    /**
     * Set in the constructor; it decides both the list layout and whether setItemsAdapter wraps
     * the adapter.
     */
    private boolean headersEnabled = true;

    private OnItemInteractionListener onItemInteractionListener;
    private final Context context;

    private ListItemMenuView.MenuActionListener menuCallback;

    private String mUserId;
    private String mMimeType;

    private ThumbnailDownloader mThumbnailDownloader;

    /**
     * Shared by every row. The overflow button's tag leads back to its row, whose position tag and
     * source id, both written in bind, go to the listener with the button as menu anchor. The int
     * cast of the position tag needs bind to have run for that row.
     */
    private View.OnClickListener overflowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ReaderListItemView itemView = (ReaderListItemView) v.getTag(R.id.overflow_cursor_tag);
            int position = (int) itemView.getTag(R.id.tagPosition);
            String key = itemView.getSourceId();
            onItemInteractionListener.onItemMenuClicked(key, position, itemView.getMenuAnchor());
        }
    };

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The click target is the row itself, so the key, position and file flag all come from
            // tags set in bind.
            ReaderListItemView itemView = (ReaderListItemView) view;
            String key = itemView.getSourceId();
            int position = (int) itemView.getTag(R.id.tagPosition);
            boolean isFile = (boolean) itemView.getTag(R.id.tagFile);

            // In selection mode the tap expands the item without calling onItemChecked. Otherwise
            // onItemChecked decides, and a true result also expands; the item is opened only when
            // both are false.
            if (onItemInteractionListener.isSelectionMode() ||
                    onItemInteractionListener.onItemChecked(key, isFile)) {
                onItemInteractionListener.onItemExpanded(key, isFile);
                return;
            }
            onItemInteractionListener.onItemOpened(key);
        }
    };

    public ReaderListItemsPresenter(
            Context context, boolean headersEnabled, ItemsView itemsView) {

        this.context = context;

        this.itemsView = itemsView;
        this.headersEnabled = headersEnabled;
        this.itemsView.setLoadingProgress(IItemsPresenter.LoadingProgress.IF_LOADING);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; callers take it from getItemsView and attach it themselves.
        listView = (ListView) inflater.inflate(headersEnabled ?
                R.layout.view_book_items_list_view : R.layout.view_items_default_list_view, null);
        if (listView instanceof PinnedSectionListView){
            ((PinnedSectionListView)listView).setShadowVisible(false);
        }

        footerView = new ListFooterView(context);

        listView.addFooterView(footerView);
        listView.setFooterDividersEnabled(false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                }

                @Override
                public void onScroll(final AbsListView view, final int firstVisibleItem,
                                     final int visibleItemCount, final int totalItemCount) {
                    // True once the last row, which is the footer added above, is on screen; for
                    // example, first visible 5 plus 10 visible equals a total of 15. The total
                    // includes the footer, so more than 1 means at least one real row, and the
                    // spinner also needs canDownload. The null check covers scrolls that happen
                    // before a listener is set.
                    if (firstVisibleItem + visibleItemCount == totalItemCount &&
                            onItemInteractionListener != null) {
                        footerView.showProgress(totalItemCount > 1 &&
                                onItemInteractionListener.canDownload());
                    }
                }
        });

        this.mUserId = UserUtils.getId();
        this.mMimeType = "application/pdf";
        // Thumbnail source obtained once here and queried in setThumbnail.
        this.mThumbnailDownloader = ShareFolderSingleton.obtain(context);
    }

    public static ReaderListItemsPresenter createInstance(
            Context context, boolean headerGrouped, ItemsView itemsView) {

        return new ReaderListItemsPresenter(context, headerGrouped, itemsView);
    }

    private CursorListAdapter getItemsAdapter() {
        ListAdapter adapter = listView.getAdapter();
        // Because a footer was added, ListView wraps the installed adapter in a
        // HeaderViewListAdapter, so it is unwrapped here. This returns null when no adapter is
        // set, for example after clearAdapter; with headers on, the result is the
        // GroupedHeaderAdapter rather than the adapter that was passed in.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }

        return adapter instanceof CursorListAdapter ? (CursorListAdapter) adapter : null;
    }

    @Override
    public void setItemsAdapter(CursorListAdapter adapter) {
        if (headersEnabled) {
            // With headers on, the given adapter must be a BaseContentsAdapter, or this cast
            // throws ClassCastException.
            adapter = new GroupedHeaderAdapter(context, (BaseContentsAdapter) adapter, null);
        }
        listView.setAdapter(adapter);
    }

    @Override
    public void setNewItemsAdapter(CursorListAdapter adapter) {
    }

    private Template getTemplate(boolean isFile, String owner, boolean isMediaSource, boolean isUploading) {
        // Non-file items get NONE, and a file being uploaded gets UPLOADING. Any other file is
        // BOOK_LIBRARY when its owner equals the current user id (TextUtils.equals also treats two
        // nulls as equal), and BOOK_SEARCH otherwise.
        return isFile ? (
                isUploading ? Template.UPLOADING : (
                        TextUtils.equals(owner, mUserId)
                                ? Template.BOOK_LIBRARY
                                : Template.BOOK_SEARCH
                )
        )
                : Template.NONE;
    }

    @Override
    public void bind(View view, ContentsCursor cursor) {
        // Views of other types, such as group headers, are left untouched.
        if (!(view instanceof ReaderListItemView)) {
            return;
        }
        final ReaderListItemView itemView = (ReaderListItemView) view;
        final String title = cursor.getName();
        final int position = cursor.getPosition();
        final String sourceId = cursor.getSourceId();
        final String ownerId = cursor.getOwnerId();
        final boolean isFile = cursor.isFile();
        final boolean isMediaSource = cursor.isMediaSource();
        final boolean isUploading = cursor.isUploading();

        // Set tags
        itemView.setItemsPresenter(this);
        // Tags are written first, so the shared click listeners and getSourceId see this cursor's
        // values even when the row is recycled from another position.
        itemView.setSourceId(sourceId, cursor.getLinkSourceId());
        itemView.setTag(R.id.tagPosition, position);
        itemView.setTag(R.id.tagFile, isFile);

        // Set item state
        Template template = getTemplate(isFile, ownerId, isMediaSource, isUploading);

        ItemViewBinder.bind(itemView, cursor, onItemInteractionListener);

        String format = LocalFileUtils.getExtension(cursor.getName()).toUpperCase();

        String details;


        switch (template) {

            case BOOK_SEARCH:
            case BOOK_LIBRARY: {

                long position2 = cursor.getLong("position", -1, -1);
                long total = cursor.getLong("total", -1, -1);

                // The position is zero-based, so position 4 of a total of 10 gives (5*100)/10 = 50
                // and details such as "PDF • 50%". Integer division rounds down, and when total is
                // not positive or position is below zero, only the format is shown.
                details = format + (total>0 && position2>-1 ? " \u2022 " + ((position2 + 1) * 100) / total + "%" : "");

                itemView.templateGeneral(title, "", details);
                setThumbnail(itemView, cursor);
                itemView.setState(cursor);

                break;
            }

            case UPLOADING: {

                // Progress text appears only once some bytes have been uploaded; with 0 bytes, the
                // row keeps what it showed before unless the status check below applies.
                long uploadedSize = cursor.getLong("download_current_bytes");


                if (uploadedSize > 0) {

                    itemView.setProgress(
                            IProgressItem.ProgressType.UPLOADING, uploadedSize, cursor.getSize());

                    details = context.getResources().getString(R.string.uploading_format);
                    itemView.templateProgress(details);

                }

                // Runs after the progress block, so for an unhandled status templateGeneral hides
                // the progress layout again and shows the title and format.
                if (!HttpStatus.isHandledStatus(cursor.getDownloadStatus())) {

                    details = format;

                    itemView.templateGeneral(title, "", details);
                }

                break;
            }

            default: {

                // Non-file rows get the default thumbnail and only a title, with null author and
                // details.
                itemView.setThumbnailImageFile(null);
                itemView.templateGeneral(title, null, null);
                break;
            }
        }

        // Visibility follows the listener's isLoading; the menu anchor's tag marks the row as a
        // file or a folder.
        itemView.setOverflowButtonVisible(onItemInteractionListener.isLoading());
        itemView.getMenuAnchor().setTag(isFile ? "file" : "folder");

        itemView.setOnOverflowButtonClick(overflowClickListener);
        // ReaderListItemView.isReady always returns true, so the item listener is attached; the
        // else branch would clear a listener left by an earlier bind.
        if (itemView.isReady()) {
            itemView.setOnClickListener(itemClickListener);
        } else {
            itemView.setOnClickListener(null);
        }


    }

    private void setThumbnail(ReaderListItemView itemView, ContentsCursor cursor) {
        // Load the content through provided listener
        if (onItemInteractionListener.isLoading()) {
            ThumbnailDownloader.ThumbnailResult thumbnailResult = mThumbnailDownloader.getThumbnail(
                    cursor, itemView.getThumbnailSize(), true);

            if (thumbnailResult != null) {
                itemView.setThumbnailImageFile(thumbnailResult.getFile());
            } else itemView.setDefaultThumbnailByState(cursor);
        } else itemView.setDefaultThumbnailByState(cursor);
    }

    @Override
    public void bindHeader(View view, NewGroupedContentsCursor cursor) {

    }

    @Override
    public void bindHeader(View view, GroupedContentsCursor cursor) {
        // Only GroupHeaderView headers, as made by createHeaderView, receive the group name as
        // their title.
        if (view instanceof GroupHeaderView) {
            GroupHeaderView headerView = (GroupHeaderView) view;
            headerView.setTitle(cursor.getName());
        }
    }

    /**
     * Static, so a row can call it from onDetachedFromWindow without a presenter reference.
     */
    public static void unBind(final ReaderListItemView view) {
        view.setOnOverflowButtonClick(null);
        view.setOnClickListener(null);
    }

    @Override
    public void setPlaceHolder(View placeHolderView) {
        // ListView shows this view in place of the list while the adapter is null or empty.
        listView.setEmptyView(placeHolderView);
    }

    @Override
    public void onHidePlaceHolder() {
        // Do nothing
    }

    @Override
    public View createHeaderView() {
        return new GroupHeaderView(context);
    }

    @Override
    public View createItemView() {
        return new ReaderListItemView(context);
    }

    public void resetView(View view) {
        // Do nothing
    }

    @Override
    public void onItemsViewParentSet(ViewGroup itemsView) {
        // Do nothing
    }

    public ViewGroup getHeaderView() {
        return null;
    }

    @Override
    public void setCursor(Cursor cursor) {
        CursorListAdapter itemsAdapter = getItemsAdapter();
        // Does nothing when no cursor adapter is installed, for example after clearAdapter.
        if (itemsAdapter != null) {
            itemsAdapter.setCursor(cursor);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        CursorListAdapter itemsAdapter = getItemsAdapter();
        if (itemsAdapter != null) {
            itemsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void clearAdapter() {
        // After this, setCursor and notifyDataSetChanged do nothing, and getCursor returns null.
        listView.setAdapter(null);
    }

    public ContentsCursor getCursor() {
        CursorListAdapter itemsAdapter = getItemsAdapter();
        return itemsAdapter != null ? itemsAdapter.getContentsCursor() : null;
    }

    @Override
    public int getFirstVisiblePosition() {
        return listView.getFirstVisiblePosition();
    }

    @Override
    public void navigateToPosition(int navigationTargetPosition) {
        listView.setSelection(navigationTargetPosition);
    }

    @Override
    public View getItemsView() {
        return listView;
    }

    public void updateTopBanner() {

    }

    public void hideTopBanner() {

    }

    @Override
    public OnItemInteractionListener getOnItemInteractionListener() {
        return onItemInteractionListener;
    }

    @Override
    public void setMenuCallback(final ListItemMenuView.MenuActionListener menuCallback) {
        // Stores a wrapper that forwards both callbacks unchanged to the given listener.
        this.menuCallback = new ListItemMenuView.MenuActionListener() {
            @Override
            public void onCreateItemMenu(final int itemsCount, Menu menu) {
                menuCallback.onCreateItemMenu(itemsCount, menu);
            }

            @Override
            public boolean onItemMenuSelected(final String key, final int position, final int itemId) {
                return menuCallback.onItemMenuSelected(key, position, itemId);
            }
        };
    }

    @Override
    public void setOnItemInteractionListener(OnItemInteractionListener listener) {
        // Must be set before any row is bound, because bind and both click listeners call it
        // without a null check; only the scroll listener tolerates null.
        onItemInteractionListener = listener;
    }

    @Override
    public void hideMenu() {
        // Do nothing
    }

}
