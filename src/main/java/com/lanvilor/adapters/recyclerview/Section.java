/*
 * Describes one block of a sectioned RecyclerView list: an optional header and footer around data
 * rows, loading or failure rows, and a "more" row. getItemCount works out how many list rows the
 * section takes from its State and ViewItemsState, using getDataCount from the subclass and the
 * counts of the header, footer, loading, more and failed adapters. getAdapter maps a row type to
 * the adapter that draws it, and adjustPosition turns a section row into an index that skips the
 * header.
 */
package com.lanvilor.adapters.recyclerview;

import androidx.recyclerview.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class Section {

    public enum State {
        LOADING,
        LOADED,
        FAILED,
    }

    public enum ViewItemsState {
        VIEW_ALL,
        PREVIEW_COUNT,
        SHOW_LOAD_NEXT,
    }

    public enum ItemViewType {

        VIEW_TYPE_HEADER,
        VIEW_TYPE_FOOTER,
        VIEW_TYPE_ITEM,
        VIEW_TYPE_MORE,
        VIEW_TYPE_LOADING,
        VIEW_TYPE_FAILED;

        public static ItemViewType valueOf(int ordinal) {
            // Reverses ordinal(); an int outside 0..5 throws ArrayIndexOutOfBoundsException.
            return values()[ordinal];
        }
    }

    public interface ViewAdapter<VH extends RecyclerView.ViewHolder> {
        boolean supportsViewType(ItemViewType viewType);
        int getCount();
        VH createViewHolder(ViewGroup parent);
        void bindViewHolder(VH viewHolder, ItemViewType viewType, int position, int itemPositionInViewAdapter);
    }


    /**
     * Placeholder whose count is 0, so a slot holding it adds no rows, and hasHeader or hasFooter
     * reads false. It accepts every view type and binds nothing.
     */
    static final class EmptyAdapter implements ViewAdapter {

        private EmptyAdapter() {}

        @Override
        public boolean supportsViewType(ItemViewType viewType) {
            return true;
        }

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            return new ViewHolders.EmptyViewHolder(parent);
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder viewHolder, ItemViewType viewType, int position,
                                   int itemPositionInViewAdapter) {
            // empty
        }
    }

    /**
     * Starts as LOADED, showing all data rows.
     */
    private State state = State.LOADED;
    private ViewItemsState viewItemsState = ViewItemsState.VIEW_ALL;
    /**
     * Used only in the LOADED state with PREVIEW_COUNT, as the cap on data rows.
     */
    private int previewCount = 0;

    private ViewAdapter headerAdapter = new EmptyAdapter();
    private ViewAdapter footerAdapter = new EmptyAdapter();

    private ViewAdapter itemAdapter = new EmptyAdapter();
    private ViewAdapter moreAdapter = new EmptyAdapter();
    private ViewAdapter loadingAdapter = new EmptyAdapter();
    private ViewAdapter failedAdapter = new EmptyAdapter();

    private boolean active = true;

    private final String name;

    Section(String name) {
        this.name = name;
    }

    public final State getState() {
        return state;
    }

    public abstract int getDataCount();

    public final ViewItemsState getViewItemsState() {
        return viewItemsState;
    }

    public final void setViewItemsState(ViewItemsState viewItemsState) {
        this.viewItemsState = viewItemsState;
    }

    public final int getPreviewCount() {
        return previewCount;
    }

    public final void setPreviewCount(int previewCount) {
        this.previewCount = previewCount;
    }

    public final boolean isActive() {
        return active;
    }

    public final boolean hasHeader() {
        // A header is present exactly when its adapter reports a non-zero count.
        return headerAdapter.getCount() != 0;
    }

    public final boolean hasFooter() {
        return footerAdapter.getCount() != 0;
    }

    private boolean hasLoadingItems() {
        return loadingAdapter.getCount() != 0;
    }

    private static int toInt(boolean value) {
        return value ? 1 : 0;
    }

    public final int getItemCount() {

        // Example: header and footer present, LOADED, PREVIEW_COUNT, 8 data rows and previewCount
        // 3 give 1 + min(8, 3) + 1 = 5. In LOADING with SHOW_LOAD_NEXT and a non-empty loading
        // adapter, the same section gives 1 + 8 + 1 + 1 = 11.
        int count = toInt(hasHeader());
        // Data rows are counted from getDataCount, not from the item adapter's getCount.
        int dataCount = getDataCount();

        switch (state) {

            case LOADING:

                // While loading, only SHOW_LOAD_NEXT keeps the existing data rows; the other modes
                // show just the loading row.
                switch (viewItemsState) {

                    case VIEW_ALL:
                    case PREVIEW_COUNT:
                        count += toInt(hasLoadingItems());
                        break;

                    case SHOW_LOAD_NEXT:
                        count += dataCount + toInt(hasLoadingItems());
                        break;
                }

                break;

            case LOADED:

                switch (viewItemsState) {

                    case VIEW_ALL:
                        count += dataCount;
                        break;

                    case PREVIEW_COUNT:
                        count += Math.min(dataCount, previewCount);
                        break;

                    case SHOW_LOAD_NEXT:
                        // The "more" row is added only when its adapter is non-empty.
                        count += dataCount + toInt(moreAdapter.getCount() != 0);
                        break;
                }

                break;

            case FAILED:
                // A failed section shows no data rows, only the failure row, and only when that
                // adapter is non-empty.
                count += toInt(failedAdapter.getCount() != 0);
                break;

            default:
                throw new IllegalStateException("Invalid state: " + state.name());
        }

        count += toInt(hasFooter());

        return count;
    }

    public final ViewAdapter getAdapter(ItemViewType viewType) {
        switch (viewType) {

            case VIEW_TYPE_HEADER:
                return headerAdapter;

            case VIEW_TYPE_FOOTER:
                return footerAdapter;

            case VIEW_TYPE_ITEM:
                return itemAdapter;

            case VIEW_TYPE_MORE:
                return moreAdapter;

            case VIEW_TYPE_LOADING:
                return loadingAdapter;

            case VIEW_TYPE_FAILED:
                return failedAdapter;

            default:
                throw new IllegalArgumentException("Invalid viewType");
        }
    }

    public final int adjustPosition(ItemViewType viewType, int posision) {
        switch (viewType) {

            case VIEW_TYPE_ITEM:
            case VIEW_TYPE_MORE:
                // Removes the header row from the index: with a header, section row 3 maps to 2;
                // without one it stays 3.
                return posision - (hasHeader() ? 1 : 0);

            default:
                // Header, footer, loading and failed rows have no data index and get -1.
                return -1;
        }
    }

    public final String getName() {
        return name;
    }

    public final void setHeaderAdapter(ViewAdapter headerAdapter) {
        this.headerAdapter = headerAdapter;
    }

    public final void setItemAdapter(ViewAdapter itemAdapter) {
        this.itemAdapter = itemAdapter;
    }

    public final void setMoreAdapter(ViewAdapter moreAdapter) {
        this.moreAdapter = moreAdapter;
    }
}
