/*
 * Drives a sectioned photo grid in which each row of a section cursor carries a nested items
 * cursor. swapCursor installs that cursor into one sections helper, and the adapter, a flat
 * ContentsCursor and the span lookup all read positions through it. Each section shows a
 * date-range header, a preview of twice the column count of cells, and a "more" tile that expands
 * it. Item holders bind their row, then post an ItemBindRunnable that sets up taps by the
 * callback's selection mode. The shared selection is saved with adapter and section state, and
 * section and adapter state wait in pendingState until a cursor exists.
 */
package com.lanvilor.fragments;

import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilor.SelectedItems;
import com.lanvilor.adapters.recyclerview.CursorSection;
import com.lanvilor.adapters.recyclerview.FlatSectionsItemsCursor;
import com.lanvilor.adapters.recyclerview.Section;
import com.lanvilor.adapters.recyclerview.SectionsAdapter;
import com.lanvilor.adapters.recyclerview.SectionsCursorHelper;
import com.lanvilor.app.R;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.core.CursorWrapperEx;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.provider.CursorDateGrouper;
import com.lanvilor.sdk.apis.FilesRequestBuilder;
import com.lanvilor.sdk.exceptions.SectionPosition;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.MimeUtils;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.CancellableProgressBar;
import com.lanvilor.views.ThumbnailView;
import com.franlopez.flipcheckbox.FlipCheckBox;

import java.util.Random;

final class CameraPhotoViewController {
    /**
     * Shared by every holder: toggleSelection changes it, isSelected and the binders read it, and
     * saveState nests it under its own key.
     */
    private final SelectedItems selectedItems = new SelectedItems();
    private final ContentsCursor contentsCursor;
    /**
     * Holds the current section cursor; swapCursor replaces it here so that pending state and the
     * adapter refresh stay in step with it.
     */
    private final SectionsCursorHelper sections;
    final SectionsAdapter<CursorSection> adapter;
    /**
     * Created on the first getLayoutManager call and reused afterwards, so every caller shares one
     * manager and one span lookup.
     */
    private GridLayoutManager layoutManager = null;
    /**
     * Columns per row, read from an integer resource; it sets the total span count, each cell's
     * column within its row and the preview size.
     */
    private final int columnCount;
    // State kept until a cursor is available to restore it on.
    private Bundle pendingState = null;
    /**
     * Optional hook called after each item bind that found a current item; when null, binding
     * simply skips it.
     */
    private ItemBoundListener changeListener = null;
    /**
     * Read by holders and ItemBindRunnable at bind and click time; while null, cells are bound
     * with taps disabled and selection changes are reported to nobody.
     */
    ItemActionCallback callback = null;

    /**
     * The sections helper must exist first, because the flat cursor and the adapter are both built
     * on it.
     */
    public CameraPhotoViewController() {
        this.sections = new SectionsCursorHelper() {
            // Builds one PhotoSection per section row, titled by that row's DATE_TO string, with
            // the row's nested ITEMS cursor as its items.
            @Override
            public final CursorSection createSection(CursorWrapperEx cursor) {
                CursorWrapperEx c = this.getItemsCursor(cursor);
                return CameraPhotoViewController.this.new PhotoSection(cursor.getString("DATE_TO"), cursor, c);
            }

            @Override
            public final CursorWrapperEx getItemsCursor(CursorWrapperEx cursor) {
                return (CursorWrapperEx) cursor.getValue("ITEMS", ContentsCursor.class);
            }

            // Maps a flat position to a section and item, then moves the section cursor and its
            // nested cursor to them; false if the position is unknown, no cursor is set, or either
            // move fails.
            @Override
            public final boolean moveToItem(int section) {
                boolean ok = false;
                SectionPosition posBnd = this.getItemPosition(section);
                if (posBnd != null) {
                    CursorWrapperEx cursor = this.getCursor();
                    if (cursor != null && cursor.moveToPosition(posBnd.sectionPosition)) {
                        CursorWrapperEx c = this.getItemsCursor(cursor);
                        if (c != null && c.moveToPosition(posBnd.itemPosition)) {
                            ok = true;
                        }
                    }
                }
                return ok;
            }
        };
        // Built on the same sections helper as the adapter, so both follow the cursor installed by
        // swapCursor.
        this.contentsCursor = new ContentsCursor(new FlatSectionsItemsCursor(this.sections));
        this.adapter = new SectionsAdapter<CursorSection>(this.sections);
        this.columnCount = PackageUtils.getResources().getInteger(R.integer.camera_photo_columns);
    }

