/*
 * Turns a list of contents rows into a grid of item cells. It inflates a pinned or plain GridView
 * layout, binds each ContentsCursor row into a GridItemView, and routes taps, long presses and
 * overflow-menu taps to the OnItemInteractionListener. A scroll listener shows a separate footer
 * view once the grid reaches its end and the listener allows downloading. bind and the three click
 * handlers use listener without a null check, so setOnItemInteractionListener must be called
 * before any row is bound or tapped. setCursor expects an adapter to be set already through
 * setItemsAdapter or setNewItemsAdapter.
 */
package app.items.grid;

import app.adapters.BaseContentsAdapter;
import app.adapters2.GroupedGridHeaderAdapter;
import app.adapters2.NewGroupedGridHeaderAdapter;
import app.items.CursorListAdapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import com.lanvilor.app.R;
import com.lanvilor.client.CloudFile;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.core.GroupedContentsCursor;
import com.lanvilor.core.NewGroupedContentsCursor;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.LocalFileUtils;
import com.lanvilor.utils.MimeUtils;
import com.lanvilor.utils.UserUtils;
import com.lanvilor.views.GroupHeaderView;
import com.lanvilor.views.ListFooterView;
import com.lanvilor.views.items.IItemsPresenter;
import com.lanvilor.views.items.IProgressItem;
import com.lanvilor.views.items.ItemViewBinder;
import com.lanvilor.views.items.ItemsView;
import com.lanvilor.views.items.UploadProgressBinder;
import com.lanvilor.views.items.grid.GridItemView;
import com.lanvilor.views.items.list.ListItemMenuView;

