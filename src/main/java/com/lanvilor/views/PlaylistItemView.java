/*
 * Checkable row for a playlist track, built from list_item_playlist. The setters fill the text
 * fields. setActive swaps the track number for the equalizer and sets the checked state, and
 * setNowPlaying starts or stops the equalizer animation. Visibility and animation are controlled
 * separately, so a caller needs both methods to show a playing track.
 */
package com.lanvilor.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.lanvilor.app.R;
import com.lanvilor.utils.ViewUtils;

/**
 * Playlist item view
 */
public class PlaylistItemView extends CheckableFrameLayout implements Checkable {

    private TextView title;
    private TextView artist;
    private TextView album;
    private TextView duration;
    private TextView playlistNumber;
    private View divider;
    private EqualizerView nowPlaying;

    public PlaylistItemView(final Context context) {
        this(context, null);
    }

    public PlaylistItemView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaylistItemView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // Inflated in the constructor, so all the lookups below succeed at once. The setters
        // assume these ids exist in the layout.
        inflate(context, R.layout.list_item_playlist, this);

        title = (TextView) findViewById(R.id.title);
        playlistNumber = (TextView) findViewById(R.id.playlist_number);
        artist = (TextView) findViewById(R.id.track_artist);
        album = (TextView) findViewById(R.id.track_album);
        duration = (TextView) findViewById(R.id.track_duration);
        divider = findViewById(R.id.extraDividerTextView);
        nowPlaying = (EqualizerView) findViewById(R.id.now_playing);
    }

    public final void setTitle(final CharSequence text) {
        title.setText(text);
    }

    public final void setPlaylistNumber(final int number) {
        playlistNumber.setText(String.valueOf(number));
    }

    /**
     * @param artistName If empty, the artist field will be hidden.
     * @param albumName  If empty, the album field will be hidden. The divider between
     *                   artist and album is shown only when both are present.
     */
    public final void setArtistAndAlbum(final CharSequence artistName, final CharSequence albumName) {
        artist.setText(artistName);
        album.setText(albumName);

        // Null counts as empty. For example, artist "A" with album "" shows the artist but hides
        // both the album and the divider.
        boolean hasArtist = !TextUtils.isEmpty(artistName);
        boolean hasAlbum = !TextUtils.isEmpty(albumName);

        ViewUtils.setVisible(artist, hasArtist);
        ViewUtils.setVisible(album, hasAlbum);
        ViewUtils.setVisible(divider, hasArtist && hasAlbum);
    }

    public final void setDuration(final CharSequence text) {
        duration.setText(text);
    }

    public final void setActive(final boolean active) {
        // An active row hides the number and shows the equalizer, and its checked state follows
        // the active flag.
        ViewUtils.setVisible(playlistNumber, !active);
        ViewUtils.setVisible(nowPlaying, active);
        setChecked(active);
    }

    public final void setNowPlaying(final boolean playing) {
        if (playing) {
            // Changes only the animation; whether the equalizer is visible depends on setActive.
            nowPlaying.start();
        } else {
            nowPlaying.stop();
        }
    }
}
