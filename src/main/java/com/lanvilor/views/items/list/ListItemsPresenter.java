/*
 * Presents a folder's contents as a ListView of rows, each of which can open an inline action menu
 * beneath it. The constructor inflates the list (a pinned or plain layout) and attaches a footer
 * and a scroll listener; setItemsAdapter or setNewItemsAdapter then installs the adapter, which
 * calls back into bind and bindHeader for each row. menuPosition, menuItem and expandedSourceId
 * together track the single open menu: expandMenu sets them, collapseMenu clears them, and
 * setCursor collapses the menu when new data no longer matches it. bind and the click listeners
 * use the adapter and interaction listener without null checks, so both must be set before rows
 * are bound or tapped.
 */
package com.lanvilor.views.items.list;

import androidx.core.content.res.ResourcesCompat;

import animation.HeightAnimation;

import app.adapters.BaseContentsAdapter;

import app.adapters2.CloudSectionsHeaderAdapter;

import app.adapters2.GroupedHeaderAdapter;

import app.items.CursorListAdapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ListView;

import com.artifex.mupdfdemo.j_2;
import com.lanvilor.app.R;
import com.lanvilor.client.CloudFile;
import com.lanvilor.client.CloudItem;
import com.lanvilor.client.CloudUser;
import com.lanvilor.client.SourceItemMap;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.core.GroupedContentsCursor;
import com.lanvilor.core.NewGroupedContentsCursor;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.MimeUtils;
import com.lanvilor.utils.UserUtils;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.GroupHeaderView;
import com.lanvilor.views.ListFooterView;
import com.lanvilor.views.VisibilityListener;
import com.lanvilor.views.items.IItemsPresenter;
import com.lanvilor.views.items.IProgressItem;
import com.lanvilor.views.items.ItemViewBinder;
import com.lanvilor.views.items.ItemsView;
import com.lanvilor.views.items.UploadProgressBinder;

public class ListItemsPresenter implements IItemsPresenter {

    private final ItemsView itemsView;
    private final int menuAnimDuration;
    private ListFooterView footerView;
    private final ListView listView;
    /**
     * Chooses the pinned layout and, when set, makes the adapter setters wrap the given adapter in
     * a sectioned header adapter.
     */
    private boolean pinned;
    private IItemsPresenter.OnItemInteractionListener interactionListener;
    private CursorListAdapter adapter;
    /**
     * Starts true and is cleared the first time scrolling goes idle while the list has items, so
     * that check runs once per presenter.
     */
    private boolean autoLoadPending = true;
    /**
     * Adapter position of the row whose menu is open; -1 means no menu is open, and at most one is
     * open at a time.
     */
    private int menuPosition = -1;
    private ListItem menuItem;
    private ListItemMenuView.MenuActionListener menuCallback;
    /**
     * Kept alongside menuPosition so setCursor can tell whether a new cursor still holds the same
     * item at that position.
     */
    private String expandedSourceId; // Soure ID of item

    public ListItemsPresenter(ItemsView view, boolean pinned) {

        itemsView = view;
        this.pinned = pinned;

        LayoutInflater inflater = (LayoutInflater) itemsView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent; callers attach it through getItemsView.
        listView = (ListView) inflater.inflate(pinned
                ? R.layout.view_items_list_pinned
                : R.layout.view_items_list, null);

        // Only the unpinned list on tablet-mode resources gets the spacer header, and it shifts
        // every ListView position by one.
        if (PackageUtils.getResources().getBoolean(R.bool.items_view_tablet_mode) && !pinned) {
            // add margin to top of list view for tablet
            View titleSpacer = new View(itemsView.getContext());
            titleSpacer.setMinimumHeight(PackageUtils.getResources().getDimensionPixelSize(R.dimen.items_view_margin));
            titleSpacer.setBackgroundColor(ResourcesCompat.getColor(
                    PackageUtils.getResources(),
                    R.color.transparent,
                    null
            ));

            // Added as not selectable, so taps on the spacer are not treated as item clicks.
            listView.addHeaderView(titleSpacer, null, false);
            listView.setHeaderDividersEnabled(false);
        }

        footerView = new ListFooterView(itemsView.getContext());

        // The footer shows a loading indicator, which the scroll listener toggles when the end of
        // the list is reached.
        listView.addFooterView(footerView);
        listView.setFooterDividersEnabled(false);
        listView.setOnScrollListener(scrollListener);

        menuAnimDuration = PackageUtils.getResources().getInteger(R.integer.list_item_menu_anim_duration);
    }