public class GridItemsPresenter implements IItemsPresenter {
   private final GridView gridView;
   /**
    * Set only through setOnItemInteractionListener; only the scroll callbacks check it for null.
    */
   private IItemsPresenter.OnItemInteractionListener listener;
   private final ItemsView itemsView;
   /**
    * Starts true and is cleared after the first idle scroll state that finds items, so that check
    * runs once per presenter.
    */
   private boolean initialLoad = true;
   private final ListFooterView footerView;
   /**
    * Chosen at construction and fixed; it picks both the grid layout and whether adapters get
    * wrapped in a grouped header adapter.
    */
   private final boolean pinned;
   /**
    * Attached to each cell's overflow view in bind; it reads the owning GridItemView from the
    * clicked view's tag_parent tag and the row position stored under tag_position in bind.
    */
   private View.OnClickListener openClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
         GridItemView itemView = (GridItemView)view.getTag(R.id.tag_parent);
         int position = (Integer)itemView.getTag(R.id.tag_position);
         String sourceId = itemView.getSourceId();
         GridItemsPresenter.this.listener.onItemMenuClicked(sourceId, position, itemView.getOverflowView());
      }
   };
   /**
    * Tap on a ready cell: in selection mode, or when onItemChecked returns true, the item is
    * offered to onItemExpanded and the virus icon is refreshed if that returns true; in every
    * other case the item is opened.
    */
   private View.OnClickListener selectClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
         GridItemView itemView = (GridItemView)view;
         String sourceId = itemView.getSourceId();
         // The tag_is_file tag must hold a Boolean, or this unboxing throws.
         boolean isFile = ((Boolean)itemView.getTag(R.id.tag_is_file)).booleanValue();
         if(GridItemsPresenter.this.listener.isSelectionMode() || GridItemsPresenter.this.listener.onItemChecked(sourceId, isFile)) {
            if(GridItemsPresenter.this.listener.onItemExpanded(sourceId, isFile)) {
               itemView.refreshVirusIcon();
               return;
            }
         } else {
            GridItemsPresenter.this.listener.onItemOpened(sourceId);
            return;
         }

      }
   };
   /**
    * Offers the item to onItemExpanded and refreshes the virus icon if it accepts.
    */
   private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
         GridItemView itemView = (GridItemView)view;
         String sourceId = itemView.getSourceId();
         boolean isFile = ((Boolean)itemView.getTag(R.id.tag_is_file)).booleanValue();
         if(GridItemsPresenter.this.listener.onItemExpanded(sourceId, isFile)) {
            itemView.refreshVirusIcon();
         }

         // Always returns true, which consumes the long press so no ordinary click follows it.
         return true;
      }
   };

   public GridItemsPresenter(ItemsView itemsView, boolean pinned) {
      this.itemsView = itemsView;
      this.pinned = pinned;
      // Views are inflated with no parent; the grid is handed out by getItemsView and the footer
      // is attached to a parent only in onItemsViewParentSet.
      LayoutInflater inflater = (LayoutInflater)itemsView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      GridView grid;
      if(pinned) {
         grid = (GridView)inflater.inflate(R.layout.view_items_grid_pinned, (ViewGroup)null);
      } else {
         grid = (GridView)inflater.inflate(R.layout.view_items_grid, (ViewGroup)null);
      }

      this.gridView = grid;
      this.footerView = new ListFooterView(itemsView.getContext());
      this.gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
         @Override
         public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Runs only when the last adapter item is on screen; for example first 12, visible 8,
            // total 20 gives 12 + 8 == 20.
            if(firstVisibleItem + visibleItemCount == totalItemCount && GridItemsPresenter.this.listener != null && totalItemCount > 0) {
               boolean canDownload = GridItemsPresenter.this.listener.canDownload();
               // Probes a point one pixel inside the left padding and one pixel below where a
               // footer-height strip begins at the bottom; with height 1000 and footer height 60
               // the y coordinate is 941.
               int position = GridItemsPresenter.this.gridView.pointToPosition(PackageUtils.getResources().getDimensionPixelSize(R.dimen.grid_padding_left) + 1, GridItemsPresenter.this.gridView.getHeight() - PackageUtils.getResources().getDimensionPixelSize(R.dimen.footer_item_height) + 1);
               ListFooterView footer = GridItemsPresenter.this.footerView;
               boolean visible;
               // A negative position means no grid cell covers that point, so the bottom strip is
               // free and the footer is shown if the listener can download; otherwise it is
               // hidden.
               if(position < 0 && canDownload) {
                  visible = true;
               } else {
                  visible = false;
               }

               footer.setVisible(visible);
            }

         }

         @Override
         public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Scroll state 0 is the idle state; the canDownload result is not used here.
            if(GridItemsPresenter.this.initialLoad && GridItemsPresenter.this.listener != null && scrollState == 0 && GridItemsPresenter.this.itemsView.hasItems(view)) {
               GridItemsPresenter.this.listener.canDownload();
               GridItemsPresenter.this.initialLoad = false;
            }

         }
      });
   }

   @Override
   public void bind(View view, ContentsCursor cursor) {
      // Captured before the cursor moves and stored under tag_position for the overflow handler.
      int position = cursor.getPosition();
      GridItemView itemView = (GridItemView)view;
      String sourceId = cursor.getSourceId();
      itemView.setSourceId(sourceId, cursor.getLinkSourceId());
      boolean isFile = cursor.isFile();
      itemView.setFileFlag(isFile);
      // The selected flag for this row comes from the listener's onItemLongClicked answer.
      boolean selected = this.listener.onItemLongClicked(sourceId, isFile);
      boolean infected = CloudFile.isInfected(cursor.getVirusScanResult());
      boolean uploading;
      // Only files can be in the uploading state; folders always take the non-upload branches
      // below.
      if(isFile && cursor.isUploading()) {
         uploading = true;
      } else {
         uploading = false;
      }

      itemView.setPresenter(this);
      itemView.setSourceId(sourceId, cursor.getLinkSourceId());
      itemView.setTag(R.id.tag_position, Integer.valueOf(position));
      itemView.setTitle(cursor.getName());
      itemView.setInfected(infected);
      String mimeType = cursor.getMimeType();
      String extension = LocalFileUtils.getExtension(cursor.getName());
      int iconRes = MimeUtils.getIconRes(mimeType, cursor.getName());
      // Directories ignore the generic icon and pick a folder icon from the access column and
      // sharing state.
      if("inode/directory".equals(mimeType)) {
         String access = cursor.getString("access");
         String ownerId = cursor.getOwnerId();
         boolean shared;
         // Shared when the folder has members, or when it has an owner who is not the current
         // user; a null owner alone does not count as shared.
         if(cursor.getInt("has_members") > 0 || ownerId != null && !TextUtils.equals(ownerId, UserUtils.getId())) {
            shared = true;
         } else {
            shared = false;
         }

         // For example access "public", has_members 0 and the current user as owner gives
         // folder_public; an access value other than public or private falls back to
         // MimeUtils.getIconForMime.
         if("public".equals(access)) {
            if(shared) {
               iconRes = R.drawable.folder_public_shared;
            } else {
               iconRes = R.drawable.folder_public;
            }
         } else if("private".equals(access)) {
            if(shared) {
               iconRes = R.drawable.folder_private_shared;
            } else {
               iconRes = R.drawable.folder_private;
            }
         } else {
            iconRes = MimeUtils.getIconForMime(mimeType);
         }
      }

      boolean showThumbnail;
      // A thumbnail is loaded only when the listener allows sharing and the type is previewable or
      // the name ends in fb2; otherwise a null cursor is passed and only iconRes is shown.
      if(this.listener.canShare() && (MimeUtils.isPreviewable(mimeType) || "fb2".equalsIgnoreCase(extension))) {
         showThumbnail = true;
      } else {
         showThumbnail = false;
      }

      itemView.bindThumbnail(showThumbnail ? cursor : null, iconRes);
      itemView.setOverflowClickListener(this.openClickListener);
      itemView.setOverflowIcon(R.drawable.more_30);
      boolean local;
      // Marked local when source icons are hidden and the row comes from a media source.
      if(!this.itemsView.isShowSourceIcons() && cursor.isMediaSource()) {
         local = true;
      } else {
         local = false;
      }

      itemView.setLocal(local);
      // Cells are reused between rows, so progress state is cleared before the branch below sets
      // it again.
      itemView.setProgressState(IProgressItem.ProgressType.NONE, IProgressItem.ProgressState.NONE);
      // Uploading files get upload progress, other files go through ItemViewBinder, and folders
      // are made ready directly with their sync flag shown as favourite.
      if(uploading) {
         UploadProgressBinder.bind(itemView, cursor);
      } else if(isFile) {
         ItemViewBinder.bind(itemView, cursor, this.listener);
      } else {
         itemView.setReady(true);
         itemView.setFavourite(cursor.needsSync(), true);
      }

      // Only ready cells get the tap handler; the listener is cleared otherwise so a reused cell
      // does not keep one from an earlier row.
      if(itemView.isReady()) {
         itemView.setOnClickListener(this.selectClickListener);
      } else {
         itemView.setOnClickListener((View.OnClickListener)null);
      }

      itemView.setSelected(selected);
      // Background highlight from onItemSelected is applied only to rows that are not already
      // selected.
      if(!selected) {
         itemView.updateBackground(this.listener.onItemSelected(sourceId, isFile));
      }

      // A ready cell gets the long-press handler only when the listener has a menu; cells that are
      // not ready have it removed.
      if(itemView.isReady()) {
         if(this.listener.hasMenu()) {
            itemView.setOnLongClickListener(this.longClickListener);
         }
      } else {
         itemView.setOnLongClickListener((View.OnLongClickListener)null);
      }

      // The overflow view is tagged "file" or "folder" by row type.
      itemView.getOverflowView().setTag(isFile ? "file" : "folder");
   }

   @Override
   public void bindHeader(View view, GroupedContentsCursor cursor) {
      ((GroupHeaderView)view).setTitle(cursor.getName());
   }

   @Override
   public void bindHeader(View view, NewGroupedContentsCursor cursor) {
      ((GroupHeaderView)view).setTitle(cursor.getSectionName(cursor.getParentId()));
   }

   @Override
   public void clearAdapter() {
   }

   @Override
   public View createHeaderView() {
      return new GroupHeaderView(this.itemsView.getContext());
   }

   @Override
   public View createItemView() {
      View itemView = new GridItemView(this.gridView.getContext(), null);
      // MATCH_PARENT on both axes lets each cell fill the space the grid gives its column.
      itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      return itemView;
   }

   @Override
   public int getFirstVisiblePosition() {
      return this.gridView.getFirstVisiblePosition();
   }

   @Override
   public View getItemsView() {
      return this.gridView;
   }

   @Override
   public IItemsPresenter.OnItemInteractionListener getOnItemInteractionListener() {
      return this.listener;
   }

   @Override
   public void hideMenu() {
   }

   @Override
   public void navigateToPosition(int position) {
      this.gridView.setSelection(position);
   }

   @Override
   public void notifyDataSetChanged() {
      // Does nothing while no adapter is set.
      CursorListAdapter adapter = (CursorListAdapter)this.gridView.getAdapter();
      if(adapter != null) {
         adapter.notifyDataSetChanged();
      }

   }

   @Override
   public void onHidePlaceHolder() {
      this.footerView.setVisible(false);
   }

   @Override
   public void onItemsViewParentSet(ViewGroup parent) {
      // The footer goes into the parent container rather than into the grid; onScroll and
      // onHidePlaceHolder toggle its visibility.
      parent.addView(this.footerView);
   }

   @Override
   public void setCursor(Cursor cursor) {
      CursorListAdapter adapter = (CursorListAdapter)this.gridView.getAdapter();
      adapter.setCursor(cursor);
   }

   @Override
   public void setItemsAdapter(CursorListAdapter adapter) {
      // Passes this presenter to the adapter; setNewItemsAdapter does not make this call.
      adapter.setItemsPresenter(this);
      if(this.pinned) {
         // In pinned mode the adapter must be a BaseContentsAdapter, otherwise this cast throws.
         BaseContentsAdapter contentsAdapter = (BaseContentsAdapter)adapter;
         ContentsCursor cursor = contentsAdapter.getContentsCursor();
         // Wraps the contents adapter in a grouped header adapter with no header click listener
         // and feeds it the same contents cursor.
         GroupedGridHeaderAdapter headerAdapter = new GroupedGridHeaderAdapter(this.itemsView.getContext(), contentsAdapter, (app.adapters2.HeaderClickListener) null);
         headerAdapter.setGridView(this.gridView);
         headerAdapter.setCursor(cursor);
         this.gridView.setAdapter(headerAdapter);
      } else {
         this.gridView.setAdapter(adapter);
      }

   }

   @Override
   public void setMenuCallback(ListItemMenuView.MenuActionListener menuCallback) {
   }

   @Override
   public void setNewItemsAdapter(CursorListAdapter adapter) {
      if(this.pinned) {
         BaseContentsAdapter contentsAdapter = (BaseContentsAdapter)adapter;
         ContentsCursor cursor = contentsAdapter.getContentsCursor();
         NewGroupedGridHeaderAdapter headerAdapter = new NewGroupedGridHeaderAdapter(this.itemsView.getContext(), contentsAdapter);
         headerAdapter.setGridView(this.gridView);
         headerAdapter.setCursor(cursor);
         this.gridView.setAdapter(headerAdapter);
      } else {
         this.gridView.setAdapter(adapter);
      }

   }

   @Override
   public void setOnItemInteractionListener(IItemsPresenter.OnItemInteractionListener listener) {
      this.listener = listener;
   }

   @Override
   public void setPlaceHolder(View placeHolder) {
      // GridView shows this placeholder in place of the grid while the adapter is empty.
      this.gridView.setEmptyView(placeHolder);
   }
}
