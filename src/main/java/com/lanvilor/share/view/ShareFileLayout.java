/*
 * Builds a share sheet as a four-column grid whose rows are, in order, an optional devices panel,
 * a users panel, a switcher row and one cell per share app. setup creates the adapter and adds the
 * fixed rows before reloadApps appends the apps, so apps always come after them. The static
 * appShareEnabled flag is flipped by ShareMenuListener from the switcher's popup menu, and it
 * picks between ShareTargetHistory's octet-stream and text app lists. Clicks on users, devices and
 * apps are forwarded to one ShareFileCallback.
 */
package com.lanvilor.share.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import devices.FoundDevice;
import app.share.ShareTarget;
import app.share.ShareTargetHistory;

import com.lanvilor.app.R;
import com.lanvilor.client.CloudUser;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShareFileLayout extends LinearLayoutCompat {

    /**
     * Process-wide rather than per layout: once the switcher menu changes it, every sheet built
     * later starts with the same choice. It only has an effect when isAppSource's other two
     * conditions hold.
     */
    static boolean appShareEnabled = true;
    /**
     * Assigned in setup at the same moment it is attached to the RecyclerView; the span lookup
     * below reads it.
     */
    private ShareFileAdapter adapter;
    private RecyclerView recyclerView;

    public ShareFileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareFileLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The inflated children must include a RecyclerView with id recycler_view, so setup can
        // only be called after inflation.
        recyclerView = findViewById(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        // Users, devices and the switcher span the whole row; apps take one cell each
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Maps the item's ordinal back to a ViewType. For example, with six apps each
                // header row stands alone, followed by a row of four app cells and a row of two.
                if (ShareFileAdapter.ViewType.valueOf(adapter.getItemViewType(position)) == ShareFileAdapter.ViewType.USER
                        || ShareFileAdapter.ViewType.valueOf(adapter.getItemViewType(position)) == ShareFileAdapter.ViewType.DEVICE
                        || ShareFileAdapter.ViewType.valueOf(adapter.getItemViewType(position)) == ShareFileAdapter.ViewType.SWITCHER) {
                    return 4;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * showUsers adds the devices panel and puts the users panel in search mode. Together with
     * !showLink it enables the switcher menu and the file app list, while showLink forces the text
     * list. Calling it again replaces the adapter with a fresh one.
     */
    public void setup(boolean showUsers, boolean showLink, ShareFileCallback listener) {
        adapter = new ShareFileAdapter(listener, showUsers, showLink);
        recyclerView.setAdapter(adapter);
        // The order of these adds fixes the row order: devices (if any), users, switcher, then
        // apps.
        if (showUsers) adapter.addDevicesItem();
        adapter.addUsersItem();
        adapter.addSwitcherItem();
        adapter.reloadApps();
    }

    /**
     * User row: onUserSelected, onAddUserClicked for search, onAddDevicesClicked for settings.
     * Device row: onFileShared, onMoreRequested for refresh. App cells: onAppRemoved while the
     * file list is shown, otherwise onAppAdded.
     */
    public interface ShareFileCallback {
        void onUserSelected(CloudUser user);

        void onFileShared(FoundDevice device);

        void onMoreRequested();

        void onAddUserClicked();

        void onAddDevicesClicked();

        void onAppAdded(ShareTarget app);

        void onAppRemoved(ShareTarget app);
    }

    /**
     * Header items carry null data and app items carry their ShareTarget; the view type of each
     * item is its ViewType ordinal.
     */
    static class ShareFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ShareFileCallback listener;
        private boolean showUsers;
        private boolean showLink;

        /**
         * Insertion order is display order; only reloadApps removes entries, and only APP ones.
         */
        private List<Item> items = new ArrayList();

        public ShareFileAdapter(ShareFileCallback listener, boolean showUsers, boolean showLink) {
            this.listener = listener;
            this.showUsers = showUsers;
            this.showLink = showLink;
        }

        /**
         * True only when users are shown, no link is shared and the static flag is on. It selects
         * the file app list and is passed to app cells as their checked state.
         */
        private boolean isAppSource() {
            return showUsers && !showLink && appShareEnabled;
        }

        /**
         * One listener per adapter; it flips the static flag and calls reloadApps on this adapter.
         */
        private PopupMenu.OnMenuItemClickListener menuListener = new ShareMenuListener(this);

        public void reloadApps() {
            // Drops the previous app cells but keeps the header rows in place, so repeated reloads
            // never duplicate apps.
            Iterator<Item> iterator = items.listIterator();
            while (iterator.hasNext()) {
                if (iterator.next().type == ViewType.APP) {
                    iterator.remove();
                }
            }

            List<ShareTarget> apps;
            // For example, showUsers=true and showLink=false with the flag on loads octet-stream
            // targets; any other combination loads text targets.
            if (isAppSource()) {
                apps = ShareTargetHistory.getOctetStreamTargets();
            } else {
                apps = ShareTargetHistory.getTextTargets();
            }

            for (int i = 0; i < apps.size(); i++) {
                ShareTarget app = apps.get(i);
                items.add(new Item(ViewType.APP, app));
            }

            notifyDataSetChanged();
        }

        /**
         * These append without notifying; setup calls them before reloadApps, whose
         * notifyDataSetChanged covers them too.
         */
        public void addDevicesItem() {
            items.add(new Item(ViewType.DEVICE, null));
        }

        public void addSwitcherItem() {
            items.add(new Item(ViewType.SWITCHER, null));
        }

        public void addUsersItem() {
            items.add(new Item(ViewType.USER, null));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type.ordinal();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewType type = ViewType.valueOf(getItemViewType(position));
            switch (type) {
                case USER:
                    ((UserViewHolder) holder).bind(showUsers);
                    break;
                case DEVICE:
                    ((DeviceViewHolder) holder).bind();
                    break;
                case SWITCHER:
                    ((SwitcherViewHolder) holder).bind(isAppSource(), showUsers && !showLink, menuListener);
                    break;
                case APP:
                    AppViewHolder appViewHolder = (AppViewHolder) holder;
                    // isAppSource doubles as the app's checked flag, which decides whether a click
                    // reports removal or addition.
                    appViewHolder.bind(isAppSource(), (ShareTarget) items.get(position).data);
                    break;
                default:
                    break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewType type = ViewType.valueOf(viewType);
            switch (type) {
                case USER:
                    RecyclerView.ViewHolder holder;
                    // The view_users_share root must be a UsersView because UserViewHolder.bind
                    // casts itemView to it; likewise view_devices_share must be a DevicesView.
                    holder = new UserViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_users_share, parent, false), listener);
                    return holder;
                case DEVICE:
                    holder = new DeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_devices_share, parent, false), listener);
                    return holder;
                case SWITCHER:
                    holder = new SwitcherViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_share_switcher, parent, false));
                    return holder;
                default:
                    // APP is the only type that reaches this branch.
                    return new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.share_file_item, parent, false), listener);
            }
        }

        /**
         * Switcher row: shows which app list is active and, when allowed, opens the popup that
         * changes it.
         */
        private static class SwitcherViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private boolean showMore;
            private PopupMenu.OnMenuItemClickListener menuListener;
            private TextView titleView;

            public SwitcherViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                titleView = itemView.findViewById(R.id.share_file_switcher_title);
            }

            public void bind(boolean isAppSource, boolean showMore, PopupMenu.OnMenuItemClickListener listener) {
                this.showMore = showMore;
                this.menuListener = listener;
                int titleResId = isAppSource ? R.string.share_file_via_app : R.string.share_link_via_app;
                // Drops the alpha byte and formats the color as six hex digits, so 0xFF112233
                // becomes #112233. The title string takes it as a format argument before HTML
                // parsing.
                final String colorString = String.format(
                        "#%06X",
                        0xFFFFFF & itemView.getResources().getColor(R.color.blue));
                String title = String.format(itemView.getResources().getString(titleResId), colorString);
                titleView.setText(Html.fromHtml(title));
                if (showMore) {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.input_more_50, 0);
                }
            }

            @Override
            public void onClick(View v) {
                // Taps do nothing unless showMore is set; the menu is anchored at the title and
                // its picks go to the adapter's ShareMenuListener.
                if (showMore) {
                    PopupMenu menu = new PopupMenu(itemView.getContext(), titleView, Gravity.RIGHT);
                    menu.inflate(R.menu.share_content_menu);
                    menu.setOnMenuItemClickListener(menuListener);
                    menu.show();
                }
            }
        }

        /**
         * One share app cell; checked holds the adapter's isAppSource at bind time.
         */
        private static class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            protected ImageView image;
            protected TextView title;
            private ShareTarget app;
            private ShareFileCallback listener;
            private boolean checked;

            public AppViewHolder(View itemView, ShareFileCallback listener) {
                super(itemView);
                itemView.setOnClickListener(this);
                image = itemView.findViewById(R.id.share_file_item_image);
                title = itemView.findViewById(R.id.share_file_item_name);
                this.listener = listener;
            }

            public void bind(boolean checked, ShareTarget item) {
                this.app = item;
                this.checked = checked;
                image.setImageDrawable(item.getIcon());
                title.setText(item.getName());
            }

            @Override
            public void onClick(View v) {
                // All work happens in the runnable passed to runInUIThread. An app with an empty
                // name is ignored; otherwise its name is recorded in history before the optional
                // callback is called.
                PackageUtils.runInUIThread(() -> {
                    if (!TextUtils.isEmpty(app.getName())) {
                        ShareTargetHistory.recordHistory(app.getName());
                        if (checked) {
                            if (listener != null) listener.onAppRemoved(app);
                        } else {
                            if (listener != null) listener.onAppAdded(app);
                        }
                    }
                });
            }
        }

        /**
         * Adapts UsersView's callbacks to the sheet's: settings maps to onAddDevicesClicked and
         * search maps to onAddUserClicked.
         */
        static class UserViewHolder extends RecyclerView.ViewHolder {

            private UsersView.UsersCallback userListener = new UsersView.UsersCallback() {
                @Override
                public void onSettingsClicked() {
                    if (listener != null) {
                        listener.onAddDevicesClicked();
                    }
                }

                @Override
                public void onSearchClicked() {
                    if (listener != null) {
                        listener.onAddUserClicked();
                    }
                }

                @Override
                public void onUserClicked(CloudUser user) {
                    if (listener != null) {
                        listener.onUserSelected(user);
                    }
                }
            };
            ShareFileCallback listener;

            public UserViewHolder(View itemView, ShareFileCallback listener) {
                super(itemView);
                this.listener = listener;
            }

            /**
             * isShowUsers becomes UsersView's search mode, which sets its title and hides the
             * settings icon.
             */
            public void bind(boolean isShowUsers) {
                UsersView view = (UsersView) itemView;
                view.setMode(isShowUsers, userListener);
            }
        }

        static class DeviceViewHolder extends RecyclerView.ViewHolder {

            ShareFileCallback listener;

            public DeviceViewHolder(View itemView, ShareFileCallback listener) {
                super(itemView);
                this.listener = listener;
            }

            public void bind() {
                DevicesView view = (DevicesView) itemView;
                view.setListener(deviceListener);
            }

            /**
             * Hands a chosen device and a refresh to the sheet's callback (onFileShared,
             * onMoreRequested).
             */
            private DevicesView.DevicesListener deviceListener = new DevicesView.DevicesListener() {
                @Override
                public void onDeviceClicked(FoundDevice device) {
                    // A device or refresh click needs a non-null listener, since it is called
                    // directly here.
                    listener.onFileShared(device);
                }

                @Override
                public void onRefreshClicked(View view) {
                    listener.onMoreRequested();
                }
            };
        }

        /**
         * Declaration order sets the ordinals that serve as the adapter's view types.
         */
        private enum ViewType {
            USER,
            DEVICE,
            APP,
            SWITCHER;

            /**
             * Linear search by ordinal; returns null for an int that matches no constant.
             */
            public static ViewType valueOf(int value) {
                for (ViewType e : ViewType.values()) {
                    if (e.ordinal() == value) {
                        return e;
                    }
                }
                return null;
            }
        }

        private class Item {
            private ShareFileAdapter.ViewType type;
            private Object data;

            public Item(ViewType type, Object data) {
                this.type = type;
                this.data = data;
            }
        }
    }
}