    @Override
    public void bind(View view, ContentsCursor cursor) {
        // The cast holds only for views made by createItemView.
        ListItem listItem = (ListItem) view;
        int position = cursor.getPosition();
        ListItemView itemView = listItem.listItemView;

        String sourceId = cursor.getSourceId();
        boolean isFile = cursor.isFile();
        // The row's selected state is taken from the listener's onItemLongClicked result for this
        // item.
        boolean isSelected = interactionListener.onItemLongClicked(cursor.getSourceId(), isFile);
        boolean isInfected = CloudFile.isInfected(cursor.getVirusScanResult());
        // Only files can be uploading; folders never take the upload-progress branch.
        boolean isUploading = isFile && cursor.isUploading();

        itemView.setItemsPresenter(this);
        itemView.setSourceId(sourceId, cursor.getLinkSourceId());
        itemView.setTag(R.id.tag_parent, listItem);
        itemView.setTag(R.id.tag_position, position);
        itemView.setIsFile(isFile);
        itemView.setTitle(cursor.getName());
        itemView.setVirusState(isInfected);
        // The local marker is shown only when source icons are hidden and the cursor says the item
        // comes from a media source.
        itemView.setLocal(!itemsView.isShowSourceIcons() && cursor.isMediaSource());
        listItem.menuView.setBackgroundResource(cursor.isMediaSource()
            ? R.color.bg_list_local
            : R.color.bg_list);
        itemView.setInfoBarVisible(true);

        String mimeType = cursor.getMimeType();
        String fileName = cursor.getName();
        String fileExt  = LocalFileUtils.getExtension(fileName);

        int icon = MimeUtils.getIconRes(mimeType, cursor.getName());
        // Directories whose access is "public" or "private" replace the MIME icon with a folder
        // icon; any other access value keeps the icon from MimeUtils.
        if ("inode/directory".equals(mimeType)) {
            String access = cursor.getString("access");
            String ownerId = cursor.getOwnerId();
            final boolean hasMembers = (cursor.getInt("has_members") > 0);
            // A folder counts as shared when it has members or has a non-null owner other than the
            // current user, so a null owner counts as the user's own.
            final boolean isShared = hasMembers || !(ownerId == null || ownerId.equals(UserUtils.getId()));
            if ("public".equals(access)) {
                icon = isShared ? R.drawable.folder_public_shared : R.drawable.folder_public;
            } else if ("private".equals(access)) {
                icon = isShared ? R.drawable.folder_private_shared : R.drawable.folder_private;
            }
        }

        // Previewable types get a real thumbnail with the icon as fallback; the rest show only the
        // icon.
        if(canPreview(mimeType, fileExt)) {
            itemView.setThumbnail(cursor, icon);
        } else {
            itemView.setThumbnailPlaceholder(icon);
        }

        // The thumbnail is forced visible only when sharing is allowed as well as previewing.
        if(interactionListener.canShare() && canPreview(mimeType, fileExt)) {
            itemView.showThumbnail();
        }

        // Progress is reset first because views are recycled and may still show a previous row's
        // upload state.
        itemView.setProgressState(IProgressItem.ProgressType.NONE, IProgressItem.ProgressState.NONE);
        if (isUploading) {
            UploadProgressBinder.bind(itemView, cursor);
        } else {
            if(isFile) {
                ItemViewBinder.bind(itemView, cursor, interactionListener);
            } else {
                itemView.setDescriptionVisible(true);

                int rootFolderType = CloudItem.resolveRootType(cursor.getSourceId(),
                        cursor.getParentId(), cursor.getPath());

                // 4: folder shared with the current user
                if (rootFolderType == 4) {
                    SourceItemMap<CloudUser> names = (SourceItemMap<CloudUser>) cursor
                            .getAdditionalObj("CLOUD_USERS_MAP");
                    CloudUser cloudUser = names != null ? names.get(cursor.getOwnerId()) : null;
                    // With no usable owner display name, the row falls back to the child count,
                    // like any other folder.
                    if (cloudUser != null && !TextUtils.isEmpty(cloudUser.getDisplayName())) {
                        itemView.setShareOwner(cloudUser.getDisplayName());
                    } else {
                        bindSelectionMode(itemView, cursor.getInt("folder_num_children_and_files", 0));
                    }
                } else {
                    bindSelectionMode(itemView, cursor.getInt("folder_num_children_and_files", 0));
                }

                // The first argument is the cursor's needsSync flag, passed to setFavourite.
                itemView.setFavourite(cursor.needsSync(), true);
            }
        }

        // The "file" or "folder" tag on the overflow button lets handlers tell the item kind
        // apart.
        itemView.getOverflowButton().setTag(isFile ? "file" : "folder" );

        itemView.setOverflowClickListener(contextMenuClickListener);
        itemView.setOnClickListener(itemClickListener);

        // Views are recycled, so the row that owns the open menu is re-expanded without animation;
        // every other row has its scale view shrunk and its menu hidden.
        if (menuPosition == position) {
            expandMenu(listItem, position, false);
        } else {

            View scaleView = ViewUtils.findView(listItem, R.id.scale_view);
            // The layout height is written only when it is non-zero, which avoids invalidating
            // rows that are already collapsed.
            if (scaleView != null && scaleView.getLayoutParams().height != 0) {
                scaleView.getLayoutParams().height = 0;
                scaleView.invalidate();
            }

            ViewUtils.setVisible(listItem.menuView, false);
            listItem.listItemView.setOverflowClickListener(mOpenMenuClick);
            listItem.listItemView.setOverflowIcon(R.drawable.more_30);
        }

        // Rows next to the open menu are given their show or hide state even when that is "off",
        // to clear states left on recycled views.
        updateAdjacentState(view);

        itemView.setSelected(isSelected);
        if (!isSelected) {
            itemView.setSelectedBackground(interactionListener.onItemSelected(sourceId, isFile));
        }

        // Check and long-click handlers are wired only if the row is checkable and the listener
        // has a menu; a checkable row without a menu keeps whatever listeners it already had.
        if (itemView.isCheckable()) {
            if (interactionListener.hasMenu()) {
                itemView.setCheckClickListener(selectClickListener);
                itemView.setOnLongClickListener(itemLongClickListener);
            }
        } else {
            itemView.setCheckClickListener(null);
            itemView.setOnLongClickListener(null);
        }
    }