    public final SelectedItems getSelectedItems() {
        return this.selectedItems;
    }

    public final void setCallback(ItemActionCallback callback) {
        this.callback = callback;
    }

    public final void setChangeListener(ItemBoundListener listener) {
        this.changeListener = listener;
    }

    final boolean hasSelection() {
        return !selectedItems.isEmpty();
    }

    /**
     * Evaluates to 8 for any nonzero column count; it is the median cell width in spans that
     * randomSpan varies around.
     */
    private int getBaseSpanCount() {
        return 8 * this.columnCount / this.columnCount;
    }

    /**
     * Total spans per row, eight per column: with 4 columns that is 32, so four average cells of 8
     * spans fill a row.
     */
    private int getSpanCount() {
        return 8 * this.columnCount;
    }

    public final SectionsAdapter<CursorSection> getAdapter() {
        return this.adapter;
    }

    public final ContentsCursor getContentsCursor() {
        return this.contentsCursor;
    }

    /**
     * Saves state from the outgoing cursor unless a state is already waiting, then reapplies it
     * once a non-null cursor is in place. pendingState belongs to this controller instance
     * alone. A null cursor keeps the state waiting for the next swap.
     */
    public final CursorWrapperEx swapCursor(CursorWrapperEx cursor) {
        // This has to run before sections.swapCursor so that the state is read while the outgoing
        // cursor is still installed.
        if (pendingState == null && this.sections.getCursor() != null) {
            pendingState = this.saveState();
        }
        CursorWrapperEx oldCursor = this.sections.swapCursor(cursor);
        // restoreState sees the new cursor at this point, so it applies section and adapter state
        // directly instead of parking the bundle in pendingState again.
        if (pendingState != null && cursor != null) {
            this.restoreState(pendingState);
            pendingState = null;
        }
        // A full refresh, since a new cursor can change every section boundary and count.
        this.adapter.notifyDataSetChanged();
        return oldCursor;
    }

    /**
     * The span count is fixed when the manager is created; columnCount is final, so the cached
     * manager stays valid.
     */
    final GridLayoutManager getLayoutManager() {
        if(layoutManager == null) {
            this.layoutManager = new GridLayoutManager(PackageUtils.getAppContext(), getSpanCount(), GridLayoutManager.VERTICAL, false);
            this.layoutManager.setSpanSizeLookup(new CameraSpanSizeLookup());
        }
        return this.layoutManager;
    }

    /**
     * Selection goes into its own nested bundle, while the adapter and sections write straight
     * into the top-level bundle, so their keys share that bundle with selected_items.
     */
    public final Bundle saveState() {
        Bundle state = new Bundle();
        Bundle tmp = new Bundle();
        this.selectedItems.saveToBundle(tmp);
        state.putBundle("selected_items", tmp);
        this.adapter.saveState(state);
        this.sections.saveState(state);
        return state;
    }

    /**
     * Selection is restored at once because it needs no cursor; section and adapter state do, so
     * without a cursor the whole bundle waits for the next swapCursor with a non-null cursor.
     */
    public final void restoreState(Bundle state) {
        Bundle tmp = state.getBundle("selected_items");
        if (tmp != null) {
            this.selectedItems.restoreState(tmp);
        }
        if (this.sections.getCursor() != null) {
            this.sections.restoreState(state);
            this.adapter.restoreState(state);
        } else {
            pendingState = state;
        }
    }

    interface ItemBoundListener {
        void onItemBound();
    }

    /**
     * Host hooks for selection changes, plain opens and menu taps; getSelectionMode is read on
     * every ItemBindRunnable run to choose how taps behave.
     */
    interface ItemActionCallback {
        void onSelectionChanged();
        void onItemClicked(ContentsCursor cursor);
        void onItemMenuClicked(ContentsCursor cursor, View v);
        SelectionMode getSelectionMode();

        /**
         * In ItemBindRunnable, NONE leaves tap handling untouched, SELECT_ITEMS_MODE makes taps
         * toggle, OPEN_ITEMS_MODE makes taps open, and OPEN_OR_SELECT_MODE opens or toggles and
         * lets a long press select.
         */
        enum SelectionMode {
            NONE,
            SELECT_ITEMS_MODE,
            OPEN_ITEMS_MODE,
            OPEN_OR_SELECT_MODE
        }
    }

