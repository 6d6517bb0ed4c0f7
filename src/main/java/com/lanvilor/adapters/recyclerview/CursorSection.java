package com.lanvilor.adapters.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvilor.core.CursorWrapperEx;

/**
 * A section backed by a row of a sections cursor and the cursor of its items. Its header, items
 * and "more" cell are drawn by ViewBinders, which get both cursors moved to the bound row.
 */
public class CursorSection extends Section {

    /** Inflates and binds one kind of row of the section. */
    public abstract class ViewBinder {

        public abstract int getLayoutId();

        public abstract RecyclerView.ViewHolder createViewHolder(View view);

        public abstract void bindViewHolder(RecyclerView.ViewHolder viewHolder, CursorWrapperEx section,
                                            CursorWrapperEx items);
    }

    private static final int ROLE_HEADER = 0;
    private static final int ROLE_ITEM = 1;
    private static final int ROLE_MORE = 2;

    /** Puts a ViewBinder in a part of the section; the role gives the part's row count. */
    private final class BinderAdapter implements ViewAdapter<RecyclerView.ViewHolder> {
        private final ViewBinder binder;
        private final int role;

        BinderAdapter(ViewBinder binder, int role) {
            this.binder = binder;
            this.role = role;
        }

        @Override
        public boolean supportsViewType(ItemViewType viewType) {
            return true;
        }

        @Override
        public int getCount() {
            switch (role) {
                case ROLE_HEADER:
                    return 1;
                case ROLE_MORE:
                    return getDataCount() > getPreviewCount() ? 1 : 0;
                default:
                    return Math.min(getDataCount(), getPreviewCount());
            }
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(binder.getLayoutId(), parent, false);
            return binder.createViewHolder(view);
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder viewHolder, ItemViewType viewType, int position,
                                   int itemPositionInViewAdapter) {
            sectionCursor.moveToPosition(sectionRow);
            if (itemPositionInViewAdapter >= 0) {
                itemsCursor.moveToPosition(itemPositionInViewAdapter);
            }
            binder.bindViewHolder(viewHolder, sectionCursor, itemsCursor);
        }
    }

    private final CursorWrapperEx sectionCursor;
    private final CursorWrapperEx itemsCursor;
    private final int sectionRow;

    public CursorSection(String title, CursorWrapperEx section, CursorWrapperEx items) {
        super(title);
        this.sectionCursor = section;
        this.itemsCursor = items;
        this.sectionRow = section.getPosition();
    }

    @Override
    public int getDataCount() {
        return itemsCursor != null ? itemsCursor.getCount() : 0;
    }

    public CursorWrapperEx getItemsCursor() {
        return itemsCursor;
    }

    /** The index in the items cursor of a row inside the section, or -1 for a header or footer. */
    public int getItemIndex(ItemViewType viewType, int position) {
        return adjustPosition(viewType, position);
    }

    public void setHeaderBinder(ViewBinder binder) {
        setHeaderAdapter(new BinderAdapter(binder, ROLE_HEADER));
    }

    public void setItemBinder(ViewBinder binder) {
        setItemAdapter(new BinderAdapter(binder, ROLE_ITEM));
    }

    public void setMoreBinder(ViewBinder binder) {
        setMoreAdapter(new BinderAdapter(binder, ROLE_MORE));
    }
}
