/*
 * Presents a list of contents as a GridView of ReaderGridItemView cells. The constructor inflates
 * a grid layout chosen by headersEnabled and hooks scrolling to load more; setItemsAdapter
 * installs the adapter, wrapping it in a GridHeaderCursorAdapter when headers are on, and the
 * adapter calls createItemView and bind for each row. bind reads one cursor row, tags the cell,
 * picks a template from file, owner and upload state, and fills title, progress and thumbnail.
 * Clicks on a cell or its overflow button go to the OnItemInteractionListener, which must be set
 * before binding or clicking, since both dereference it.
 */
package com.lanvilor.reader.list;

import app.download.manager.HttpStatus;

import app.items.CursorListAdapter;

import app.adapters.BaseContentsAdapter;

import app.adapters2.GridHeaderCursorAdapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.lanvilor.R;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.core.GroupedContentsCursor;
import com.lanvilor.core.NewGroupedContentsCursor;
import com.lanvilor.core.ThumbnailDownloader;
import com.lanvilor.core.ShareFolderSingleton;
import com.lanvilor.utils.UserUtils;
import com.lanvilor.views.GroupHeaderView;
import com.lanvilor.views.items.IItemsPresenter;
import com.lanvilor.views.items.IProgressItem;
import com.lanvilor.views.items.ItemViewBinder;
import com.lanvilor.views.items.ItemsView;
import com.lanvilor.views.items.list.ListItemMenuView;