    @Override
    public void bindHeader(View view, GroupedContentsCursor cursor) {
        GroupHeaderView headerView = (GroupHeaderView) view;
        headerView.setTitle(cursor.getName());

        updateAdjacentState(view);
    }

    @Override
    public void bindHeader(View view, NewGroupedContentsCursor cursor) {
        GroupHeaderView headerView = (GroupHeaderView) view;
        headerView.setTitle(cursor.getSectionName(cursor.getParentId()));

        updateAdjacentState(view);
    }

    /**
     * The opener must carry its ListItemView under tag_parent, and that view must carry its
     * ListItem and position under the tags set in bind; the menu opens with animation.
     */
    public static void openMenuForView(ListItemsPresenter lip, View menuOpener){
        ListItemView itemView = (ListItemView)menuOpener.getTag(R.id.tag_parent);
        int position = (Integer) itemView.getTag(R.id.tag_position);
        ListItem listItem = (ListItem) itemView.getTag(R.id.tag_parent);
        lip.expandMenu(listItem, position, true);
    }

    @Override
    public View createHeaderView() {
        GroupHeaderView headerView = new GroupHeaderView(itemsView.getContext());
        return headerView;
    }

    @Override
    public View createItemView() {
        ListItem listItem = new ListItem(itemsView.getContext(), null);
        return listItem;
    }

    /**
     * Intentionally empty; the adapter is not released here.
     */
    @Override
    public void clearAdapter() {
    }

    @Override
    public int getFirstVisiblePosition() {
        return listView.getFirstVisiblePosition();
    }

    @Override
    public View getItemsView() {
        return listView;
    }

    @Override
    public IItemsPresenter.OnItemInteractionListener getOnItemInteractionListener() {
        return interactionListener;
    }

    @Override
    public void hideMenu() {
        // Does nothing when no menu is open; otherwise collapses it without animation.
        if (menuPosition >= 0 && menuItem != null) {
            collapseMenu(menuItem, menuPosition, false);
        }
    }

