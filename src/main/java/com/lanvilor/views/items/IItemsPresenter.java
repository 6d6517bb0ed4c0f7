/*
 * Contract for a presenter that shows cursor-backed items. It receives adapters and a cursor,
 * creates and binds item and header views, manages an item menu and a placeholder view, and passes
 * user actions on to an OnItemInteractionListener.
 */
package com.lanvilor.views.items;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.lanvilor.core.ContentsCursor;
import com.lanvilor.core.GroupedContentsCursor;
import com.lanvilor.core.NewGroupedContentsCursor;
import com.lanvilor.views.items.list.ListItemMenuView;

import app.items.CursorListAdapter;

public interface IItemsPresenter {
    void setItemsAdapter(CursorListAdapter cloudAdapter);

    void setCursor(Cursor c);
    void navigateToPosition(int position);
    void setOnItemInteractionListener(OnItemInteractionListener listener);
    int getFirstVisiblePosition();
    void notifyDataSetChanged();
    View getItemsView();

    void setMenuCallback(ListItemMenuView.MenuActionListener actionListener);
    void hideMenu();

    void setPlaceHolder(View placeHolderView);
    void onHidePlaceHolder();

    void setNewItemsAdapter(CursorListAdapter newItemsAdapter);

    void clearAdapter();

    View createItemView();
    View createHeaderView();

    /**
     * One bind method covers items, and two header overloads cover the two grouped cursor types.
     */
    void bind(View itemView, ContentsCursor contentsCursor);
    void bindHeader(View headerView, GroupedContentsCursor contentsCursor);
    void bindHeader(View headerView, NewGroupedContentsCursor newContentsCursor);

    void onItemsViewParentSet(ViewGroup parent);

    OnItemInteractionListener getOnItemInteractionListener();

    /**
     * Callbacks identify items by source id; the is, can and has methods report the host's state
     * and which actions it allows.
     */
    interface OnItemInteractionListener {
        boolean onItemSelected(String sourceId, boolean isClick);
        boolean onItemLongClicked(String sourceId, boolean isClick);
        boolean onItemChecked(String sourceId, boolean checked);
        boolean onItemExpanded(String sourceId, boolean checked);

        void onItemOpened(String sourceId);

        void onItemMenuClicked(String sourceId, int position, View anchor);

        boolean isLoading();

        boolean isSelectionMode();
        boolean canSelectItems();
        boolean hasMenu();

        boolean canShare();
        boolean canDownload();
    }

    enum LoadingProgress
    {
        HIDE,
        IF_LOADING,
        SHOW
    }
}