public class ReaderGridItemsPresenter
        implements IItemsPresenter {

    private Context context;
    private final GridView gridView;

    private String mUserId;

    private ThumbnailDownloader mThumbnailDownloader;
    /**
     * Fixed at construction: picks the grid layout and whether setItemsAdapter wraps the adapter
     * with section headers.
     */
    private boolean headersEnabled = true;

    @Override
    public void onHidePlaceHolder() {
    }

    public ViewGroup getHeaderView() {
        return null;
    }

    @Override
    public void onItemsViewParentSet(final ViewGroup parentView) {
    }

    @Override
    public void setNewItemsAdapter(CursorListAdapter adapter) {
    }

    @Override
    public void bindHeader(View view, NewGroupedContentsCursor cursor) {
    }

    public void updateTopBanner() {
    }

    public void resetView(View view){
    }

    public void hideTopBanner() {
    }

    private OnItemInteractionListener onItemInteractionListener;
    private final ItemsView itemsView;
    /**
     * Finds the cell through the tag that init put on the overflow button, then reads the position
     * tag that bind set, and reports the menu click with the cell's anchor.
     */
    private View.OnClickListener overflowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View ownerView) {
            ReaderGridItemView itemView = (ReaderGridItemView) ownerView.getTag(R.id.items_list_presenter);
            int position = (Integer) itemView.getTag(R.id.position);
            String sourceId = itemView.getSourceId();
            onItemInteractionListener.onItemMenuClicked(sourceId, position, itemView.getMenuAnchor());
        }
    };

    /**
     * In selection mode the tap goes straight to onItemExpanded and onItemChecked is skipped by
     * short-circuit; otherwise onItemChecked is asked first, and only a false answer opens the
     * item.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View itemView) {
            ReaderGridItemView readerListItemView = (ReaderGridItemView) itemView;
            String sourceId = readerListItemView.getSourceId();
            int position = (Integer) readerListItemView.getTag(R.id.position);
            boolean isFile = (Boolean) readerListItemView.getTag(R.id.is_file);
            if (onItemInteractionListener.isSelectionMode() || onItemInteractionListener.onItemChecked(sourceId, isFile)) {
                onItemInteractionListener.onItemExpanded(sourceId, isFile);
            } else {
                onItemInteractionListener.onItemOpened(sourceId);
            }
        }
    };

    public ReaderGridItemsPresenter(final Context context,
                              final boolean headersEnabled,
                              final ItemsView itemsView) {
        this.context = context;
        this.itemsView = itemsView;
        this.headersEnabled = headersEnabled;
        itemsView.setLoadingProgress(IItemsPresenter.LoadingProgress.IF_LOADING);
        gridView = (GridView) LayoutInflater.from(context).
                inflate(this.headersEnabled ? R.layout.gridview_reader_header_layout : R.layout.gridview_reader_layout, null);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) { }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires on every scroll callback that sees the last row, e.g. first 10, visible 5,
                // total 15; an empty grid, where 0 + 0 equals 0, also triggers it.
                if (firstVisibleItem + visibleItemCount == totalItemCount && onItemInteractionListener != null) {
                    onItemInteractionListener.canDownload();
                }
            }
        });
        // The user id is read once here, and getTemplate compares owners against this value for
        // the whole life of the presenter.
        mUserId = UserUtils.getId();
        mThumbnailDownloader = ShareFolderSingleton.obtain(context);
    }

    public static ReaderGridItemsPresenter createInstance(Context context,
                                       boolean headersEnabled,
                                       ItemsView itemsView) {
        final ReaderGridItemsPresenter instance = new ReaderGridItemsPresenter(context,
                headersEnabled, itemsView);
        return instance;
    }

    @Override
    public OnItemInteractionListener getOnItemInteractionListener() {
        return onItemInteractionListener;
    }

    @Override
    public void setOnItemInteractionListener(OnItemInteractionListener onItemInteractionListener) {
        this.onItemInteractionListener = onItemInteractionListener;
    }

    /**
     * A header adapter has its sections rebuilt from its grouped cursor rather than getting a
     * plain change notification.
     */
    @Override
    public void notifyDataSetChanged() {
        ListAdapter adapter = gridView.getAdapter();
        if (adapter instanceof GridHeaderCursorAdapter) {
            GridHeaderCursorAdapter headerAdapter = (GridHeaderCursorAdapter) adapter;
            headerAdapter.updateSections(headerAdapter.getGroupedCursor());
        } else if (adapter instanceof CursorListAdapter) {
            ((CursorListAdapter) adapter).notifyDataSetChanged();
        }
    }

    @Override
    public void navigateToPosition(int position) {
        gridView.setSelection(position);
    }

    @Override
    public View getItemsView() {
        return gridView;
    }

    @Override
    public void setCursor(Cursor cursor) {
        CursorListAdapter adapter = getItemsAdapter();
        if (adapter != null) {
            adapter.setCursor(cursor);
        }
    }

    /**
     * Null when no adapter is installed or it is not a CursorListAdapter after unwrapping.
     */
    public ContentsCursor getCursor() {
        CursorListAdapter adapter = getItemsAdapter();
        if (adapter != null) {
            return adapter.getContentsCursor();
        }
        return null;
    }

    /**
     * Unwraps a header adapter to the data source beneath it, so setCursor and getCursor work with
     * headers on or off.
     */
    private CursorListAdapter getItemsAdapter() {
        ListAdapter itemsAdapter = gridView.getAdapter();
        if (itemsAdapter instanceof GridHeaderCursorAdapter) {
            itemsAdapter = ((GridHeaderCursorAdapter)itemsAdapter).getDataSource();
        }
        if (itemsAdapter instanceof CursorListAdapter) {
            return (CursorListAdapter) itemsAdapter;
        }
        return null;
    }

    @Override
    public void bind(View view, ContentsCursor cursor) {
        final ReaderGridItemView itemView = (ReaderGridItemView)view;
        final String name = cursor.getName();
        final int position = cursor.getPosition();
        final String sourceId = cursor.getSourceId();
        final String ownerId = cursor.getOwnerId();
        final boolean isFile = cursor.isFile();
        final boolean isMediaSource = cursor.isMediaSource();
        final boolean isUploading = cursor.isUploading();

        // Presenter, source ids and the position and is_file tags are set before anything else,
        // because the click listeners read them back from the cell.
        itemView.setItemsPresenter(this);
        itemView.setSourceId(sourceId, cursor.getLinkSourceId());

        itemView.setTag(R.id.position, position);
        itemView.setTag(R.id.is_file, isFile);

        final Template template = getTemplate(isFile, ownerId, isMediaSource,
                isUploading);

        ItemViewBinder.bind(itemView, cursor, onItemInteractionListener);

        switch (template) {
            case BOOK_LIBRARY:
            case BOOK_SEARCH:
                itemView.templateGeneral(name, "");
                setThumbnail(itemView, cursor);
                itemView.setState(cursor);
                break;
            case UPLOADING:
                // Progress text appears only once some bytes have been sent; a status that
                // HttpStatus does not count as handled puts the cell back to the plain title
                // layout.
                final long currentBytes = cursor.getLong("download_current_bytes");
                if (currentBytes > 0) {
                    itemView.setProgress(IProgressItem.ProgressType.UPLOADING, currentBytes, cursor.getSize());
                    String formatted = context.getResources().getString(R.string.progress_storage_uploading);
                    itemView.templateProgress(formatted);
                }
                if (!HttpStatus.isHandledStatus(cursor.getDownloadStatus())){
                    itemView.templateGeneral(name, "");
                }
                break;
            // Items that are not files get the placeholder image and their name.
            default:
                itemView.setThumbnailImageFile(null);
                itemView.templateGeneral(name, "");
                break;
        }

        // The overflow button is visible only while the listener's isLoading returns true.
        itemView.setOverflowButtonVisible(onItemInteractionListener.isLoading());
        // The anchor is tagged "file" or "folder" for whoever shows the item menu.
        itemView.getMenuAnchor().setTag(isFile ? "file" : "folder");

        itemView.setOnOverflowButtonClick(overflowClickListener);
        if (itemView.isReady()) {
            itemView.setOnClickListener(itemClickListener);
        }
        else {
            itemView.setOnClickListener(null);
        }
        itemView.setFlipEnabled(false);
    }

    /**
     * Asks the downloader for a small thumbnail only when the listener allows sharing; a refused
     * share or a null result falls back to the default image for the item's state.
     */
    private void setThumbnail(ReaderGridItemView itemView, ContentsCursor contentsCursor) {
        if(onItemInteractionListener.canShare()) {
            ThumbnailDownloader.ThumbnailResult thumbnailResult = mThumbnailDownloader.getThumbnail(contentsCursor,itemView.getThumbnailSize(), true);
            if (thumbnailResult != null) {
                itemView.setThumbnailImageFile(thumbnailResult.getFile());
            } else {
                itemView.setDefaultThumbnailByState(contentsCursor);
            }
        }else {
            itemView.setDefaultThumbnailByState(contentsCursor);
        }
    }

    /**
     * Non-files get NONE; files get UPLOADING while uploading, then BOOK_LIBRARY when the owner
     * matches the user id read at construction, otherwise BOOK_SEARCH. TextUtils.equals treats two
     * nulls as equal, so a null owner with a null user id counts as library.
     */
    private Template getTemplate(boolean isFile, String ownerId, boolean isMediaSource, boolean uploading) {
        if (isFile) {
            if (uploading) {
                return Template.UPLOADING;
            } else if (TextUtils.equals(ownerId, mUserId)) {
                return Template.BOOK_LIBRARY;
            } else {
                return Template.BOOK_SEARCH;
            }
        } else {
            return Template.NONE;
        }
    }

    @Override
    public void bindHeader(View view, GroupedContentsCursor cursor) {
        final GroupHeaderView groupHeaderView = (GroupHeaderView) view;
        groupHeaderView.setTitle(cursor.getName());
    }

    @Override
    public void clearAdapter() {
        gridView.setAdapter(null);
    }

    /**
     * With headers on the adapter must be a BaseContentsAdapter, or the cast throws
     * ClassCastException; its grouped cursor seeds the header sections before the grid gets the
     * wrapper.
     */
    @Override
    public void setItemsAdapter(CursorListAdapter adapter) {
        if (headersEnabled) {
            BaseContentsAdapter baseContentsAdapter = (BaseContentsAdapter) adapter;
            GridHeaderCursorAdapter headerAdapter = new GridHeaderCursorAdapter(context, baseContentsAdapter, null);
            headerAdapter.setItemsPresenter(this);
            headerAdapter.updateSections(baseContentsAdapter.getGroupedContentsCursor());
            gridView.setAdapter(headerAdapter);
        } else {
            gridView.setAdapter(adapter);
        }
    }

    @Override
    public void setPlaceHolder(View itemsPlaceholder) {
        // The grid shows this view whenever its adapter is empty.
        gridView.setEmptyView(itemsPlaceholder);
    }

    @Override
    public int getFirstVisiblePosition() {
        return gridView.getFirstVisiblePosition();
    }

    @Override
    public void setMenuCallback(ListItemMenuView.MenuActionListener menuCallback) {
    }

    @Override
    public void hideMenu() {
    }

    /**
     * Cells are built with the grid's context and fill the space the grid gives each column.
     */
    @Override
    public View createItemView() {
        final ReaderGridItemView itemView = new ReaderGridItemView(gridView.getContext());
        GridView.LayoutParams lp = new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT,
                GridView.LayoutParams.MATCH_PARENT);
        itemView.setLayoutParams(lp);
        return itemView;
    }

    @Override
    public View createHeaderView() {
        final GroupHeaderView headerView = new GroupHeaderView(context);
        return headerView;
    }
}