    @Override
    public void onHidePlaceHolder() {
        // Do nothing
    }

    @Override
    public void onItemsViewParentSet(ViewGroup parent) {
        // Do nothing
    }

    @Override
    public void navigateToPosition(int position) {
        listView.setSelection(position);
    }

    @Override
    public void notifyDataSetChanged() {
        // Requires an adapter set through one of the adapter setters.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setCursor(Cursor cursor) {

        // The open menu is collapsed when the cursor is null, shorter than menuPosition, or holds
        // a different source ID there; for example, a menu open at 5 on item A collapses if the
        // new cursor has item B at 5.
        if (menuPosition >= 0) {
            if (cursor == null) {
                collapseMenu(menuItem, menuPosition, false);
            } else {
                if (menuPosition >= cursor.getCount()) {
                    collapseMenu(menuItem, menuPosition, false);
                }
                // This check moves the cursor to menuPosition before it goes to the adapter and
                // assumes the cursor is a ContentsCursor.
                if (menuPosition < cursor.getCount() && cursor.moveToPosition(menuPosition)) {
                    String menuItemSourceId = ((ContentsCursor)cursor).getSourceId();
                    if(!TextUtils.equals(menuItemSourceId, expandedSourceId)){
                        collapseMenu(menuItem, menuPosition, false);
                    }
                }

            }
        }

        // The cursor goes to the adapter even after a collapse, so the list redraws from the new
        // data.
        adapter.setCursor(cursor);
    }