    /**
     * One date group: the constructor wires the header, item and more binders and starts the
     * section collapsed to a preview.
     */
    final class PhotoSection extends CursorSection {

        PhotoSection(String title, CursorWrapperEx section, CursorWrapperEx items) {
            super(title, section, items);
            // When the items cursor has no contents URI of its own, it is registered for
            // notifications on the section cursor's URI, so both cursors are notified through the
            // same URI.
            if (section.getContentsUri() != null && items.getContentsUri() == null) {
                items.setNotificationUri(section.getContentResolver(), section.getContentsUri());
            }
            this.setViewItemsState(Section.ViewItemsState.PREVIEW_COUNT);
            // The preview is columnCount shifted left once, i.e. two full rows: 4 columns give 8
            // cells.
            this.setPreviewCount(CameraPhotoViewController.this.columnCount << 1);
            this.setHeaderBinder(new ViewBinder() {
                @Override
                public final int getLayoutId() {
                    return R.layout.camera_photo_header;
                }

                @Override
                public final RecyclerView.ViewHolder createViewHolder(View view) {
                    return getController().new HeaderViewHolder(view);
                }

                @Override
                public final void bindViewHolder(RecyclerView.ViewHolder vh, CursorWrapperEx section, CursorWrapperEx items) {
                    HeaderViewHolder headerVH = (HeaderViewHolder) vh;
                    // A missing DATE_FROM reads as 0, and a missing DATE_TO falls back to
                    // DATE_FROM, so a row with only a start date shows a one-day range.
                    long dateFrom = section.getLong("DATE_FROM", 0L);
                    long dateTo = section.getLong("DATE_TO", dateFrom);
                    CursorDateGrouper.DayCalendar from = new CursorDateGrouper.DayCalendar(dateFrom);
                    CursorDateGrouper.DayCalendar to = new CursorDateGrouper.DayCalendar(dateTo);
                    headerVH.headerText.setText(CursorDateGrouper.DayCalendar.formatRange(from, to));
                }
            });
            this.setItemBinder(new ViewBinder() {
                @Override
                public final int getLayoutId() {
                    return R.layout.camera_photo_item;
                }

                @Override
                public final RecyclerView.ViewHolder createViewHolder(View view) {
                    return getController().new ItemViewHolder(view);
                }

                @Override
                public final void bindViewHolder(RecyclerView.ViewHolder vh, CursorWrapperEx renderSection, CursorWrapperEx cursor) {
                    ItemViewHolder itemVH = (ItemViewHolder) vh;
                    // The items cursor is cast to ContentsCursor; when it has no current item, the
                    // holder keeps its old binding and the listener is not called.
                    ContentsCursor c = ((ContentsCursor) cursor).getCurrentItem();
                    if (c != null) {
                        // The section row's extra object map is copied onto the item before the
                        // holder takes it, so the item carries the section's extras.
                        c.setAdditionalObjMap(renderSection.getAdditionalObjMap());
                        itemVH.setCursor(c);
                        // Depends on the cursor set just above; it also posts the mode-dependent
                        // binding to the UI thread.
                        itemVH.loadThumbnail();
                        if (getController().changeListener != null) {
                            getController().changeListener.onItemBound();
                        }
                    }
                }
            });
            // The more binder keeps this section so that its tap can switch it to VIEW_ALL.
            this.setMoreBinder(new MoreItemSection(this, CameraPhotoViewController.this));
        }

        final CameraPhotoViewController getController() {
            return CameraPhotoViewController.this;
        }
    }

    /**
     * One photo cell; its cursor is replaced on every bind that finds an item and stays null until
     * the first one.
     */
    final class ItemViewHolder extends RecyclerView.ViewHolder {
        private ThumbnailView thumbnail;
        FlipCheckBox selectedCheckBox;
        ImageView videoIcon;
        ImageView downloadStatusIcon;
        ImageView menuButton;
        ContentsCursor cursor;
        CancellableProgressBar progressBar;

