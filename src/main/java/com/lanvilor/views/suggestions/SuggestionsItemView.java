/*
 * A checkable list row for one suggested track. The suggestions adapter fills it through its
 * setters: title, artist, duration text and a thumbnail loaded with Picasso.
 */
package com.lanvilor.views.suggestions;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilor.app.R;
import com.lanvilor.sdk.apis.FilesRequestBuilder;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.CheckableFrameLayout;
import com.squareup.picasso.Picasso;

import java.io.File;

public class SuggestionsItemView
    extends CheckableFrameLayout
    implements Checkable {

    /**
     * Views looked up once in the constructor from the inflated row layout; each setter writes
     * into one of them.
     */
    private ImageView thumbnailView;
    private TextView titleView;
    private TextView artistView;
    private TextView durationView;

    public SuggestionsItemView(final Context context) {
        this(context, null);
    }

    public SuggestionsItemView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuggestionsItemView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.list_item_play_suggestion, this);
        thumbnailView = (ImageView) findViewById(R.id.thumbnail);
        titleView = (TextView) findViewById(R.id.title);
        artistView = (TextView) findViewById(R.id.track_artist);
        durationView = (TextView) findViewById(R.id.track_duration);
    }

    public final void setTitle(final CharSequence title) {
        titleView.setText(title);
    }

    public final void setArtist(final CharSequence artist) {
        artistView.setText(artist);
        // Shows the artist line only when the value is neither null nor empty.
        ViewUtils.setVisible(artistView, !TextUtils.isEmpty(artist));
    }

    public final void setDuration(final CharSequence duration) {
        durationView.setText(duration);
    }

    public final void setThumbnail(final File thumbnail) {
        // With no file, the bundled placeholder drawable is loaded instead, so a recycled row does
        // not keep the previous track's image.
        if (thumbnail == null) {
            Picasso.with(getContext()).
                load(R.drawable.musc_suggest_icn).
                into(thumbnailView);
        } else {
            final Uri uri = Uri.fromFile(thumbnail);
            // A local file is loaded without Picasso's fade-in animation.
            Picasso.with(getContext()).
                load(uri).
                noFade().
                into(thumbnailView);
        }
    }

    /**
     * Get thumbnail size.
     */
    public static FilesRequestBuilder.ThumbnailSize getThumbnailSize() {
        // Static so the adapter can ask for this size when it requests a row's thumbnail, before
        // it binds the row.
        return FilesRequestBuilder.ThumbnailSize.XSMALL;
    }
}