    @Override
    public void setItemsAdapter(CursorListAdapter listAdapter) {
        adapter = listAdapter;

        // When pinned, the field ends up holding the wrapping GroupedHeaderAdapter, built around
        // the contents adapter and its current cursor, so later getItemType and getContentsCursor
        // calls go through the wrapper.
        if (pinned) {
            BaseContentsAdapter contentsAdapter = (BaseContentsAdapter) listAdapter;
            ContentsCursor cursor = contentsAdapter.getContentsCursor();
            adapter = new GroupedHeaderAdapter(itemsView.getContext(), contentsAdapter, null);
            ((GroupedHeaderAdapter) adapter).setCursor(cursor);
        }

        adapter.setItemsPresenter(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void setNewItemsAdapter(CursorListAdapter listAdapter) {
        adapter = listAdapter;

        // Same wrapping as setItemsAdapter, but with section headers from
        // CloudSectionsHeaderAdapter.
        if (pinned) {
            BaseContentsAdapter contentsAdapter = (BaseContentsAdapter) listAdapter;
            ContentsCursor cursor = contentsAdapter.getContentsCursor();
            adapter = new CloudSectionsHeaderAdapter(itemsView.getContext(), contentsAdapter);
            ((CloudSectionsHeaderAdapter) adapter).setCursor(cursor);
        }

        adapter.setItemsPresenter(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void setMenuCallback(final ListItemMenuView.MenuActionListener callback) {
        if (callback != null) {
            // The callback is wrapped so that choosing a menu action first collapses the open menu
            // with animation, then forwards the choice.
            this.menuCallback = new ListItemMenuView.MenuActionListener() {
                @Override
                public void onCreateItemMenu(int position, Menu menu) {
                    callback.onCreateItemMenu(position, menu);
                }

                @Override
                public boolean onItemMenuSelected(String sourceId, int position, int menuItemIndex) {
                    collapseMenu(menuItem, menuPosition, true);
                    return callback.onItemMenuSelected(sourceId, position, menuItemIndex);
                }
            };
        } else {
            this.menuCallback = null;
        }
    }

    @Override
    public void setOnItemInteractionListener(IItemsPresenter.OnItemInteractionListener listener) {
        interactionListener = listener;
    }

    @Override
    public void setPlaceHolder(View placeholder) {
        listView.setEmptyView(placeholder);
    }

    /**
     * State is cleared before any view work, so bookkeeping stays correct even when the row view
     * is null or has no scale view; prevPos is read before menuPosition is reset.
     */
    private void collapseMenu(final ListItem listItem, final int position, boolean animated) {
        int prevPos = adapter.getItemType(this.menuPosition);
        this.menuPosition = -1;
        this.expandedSourceId = null;
        this.menuItem = null;

        if (listItem == null) {
            return;
        }

        View scaleView = listItem.findViewById(R.id.scale_view);

        if (scaleView == null) {
            return;
        }

        if (animated) {
            // The animated path shrinks the scale view to zero, updates the neighbours when the
            // animation starts, and hides the menu view only when it ends, so the menu stays
            // visible while shrinking.
            HeightAnimation heightAnimation = new HeightAnimation(scaleView, 0);
            heightAnimation.setDuration(menuAnimDuration);
            heightAnimation.play();
            heightAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    updateAdjacentItems(prevPos, false, true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // no need
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ViewUtils.setVisible(listItem.menuView, false);
                }
            });
        } else {
            // Without animation, the neighbours, height and menu visibility all change at once.
            updateAdjacentItems(prevPos, false, false);

            scaleView.getLayoutParams().height = 0;
            scaleView.invalidate();

            ViewUtils.setVisible(listItem.menuView, false);
        }

        // Once collapsed, the row's overflow button reopens the menu at the same position with
        // animation.
        listItem.listItemView.setOverflowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandMenu(listItem, position, true);
            }
        });
        listItem.listItemView.setOverflowIcon(R.drawable.more_30);
    }

    /**
     * Expects the clicked view to carry its ListItemView under tag_parent, and hands the overflow
     * button to the listener, for example as a popup anchor.
     */
    private View.OnClickListener contextMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ListItemView itemView = (ListItemView) v.getTag(R.id.tag_parent);
            int position = (Integer) itemView.getTag(R.id.tag_position);
            String sourceId = itemView.getSourceId();

            interactionListener.onItemMenuClicked(sourceId, position, itemView.getOverflowButton());
        }
    };

    /**
     * The child count is shown only when the listener allows selection; otherwise the whole info
     * bar is hidden.
     */
    private void bindSelectionMode(ListItemView listItemView, int selectionNumber) {
        if (interactionListener.canSelectItems()) {
            listItemView.setInfoBarVisible(true);
            listItemView.setChildrenCount(selectionNumber);
        } else {
            listItemView.setInfoBarVisible(false);
        }
    }

    private View.OnClickListener mOpenMenuClick = new j_2(this, 11);

    /**
     * A tap while any menu is open only collapses that menu. In selection mode, or when
     * onItemChecked claims the tap, the item is toggled through onItemExpanded. Otherwise the item
     * is opened. The view must hold a Boolean under tag_is_file.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ListItemView itemView = (ListItemView) v;
            String itemSourceId = itemView.getSourceId();
            int position = (Integer) itemView.getTag(R.id.tag_position);
            boolean isFile = (Boolean) itemView.getTag(R.id.tag_is_file);

            if (menuPosition >= 0) {
                collapseMenu(menuItem, menuPosition, true);
                return;
            }

            if (interactionListener.isSelectionMode() || interactionListener.onItemChecked(itemSourceId, isFile)) {
                if (interactionListener.onItemExpanded(itemSourceId, isFile)) {
                    itemView.resetCheck();
                }
                return;
            }

            interactionListener.onItemOpened(itemSourceId);
        }
    };

    /**
     * Always returns true, so the long press is consumed and never also fires as a click.
     */
    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            ListItemView itemView = (ListItemView) v;
            String itemSourceId = itemView.getSourceId();
            boolean isFile = (Boolean) itemView.getTag(R.id.tag_is_file);

            if (interactionListener.onItemExpanded(itemSourceId, isFile)) {
                itemView.resetCheck();
            }
            return true;
        }
    };
    /**
     * fb2 files count as previewable by extension, case-insensitively, whatever their MIME type.
     */
    private static boolean canPreview(String mimeType, String fileExt) {
        return MimeUtils.isPreviewable(mimeType) || "fb2".equalsIgnoreCase(fileExt);
    }
    /**
     * Attached to the check control, which must carry its ListItemView under tag_parent.
     */
    private View.OnClickListener selectClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ListItemView itemView = (ListItemView) v.getTag(R.id.tag_parent);
            String itemSourceId = itemView.getSourceId();
            boolean isFile = (Boolean) itemView.getTag(R.id.tag_is_file);

            if (interactionListener.onItemExpanded(itemSourceId, isFile)) {
                itemView.resetCheck();
            }
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // totalItemCount includes header and footer rows; for example first 10 plus 5 visible
            // equals a total of 15, which means the last row is on screen.
            if (firstVisibleItem + visibleItemCount == totalItemCount
                    && interactionListener != null
                    && totalItemCount > 0) {
                boolean hasItems = itemsView.hasItems(view);
                boolean canDownload = interactionListener.canDownload();
                footerView.setLoadingVisible(hasItems && canDownload);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Fires once, on the first idle scroll state while items exist; the canDownload result
            // is not used here.
            if (autoLoadPending && interactionListener != null
                    && scrollState == SCROLL_STATE_IDLE && itemsView.hasItems(view)) {
                interactionListener.canDownload();
                autoLoadPending = false;
            }
        }
    };

    /**
     * Neighbours are found by their plain view tag equal to position minus or plus one, as an
     * Integer, and must implement VisibilityListener; the row above gets the show state and the
     * row below gets the hide state, with the second argument set to !animated.
     */
    private void updateAdjacentItems(int position, boolean on, boolean animated) {
        View item = listView.findViewWithTag(position - 1);
        if (item != null) {
            ((VisibilityListener) item).onShowStateChanged(on, !animated);
        }

        item = listView.findViewWithTag(position + 1);
        if (item != null) {
            ((VisibilityListener) item).onHideStateChanged(on, !animated);
        }
    }

    /**
     * The view's plain tag must be an Integer; the open menu's reference value comes from
     * adapter.getItemType, not from menuPosition itself.
     */
    private void updateAdjacentState(View view) {
        VisibilityListener visibilityListener = (VisibilityListener) view;
        int openMenuPubLicationItemPosition = menuPosition >= 0
                ? adapter.getItemType(menuPosition)
                : -1;
        int itemPosition = (Integer) view.getTag();
        // For example, with a reference value of 6, the row tagged 5 gets show true, the row
        // tagged 7 gets hide true, and every other row gets false for both.
        boolean show = openMenuPubLicationItemPosition >= 0 && itemPosition == openMenuPubLicationItemPosition - 1;
        visibilityListener.onShowStateChanged(show, true);
        show = openMenuPubLicationItemPosition >= 0 && itemPosition == openMenuPubLicationItemPosition + 1;
        visibilityListener.onHideStateChanged(show, true);
    }

    /**
     * Any menu open on another row is collapsed first, without animation. If the cursor cannot
     * reach the position, the menu is collapsed and nothing opens. Otherwise the state is
     * recorded, the menu is bound, and the scale view grows to the row's current height.
     */
    private void expandMenu(final ListItem listItem, final int position, boolean animated) {
        int prevPos = this.menuPosition;
        if (prevPos >= 0 && prevPos != position) {
            collapseMenu(menuItem, prevPos, false);
        }

        ContentsCursor cursor = adapter.getContentsCursor();
        if (cursor == null || !cursor.moveToPosition(position)) {
            // After the earlier collapse, menuPosition may already be -1 at this point.
            collapseMenu(menuItem, menuPosition, true);
            return;
        }
        this.expandedSourceId = cursor.getSourceId();
        this.menuPosition = position;
        this.menuItem = listItem;

        final int itemPos = adapter.getItemType(position);

        String itemSourceId = listItem.listItemView.getSourceId();
        // Binding with menuCallback means actions go through the wrapper from setMenuCallback,
        // which collapses the menu first.
        listItem.menuView.bind(itemSourceId, position, menuCallback);
        ViewUtils.setVisible(listItem.menuView, true);

        View scaleView = listItem.findViewById(R.id.scale_view);
        if (animated) {
            // The target height is the row's current measured height, so a row not yet laid out
            // expands to zero.
            HeightAnimation heightAnimation = new HeightAnimation(scaleView, listItem.listItemView.getHeight());
            heightAnimation.setDuration(menuAnimDuration);
            heightAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    updateAdjacentItems(itemPos, true, true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // no need
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            heightAnimation.play();
        } else {
            updateAdjacentItems(itemPos, true, false);

            scaleView.getLayoutParams().height = listItem.listItemView.getHeight();
            scaleView.invalidate();
        }

        // While open, the overflow button collapses the menu, and its icon switches to the smaller
        // more_15 drawable.
        listItem.listItemView.setOverflowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collapseMenu(listItem, position, true);
            }
        });
        listItem.listItemView.setOverflowIcon(R.drawable.more_15);
    }
}
