/*
 * A frame, gone and disabled at first, that holds a list inside a SlidingPanel. A cursor adapter
 * turns each ContentsCursor row into a SuggestionsItemView. bindView reads the title, artist and
 * ID3 JSON from the row and asks the shared ThumbnailDownloader for a thumbnail file. It then
 * passes these values to the item's setters.
 */
package com.lanvilor.views.suggestions;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.lanvilor.app.R;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.core.ThumbnailDownloader;
import com.lanvilor.sdk.models.FileInfo;
import com.lanvilor.utils.MediaUtils;

public class SuggestionsView extends FrameLayout {

    private SlidingPanel slidingPanel;
    private SuggestionsCursorAdapter adapter;

    /**
     * Shared downloader instance. The adapter starts without a cursor, so bindView cannot run
     * before this field is assigned at the end of the constructor.
     */
    private final ThumbnailDownloader thumbnailLoader;

    public SuggestionsView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuggestionsView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_suggestions, this);
        ListView listView = (ListView) findViewById(R.id.listView);
        slidingPanel = (SlidingPanel) findViewById(R.id.sliding_layout);
        adapter = new SuggestionsCursorAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int position,
                    long id) {
                // Item clicks are ignored
            }
        });
        setVisibility(GONE);
        setEnabled(false);
        thumbnailLoader = ThumbnailDownloader.getInstance();
    }

    /**
     * Cursor adapter.
     */
    final class SuggestionsCursorAdapter extends CursorAdapter {

        public SuggestionsCursorAdapter(Context context) {
            // No initial cursor and no automatic requery, so the list stays empty until a cursor
            // is supplied.
            super(context, null, false);
        }

        @Override
        public final View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
            return new SuggestionsItemView(context);
        }

        @Override
        public final void bindView(final View view, final Context context, final Cursor cursor) {
            final SuggestionsItemView itemView = (SuggestionsItemView) view;
            // Rows must come from a ContentsCursor, since the cast fails for any other cursor
            // type.
            final ContentsCursor contentsCursor = (ContentsCursor) cursor;
            final String title = contentsCursor.getString("id3_title");
            final String artist = contentsCursor.getString("artist");
            // Requests the same extra-small size that the item view declares.
            final ThumbnailDownloader.ThumbnailResult thumbnailInfo = thumbnailLoader.getThumbnail(contentsCursor,
                SuggestionsItemView.getThumbnailSize(), true);
            // An empty or missing ID3 title falls back to the row's name.
            itemView.setTitle(!TextUtils.isEmpty(title) ? title : contentsCursor.getName());
            itemView.setArtist(artist);
            final String id3Info = contentsCursor.getString("id3_info");
            // Length stays 0 when id3_info is empty or Gson yields null, so the row still gets a
            // duration, formatted from zero.
            int length = 0;
            if (!TextUtils.isEmpty(id3Info)) {
                final FileInfo.Id3Tag fileInfo = MediaUtils.getGson().fromJson(id3Info, FileInfo.Id3Tag.class);
                if (fileInfo != null) {
                    length = fileInfo.getLength();
                }
            }
            final String duration = MediaUtils.formatDuration(length);
            itemView.setDuration(duration);
            // A null thumbnail result makes the item show its placeholder drawable.
            itemView.setThumbnail(thumbnailInfo != null ? thumbnailInfo.getFile() : null);
        }
    }
}