        ItemViewHolder(View view) {
            super(view);
            this.thumbnail = (ThumbnailView) view.findViewById(R.id.thumbnail);
            this.selectedCheckBox = (FlipCheckBox) view.findViewById(R.id.selected);
            this.videoIcon = (ImageView) view.findViewById(R.id.video_icon);
            this.downloadStatusIcon = (ImageView) view.findViewById(R.id.download_status_icon);
            this.menuButton = (ImageView) view.findViewById(R.id.item_menu);
            this.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    onMenuClicked();
                }
            });
            this.progressBar = (CancellableProgressBar) view.findViewById(R.id.cancellable_progress_bar);
            this.progressBar.setProgressDrawable(PackageUtils.getResources().getDrawable(R.drawable.pb_circular_camera_fragment));
            this.progressBar.setCancelIcon(PackageUtils.getResources().getDrawable(R.drawable.progress_cancel_white));
            // The checkbox only displays state; being unclickable, it leaves taps to the item
            // view's listeners.
            this.selectedCheckBox.setClickable(false);
        }

        final CameraPhotoViewController getController() {
            return CameraPhotoViewController.this;
        }

        /**
         * Flips this item's membership in the shared selection, keyed by source_id and the file
         * flag, and a bound cursor is required; the checkbox is changed only when it disagrees,
         * and onSelectionChanged fires on every call.
         */
        final void toggleSelection() {
            boolean checked = !this.isSelected();
            if (checked) {
                CameraPhotoViewController.this.getSelectedItems().addItem(this.cursor.getString("source_id"), this.cursor.isFile());
            } else if(CameraPhotoViewController.this.getSelectedItems().contains(this.cursor.getString("source_id"), this.cursor.isFile())) {
                CameraPhotoViewController.this.getSelectedItems().remove(this.cursor.getString("source_id"), this.cursor.isFile());
            }
            if (checked != this.selectedCheckBox.isChecked()) {
                this.selectedCheckBox.setChecked(checked);
                ViewUtils.setVisible(this.selectedCheckBox, checked);
            }
            if (CameraPhotoViewController.this.callback != null) {
                CameraPhotoViewController.this.callback.onSelectionChanged();
            }
        }

        final void onItemClicked() {
            if (CameraPhotoViewController.this.callback != null) {
                CameraPhotoViewController.this.callback.onItemClicked(this.cursor);
            }
        }

        /**
         * Once anything is selected, taps change the selection instead of opening: with one item
         * selected, a tap on another adds it.
         */
        final void handleClick() {
            if (CameraPhotoViewController.this.hasSelection()) {
                this.toggleSelection();
            } else {
                this.onItemClicked();
            }
        }

        /**
         * Menu taps are ignored while a selection exists or no callback is set; otherwise the menu
         * button is passed along with the cursor.
         */
        final void onMenuClicked() {
            if (!CameraPhotoViewController.this.hasSelection() && CameraPhotoViewController.this.callback != null) {
                CameraPhotoViewController.this.callback.onItemMenuClicked(this.cursor, this.menuButton);
            }
        }

        /**
         * False when no cursor is bound; otherwise membership under the same source_id and
         * file-flag key that toggleSelection uses.
         */
        final boolean isSelected() {
            return this.cursor != null && CameraPhotoViewController.this.selectedItems.contains(this.cursor.getString("source_id"), this.cursor.isFile());
        }

        /**
         * Requests a small thumbnail by source_id, with an icon for the resolved MIME type passed
         * alongside, then posts ItemBindRunnable to finish binding on the UI thread; a bound
         * cursor is required.
         */
        final void loadThumbnail() {
            String id = this.cursor.getString("source_id");
            String mime = MimeUtils.resolveMimeType(this.cursor.getString("mime_type"), null);
            this.thumbnail.setThumbnail(id, FilesRequestBuilder.ThumbnailSize.SMALL, MimeUtils.getIconForMime(mime), false);
            PackageUtils.runInUIThread(new ItemBindRunnable(this));
        }

        final void setCursor(ContentsCursor cursor) {
            this.cursor = cursor;
        }

        static void bindProgress(CancellableProgressBar cancellableProgressBar, ContentsCursor cursor) {
            // Upload progress takes precedence over download progress. An upload in progress
            // without an upload entry hides the bar; a running download shows it without values.
            cancellableProgressBar.setPrimaryKey(cursor.getString("source_id"));
            // The secondary key is the linked source id, or null when the row has none.
            cancellableProgressBar.setSecondaryKey(cursor.getString("link_source_id", null));
            if (cursor.isUploading()) {
                CloudContract.UploadItem item = cursor.getUploadInfo();
                if(item != null){
                    // The bar shows the upload's progress against its total size.
                    cancellableProgressBar.setProgressValue(item.getUploadInfo().getProgress(), item.getUploadInfo().getSize());
                    ViewUtils.setVisible(cancellableProgressBar, true);
                }else{
                    ViewUtils.setVisible(cancellableProgressBar, false);
                }
            } else if (cursor.isDownloading()) {
                ViewUtils.setVisible(cancellableProgressBar, true);
            } else {
                ViewUtils.setVisible(cancellableProgressBar, false);
            }
        }
    }

    final class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerText;

        HeaderViewHolder(View view) {
            super(view);
            headerText = (TextView) view.findViewById(R.id.headerText);
        }
    }

    /**
     * The view's click listener is installed once here and forwards to a replaceable field, so
     * each bind can change the target without touching the view; a tap before any bind does
     * nothing.
     */
    final class MoreViewHolder extends RecyclerView.ViewHolder {
        private ThumbnailView thumbnail;
        private TextView moreCountText;
        private View.OnClickListener clickListener;

        MoreViewHolder(View view) {
            super(view);
            this.thumbnail = (ThumbnailView) view.findViewById(R.id.thumbnail);
            this.moreCountText = (TextView) view.findViewById(R.id.moreCountText);
            final MoreViewHolder holder = this;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (holder.clickListener != null) {
                        holder.clickListener.onClick(view);
                    }
                }
            });
        }

        final TextView getMoreCountText() {
            return this.moreCountText;
        }

        final ThumbnailView getThumbnail() {
            return this.thumbnail;
        }

        final void setClickListener(View.OnClickListener listener) {
            this.clickListener = listener;
        }
    }

    final class CameraSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        private CameraPhotoViewController owner;

        CameraSpanSizeLookup() {
            this.owner = CameraPhotoViewController.this;
            // Span index caching depends on getSpanSize giving the same answer for a position
            // every time, which the position-seeded randomSpan provides.
            this.setSpanIndexCacheEnabled(true);
        }

        // Seeded by position, so a cell always gets the same width.
        private int randomSpan(int itemPosition) {
            int median = this.owner.getBaseSpanCount();
            // With a base of 8, min is 5 and max is 11, and nextInt(6) adds 0 to 5, so widths fall
            // between 5 and 10 spans.
            int min = median - median / 2 + 1;
            int max = median + median / 2 - 1;
            return min + new Random(itemPosition * 100).nextInt(max - min);
        }

        // Cells get pseudo-random widths; the last cell of a row takes the remaining spans.
        @Override
        public final int getSpanSize(int position) {
            // Positions the sections helper cannot map get a span size of 0.
            int spanSize = 0;
            final SectionPosition posBnd = owner.sections.getPosition(position);
            if (posBnd != null) {
                final Section.ItemViewType viewType = owner.sections.getItemViewType((Section) posBnd.section, posBnd.itemPosition);
                switch (viewType) {
                    case VIEW_TYPE_ITEM:
                    case VIEW_TYPE_MORE:
                        int overallItemCount = ((CursorSection) posBnd.section).getItemCount();
                        // pos is the cell's index within its own section, so the column count
                        // restarts at 0 in every section.
                        int pos = ((CursorSection) posBnd.section).getItemIndex(viewType, posBnd.itemPosition);
                        int column = pos % owner.columnCount;
                        // Row-ending cells are those in the last column, the section's last item,
                        // and the more tile.
                        if (column == owner.columnCount - 1 || pos == overallItemCount - 1 || viewType == Section.ItemViewType.VIEW_TYPE_MORE) {
                            // In a wide layout, a row that ends before its last column closes with
                            // a fixed 11-span cell (8 + 4 - 1) and is not filled out.
                            if(ViewUtils.isWideLayout() && column < owner.columnCount - 1)spanSize = owner.getBaseSpanCount() + owner.getBaseSpanCount() / 2 - 1;
                            else {
                                // Otherwise the last cell takes what its row-mates left: with 32
                                // spans and earlier cells of 6, 9 and 7, it gets 10; their widths
                                // can be recomputed from position - i only because randomSpan is
                                // deterministic.
                                spanSize = owner.getSpanCount();
                                for (int i = 1; i <= column; i++)
                                    spanSize -= randomSpan(position - i);
                            }
                        } else
                            spanSize = this.randomSpan(position);

                        break;
                    default:
                        // Headers and any other view type span the full row.
                        spanSize = owner.getSpanCount();
                        break;
                }
            }
            return spanSize;
        }
    }
}
