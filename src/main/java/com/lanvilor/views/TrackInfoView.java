/*
 * Shows a track's title, artist, album and uploader in one inflated layout. Artist and album go to
 * a single combined text view when the layout has one; otherwise they go to two separate views,
 * and each is hidden when its value is empty. The uploader line is filled in two steps: a
 * background lookup finds the user, then an UploadedByRunnable writes the name on the UI thread.
 */
package com.lanvilor.views;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanvilor.app.R;
import com.lanvilor.client.CloudUser;
import com.lanvilor.platform.UserQueries;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ViewUtils;

public class TrackInfoView extends FrameLayout {

    private TextView titleView;
    private TextView artistView;
    private TextView artistAndAlbumView;
    private TextView albumView;
    /**
     * These hold the last artist and album written to the combined view, and cachedTitle receives
     * the album value. Only the combined-view path reads or updates them.
     */
    private String cachedTitle = null;
    private String cachedArtist = null;
    /**
     * Package-private so UploadedByRunnable can set its text and visibility.
     */
    TextView uploadedByView;

    public TrackInfoView(Context context) {
        this(context, null, 0);
    }

    public TrackInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrackInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflates into this view itself, so the findViewById calls below search the inflated
        // children. An id the layout lacks leaves its field null, and setArtistAndAlbum checks for
        // that null to choose its path.
        inflate(context, R.layout.view_track_info, this);

        titleView = (TextView) findViewById(R.id.titleTextView);
        artistAndAlbumView = (TextView) findViewById(R.id.artistAndAlbumTextView);
        artistView = (TextView) findViewById(R.id.artistTextView);
        albumView = (TextView) findViewById(R.id.albumTextView);
        uploadedByView = (TextView) findViewById(R.id.uploadedBy);
    }

    public final void setTitle(String title) {
        ViewUtils.setText(this.titleView, title);
    }

    public final void setArtistAndAlbum(String artist, String album) {
        if (artistAndAlbumView != null) {
            // Skip the update when both values match the cached ones
            if (TextUtils.equals(artist, cachedArtist) && TextUtils.equals(album, cachedTitle)) {
                return;
            } else {
                String artistAndAlbum;
                // Example: artist "Band" with album "Live" gives "Band • Live". An empty artist
                // leaves just "Live". Both empty gives null, which also hides the view.
                if (!TextUtils.isEmpty(artist) && !TextUtils.isEmpty(album)) {
                    artistAndAlbum = artist + " \u2022 " + album;
                } else if (!TextUtils.isEmpty(album)) {
                    artistAndAlbum = album;
                } else if (!TextUtils.isEmpty(artist)) {
                    artistAndAlbum = artist;
                } else {
                    artistAndAlbum = null;
                }

                ViewUtils.setText(artistAndAlbumView, artistAndAlbum);
                ViewUtils.setVisible(artistAndAlbumView, !TextUtils.isEmpty(artistAndAlbum));
                // The cache is stored only after a write, so a repeat call with the same pair
                // returns early without touching the view.
                cachedArtist = artist;
                cachedTitle = album;
            }

        } else {
            // The separate-view path keeps no cache and rewrites both views on every call.
            ViewUtils.setText(artistView, artist);
            ViewUtils.setText(albumView, album);
            ViewUtils.setVisible(artistView, !TextUtils.isEmpty(artist));
            ViewUtils.setVisible(albumView, !TextUtils.isEmpty(album));
        }
    }

    public final void loadUploadedBy(boolean showUploader, final String uploaderId) {
        // Nothing is hidden when skipping, so an uploader line set earlier stays as it was.
        if (!showUploader || TextUtils.isEmpty(uploaderId)) {
            return;
        }
        final TrackInfoView view = this;
        PackageUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread. A null result posts no UI update.
                final CloudUser user = UserQueries.findByUserId(uploaderId);

                if (user != null) {
                    // The view's context must be an Activity, because it is cast here for the
                    // ActivityRunnable.
                    PackageUtils.runInUIThread(new UploadedByRunnable(view, (Activity) getContext(), user.getDisplayName()));
                }
            }
        });
    }
}
