/*
 * Users panel of the share sheet: a title, a settings icon and a four-column grid whose first cell
 * is a search button, followed by at most four users. setMode, called by the sheet on each bind,
 * sets search mode, the title, settings visibility and the callback. Users arrive separately
 * through submitUsers. Clicks are reported to the UsersCallback given to setMode.
 */
package com.lanvilor.share.view;

import app.async.Threads;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvilor.ads.AdsUiTask;
import com.lanvilor.app.R;
import com.lanvilor.client.CloudUser;
import com.lanvilor.core.AvatarLoader;
import com.lanvilor.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class UsersView extends LinearLayoutCompat {

    public static final int DEFAULT_MODE = 0;
    private TextView titleView;
    private ImageView settingsIcon;
    private RecyclerView recyclerView;
    private UserListAdapter adapter;
    /**
     * Starts true, so the settings icon ignores taps until setMode turns search mode off.
     */
    private boolean searchMode = true;
    private UsersCallback callback;

    public UsersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public UsersView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    // Adds the loaded users to the list
    public static void submitUsers(UsersView view, List users, UsersView target) {
        view.adapter.addUsers(users);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(R.id.share_title);
        settingsIcon = findViewById(R.id.share_settings);
        settingsIcon.setOnClickListener(v -> {
            if (searchMode) return;
            if (callback != null) {
                callback.onSettingsClicked();
            }
        });
        // Stays hidden until setMode is called with search off.
        ViewUtils.setVisible(settingsIcon, false);
        recyclerView = findViewById(R.id.share_files_users);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new UserListAdapter();
        recyclerView.setAdapter(adapter);
    }

    public void setMode(boolean search, UsersCallback callback) {
        this.searchMode = search;
        this.callback = callback;
        // Holders created after this call get the new callback; holders that already exist keep
        // the one they were built with.
        adapter.setCallback(callback);
        int titleResId;
        titleResId = search ? R.string.search_user_title : R.string.share_folder_with;
        Threads.postToMain(new AdsUiTask(this, 4));
        titleView.setText(titleResId);
        ViewUtils.setVisible(settingsIcon, !search);
    }

    private static class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<CloudUser> users = new ArrayList<>();
        private UsersCallback callback;

        public void addUsers(List<CloudUser> users) {
            for (CloudUser user : users) {
                if (!this.users.contains(user)) {
                    // getItemCount minus the search cell equals users.size(), so a user is added
                    // only while the list holds three or fewer. Sizes 0 to 3 accept, the list
                    // stops at four, and later users are skipped. Duplicates are detected with
                    // CloudUser.equals.
                    if (getItemCount() - 1 <= 3) {
                        this.users.add(user);
                    }
                }
            }
            notifyDataSetChanged();
        }

        public void setCallback(UsersCallback callback) {
            this.callback = callback;
        }

        @Override
        public int getItemCount() {
            // One extra cell for the search button at position 0.
            return 1 + users.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new UserItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.share_file_user_item, parent, false), callback);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            UserItemViewHolder userViewHolder = (UserItemViewHolder) holder;
            if (position == 0) {
                userViewHolder.bindSearch(position);
            } else {
                // Adapter positions are offset by one from the users list.
                userViewHolder.bindUser(users.get(position - 1), position);
            }
        }

        private static class UserItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            protected ImageView avatar;
            protected ImageView searchIcon;
            protected TextView nameView;
            private int position;
            private CloudUser user;
            private UsersCallback callback;

            public UserItemViewHolder(View itemView, UsersCallback callback) {
                super(itemView);
                itemView.setOnClickListener(this);

                avatar = itemView.findViewById(R.id.user_item_image);
                searchIcon = itemView.findViewById(R.id.search_item_image);
                nameView = itemView.findViewById(R.id.user_item_name);
                this.callback = callback;
            }

            public void bindUser(CloudUser item, int position) {
                this.user = item;
                this.position = position;
                ViewUtils.setVisible(avatar, true);
                ViewUtils.setVisible(searchIcon, false);
                boolean contactAvailable = false;
                // Numeric source ids are read as contact ids, so "42" loads the display photo of
                // contact 42 from the contacts provider. Non-numeric or null ids fail to parse and
                // fall back to AvatarLoader.loadAvatar.
                try {
                    Long.parseLong(item.getSourceId());
                    contactAvailable = true;
                } catch (NumberFormatException ignored) {
                }
                if (contactAvailable) {
                    Long id = Long.parseLong(item.getSourceId());
                    AvatarLoader.loadUriInto(Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id),
                            ContactsContract.Contacts.Photo.DISPLAY_PHOTO),
                            avatar,
                            R.drawable.noavatar);
                } else {
                    AvatarLoader.getInstance().loadAvatar(item.getSourceId(), avatar, true, R.drawable.noavatar);
                }
                nameView.setText(item.getShortName());
            }

            public void bindSearch(int position) {
                this.position = position;
                ViewUtils.setVisible(avatar, false);
                ViewUtils.setVisible(searchIcon, true);
                nameView.setText(R.string.search);
            }

            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // Uses the position stored at bind time; 0 always means the search cell.
                    if (position == 0) {
                        callback.onSearchClicked();
                    } else {
                        CloudUser item = this.user;
                        callback.onUserClicked(item);
                    }
                }
            }
        }
    }

    public interface UsersCallback {
        void onSettingsClicked();

        void onSearchClicked();

        void onUserClicked(CloudUser user);
    }
}
