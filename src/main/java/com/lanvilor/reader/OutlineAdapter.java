/*
 * Lists a book outline in a RecyclerView, one row per item, all of the CONTENT view type. Each row
 * is an OutlineItemView that OutlineContentsHolder fills with the item's title, page and indent
 * level. A row is tinted when its position equals selectedPos and is clickable only when a
 * callback was given. setSelected moves the tint by rebinding the old and new rows, and
 * getPositionByPageNumber finds the outline entry that comes before a given page.
 */
package com.lanvilor.reader;

import com.lanvilor.app.R;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.Log;

import java.util.ArrayList;

public class OutlineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "OutlineAdapter";
    private final ArrayList<OutlineItem> outlineItems;
    private final ICallback callback;
    /**
     * Index of the highlighted row; -1 means none.
     */
    private int selectedPos = -1;

    public OutlineAdapter(ArrayList<OutlineItem> items, ICallback callback) {
        // Stable ids come from getItemId, so each row's id is its item's hashCode.
        setHasStableIds(true);
        // A null list becomes an empty one, so the size and get calls need no null checks.
        outlineItems = items != null ? items : new ArrayList<>(0);
        this.callback = callback;
    }

    public OutlineItem getItem(final int position) {
        if (isCorrectPosition(position)) {
            return outlineItems.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return outlineItems.size();
    }

    @Override
    public long getItemId(int position) {
        // Returns -1 for an index outside the list or for a view type other than CONTENT.
        if (isCorrectPosition(position)) {
            OutlineViewType viewType = OutlineViewType.fromInt(getItemViewType(position));
            switch (viewType) {
                case CONTENT: {
                    return outlineItems.get(position).hashCode();
                }
            }
        }
        return -1L;
    }

    @Override
    public int getItemViewType(int position) {
        return OutlineViewType.CONTENT.getValue();
    }

    public int getPositionByPageNumber(int pageNumber) {
        int position = -1;
        // Scans from the end for the last item whose page is strictly below pageNumber. With pages
        // 0, 3 and 7, a pageNumber of 5 gives 1, 3 gives 0, and 0 gives -1.
        for(int x = outlineItems.size() - 1; x >= 0; -- x) {
            if (pageNumber > outlineItems.get(x).getPage()){
                position = x;
                break;
            }
        }
        return position;
    }

    public int getSelectedPos() {
        return selectedPos;
    }

    protected boolean isCorrectPosition(int position) {
        return position > -1 && position < outlineItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((OutlineContentsHolder) holder).bind(position, getItem(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        OutlineViewType type = OutlineViewType.fromInt(viewType);
        OutlineContentsHolder holder;
        switch (type) {
            case CONTENT:
                holder = new OutlineContentsHolder(this, new OutlineItemView(parent.getContext()), type, callback);
                break;
            // Unknown types are logged but still get a content row, so the cast in
            // onBindViewHolder holds. bind then leaves such a row unfilled because its type is
            // NONE.
            default:
                Log.e(TAG, "Invalid viewType: " + viewType);
                holder = new OutlineContentsHolder(this, new OutlineItemView(parent.getContext()), type, callback);
                break;
        }
        return holder;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
    }

    public void setSelected(int position) {
        if (selectedPos != position) {
            // Does nothing if the position is unchanged. The old row is rebound without its
            // highlight, the new one with it.
            int previousPos = selectedPos;
            selectedPos = position;
            if (isCorrectPosition(previousPos)) {
                notifyItemChanged(previousPos);
            }
            notifyItemChanged(position);
        }
    }

    private static class OutlineContentsHolder extends RecyclerView.ViewHolder {
        private OutlineAdapter mOutlineAdapter;
        private View mItemView;
        private OutlineViewType mViewType;
        private ICallback mCallback;

        private OutlineItem mOutlineItem;

        OutlineContentsHolder(OutlineAdapter outlineAdapter, View itemView, OutlineViewType type, ICallback callback) {
            super(itemView);
            mOutlineAdapter = outlineAdapter;
            mItemView = itemView;
            mViewType = type;
            mCallback = callback;
        }

        void bind(int position, OutlineItem outlineItem) {
            // An out-of-range position gives a null item, and the row is left as it was.
            if (outlineItem != null) {
                mOutlineItem = outlineItem;
                switch (mViewType) {
                    case CONTENT: {
                        bindContent(position, mItemView, mOutlineItem);
                        break;
                    }
                    default:{
                        break;
                    }
                }
            }
        }

        void bindContent(int position, final View itemView, final OutlineItem outlineItem) {
            OutlineItemView itemViewHolder = (OutlineItemView) itemView;
            itemViewHolder.setTitle(outlineItem.getTitle());
            itemViewHolder.setPage(outlineItem.getPage());
            itemViewHolder.updateIndent(outlineItem.getLevel());

            // Recomputed on every bind, because a recycled row may still carry the highlight from
            // another position.
            int color = PackageUtils.getResources()
                    .getColor(mOutlineAdapter.getSelectedPos() == position ? R.color.orange02_50 : R.color.transparent);
            itemViewHolder.setBackgroundColor(color);

            itemViewHolder.setClickable(mCallback != null);
            // The page sent is the number stored on the view, one less than the label it displays.
            itemViewHolder.setOnClickListener(mCallback == null ? null : v -> {
                mCallback.onOutlinePageClicked(((OutlineItemView)v).getPageNum());
            });
        }
    }

    /**
     * Receives the page number that OutlineItemView.setPage stored for the clicked row.
     */
    public interface ICallback {
        void onOutlinePageClicked(final int pageNum);
    }
}
