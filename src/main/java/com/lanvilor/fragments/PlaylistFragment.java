/*
 * Shows the player's playlist and keeps it in step with playback. The adapter holds its own copy
 * of the list, taken through Playlist.getCursor, along with the current index. That copy is
 * replaced on view creation and whenever the player layout reports a state change, and it is
 * closed when the view is destroyed.
 */
package com.lanvilor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.lanvilor.app.R;
import com.lanvilor.components.PlaybackController;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.core.MediaPlayerLayout;
import com.lanvilor.core.Playlist;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ConvertUtils;
import com.lanvilor.views.PlaylistItemView;

/**
 * The player's playlist, the current track marked, above the player controls.
 */
public class PlaylistFragment extends ContentFragment {

    private final PlaylistAdapter adapter = new PlaylistAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlist, container, false);
        ((ListView) view.findViewById(R.id.playlist)).setAdapter(adapter);
        ((MediaPlayerLayout) view.findViewById(R.id.media_player)).setStateListener(new MediaPlayerLayout.StateListener() {
            @Override
            public void onStateChanged(int state) {
                // The reload is posted to the UI thread, where the list reads the adapter.
                PackageUtils.runInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.reload();
                    }
                });
            }
        });
        adapter.reload();
        return view;
    }

    @Override
    public ContentsCursor getCursor() {
        Playlist playlist = PlaybackController.getInstance().getPlaylist();
        // Playlist.getCursor makes a new copy of the list on each call, positioned on the current
        // item.
        return playlist != null ? playlist.getCursor() : null;
    }

    @Override
    public String getSelectedSourceId() {
        return PlaybackController.getInstance().getCurrentSourceId();
    }

    @Override
    public void onDestroyView() {
        // The adapter's copy is released here; onCreateView takes a fresh one when the view is
        // created again.
        if (adapter.cursor != null) {
            adapter.cursor.close();
            adapter.cursor = null;
        }
        super.onDestroyView();
    }

    final class PlaylistAdapter extends BaseAdapter {
        private ContentsCursor cursor;
        private int current = -1;

        void reload() {
            Playlist playlist = PlaybackController.getInstance().getPlaylist();
            if (cursor != null) {
                // The previous copy is closed before being replaced, since each getCursor call
                // makes a new one.
                cursor.close();
            }
            cursor = playlist != null ? playlist.getCursor() : null;
            // With no playlist, -1 marks no row as active.
            current = playlist != null ? playlist.getIndex() : -1;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // With no cursor the count is 0, so the list never calls getView while cursor is null.
            return cursor != null ? cursor.getCount() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id; getItem returns null because rows are read straight
            // from the cursor.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PlaylistItemView view = convertView instanceof PlaylistItemView
                    ? (PlaylistItemView) convertView : new PlaylistItemView(parent.getContext());
            cursor.moveToPosition(position);
            // Numbers start at 1: row 0 shows 1.
            view.setPlaylistNumber(position + 1);
            view.setTitle(cursor.getSubtitle());
            view.setArtistAndAlbum(cursor.getString("artist", null), cursor.getString("album", null));
            long duration = cursor.getDurationSeconds();
            // A duration of zero or less shows an empty label.
            view.setDuration(duration > 0 ? ConvertUtils.formatDuration((int) duration) : "");
            view.setActive(position == current);
            return view;
        }
    }
}
