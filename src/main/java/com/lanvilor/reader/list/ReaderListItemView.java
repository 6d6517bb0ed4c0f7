/*
 * Renders one row of the reader list. The constructor inflates the row layout and caches its child
 * views; the presenter's bind then fills the text through templateGeneral or templateProgress,
 * colours the row with setState, and sets the thumbnail. The row stores its identity as view tags
 * (source id, position and a file flag), so listeners shared by all rows can tell which item was
 * clicked. A weak reference lets the row reach its presenter without keeping it alive, and
 * detaching from the window clears the row's click listeners. Several interface callbacks do
 * nothing here.
 */
package com.lanvilor.reader.list;


import android.content.Context;
import androidx.core.content.res.ResourcesCompat;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.items.FavouriteSettable;

import com.lanvilor.R;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.sdk.apis.FilesRequestBuilder;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ConvertUtils;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.CancellableProgressBar;
import com.lanvilor.views.FavouriteButton;
import com.lanvilor.views.items.IItemsPresenter;
import com.lanvilor.views.items.IProgressItem;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;

public class ReaderListItemView extends RelativeLayout implements FavouriteSettable, IProgressItem {

    private Button accept;
    private Button reject;
    private TextView title;
    private TextView author;
    private TextView message;
    private ImageView overflow;
    private Button cancelRetry;
    private Button retry;
    private TextView details;
    private ImageView downloadStatus;
    private ImageView thumbnailImageView;
    private ImageView thumbnailDefView;
    private View generalLayout;
    private View shareWithMeLayout;
    private View progressLayout;
    private View thumbnailLayout;
    private CancellableProgressBar cancellableProgressBar;
    /**
     * Held weakly so that a row kept by the list does not stop the presenter from being garbage
     * collected; getItemsPresenter returns null once the presenter is gone or if it was never set.
     */
    private WeakReference<IItemsPresenter> itemsPresenterRef;

    /**
     * Last size passed to setSizeInfo. It stays null until one arrives, and setProgressInfo does
     * nothing while it is null.
     */
    private Long sizeInfo = null;

    public ReaderListItemView(Context context) {
        this(context, null);
    }

    public ReaderListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors chain to this one, which runs init so the child-view fields are set before
     * any other method uses them.
     */
    public ReaderListItemView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    public void setFavourite(boolean toSet, boolean animate) {
        // do nothing
    }

    public void setFavouriteButtonCallback(View targetView,
        FavouriteButton.OnFavouriteChangeListener favouriteChangeListener) {
        // Do nothing
    }

    /**
     * Always true, so the presenter's bind always attaches the item click listener to this row.
     */
    public boolean isReady() {
        // Do nothing
        return true;
    }

    public void setReady(boolean ready) {
        // Do nothing
    }

    @Override
    public String getSourceId() {
        // Reads the tag written by setSourceId; it is null for a row that has never been bound.
        return (String) getTag(R.id.tagSourceId);
    }

    /**
     * @see IProgressItem#setOnCancelProgress(com.lanvilor.views.items.IProgressItem.ProgressListener)
     */
    public void setOnCancelProgress(final ProgressListener callback) {
        // Do nothing
    }

    /**
     * @see IProgressItem#setProgressUpdateCallback(IProgressItem.ProgressItemMarker)
     */
    public void setProgressUpdateCallback(final ProgressItemMarker marker) {
        // Do nothing
    }

    /**
     * @see IProgressItem#setOverflowButtonVisible(boolean)
     */
    @Override
    public void setOverflowButtonVisible(boolean visible) {
        ViewUtils.setVisible(overflow, visible);
    }

    @Override
    public void setIndeterminate(final boolean on) {
        cancellableProgressBar.setIndeterminate(on);
    }


    /**
     * @see IProgressItem#setProgress(ProgressType, long, long)
     */
    @Override
    public void setProgress(final ProgressType type, final long current,
            final long all) {
        cancellableProgressBar.updateProgress(type, current, all);
    }

    /**
     * @see IProgressItem#setProgressState(ProgressType, ProgressState)
     */
    @Override
    public void setProgressState(final ProgressType type,
            final ProgressState state) {
        cancellableProgressBar.notifyState(type, state);
    }

    /**
     * Set up progress visibility.
     */
    @Override
    public void setProgressVisible(boolean visible) {
        // This writes the template text into details and makes the progress layout visible. The
        // visibility calls below then override that, so with visible false the layout ends up
        // hidden, but the details text has still been replaced.
        templateProgress(PackageUtils.getResources().getString(R.string.array_works_template, ""));

        ViewUtils.setVisible(progressLayout, visible);
        ViewUtils.setVisible(cancellableProgressBar, visible);
        ViewUtils.setVisible(details, visible);

    }

    public void setProgressOnly(boolean on) {
        cancellableProgressBar.setCancelVisible(on);
    }

    public void setFavouritesButtonVisible(boolean visible) {
        ViewUtils.setVisible(progressLayout, visible);
        ViewUtils.setVisible(cancellableProgressBar, visible);
    }

    /**
     * Local-item styling, chosen by setState when the cursor reports a media source: local
     * background and text colour, plus the open_avaible icon in the status slot.
     */
    public void hasLocalFile() {

        ViewUtils.setVisible(generalLayout, true);
        ViewUtils.setVisible(shareWithMeLayout, false);
        ViewUtils.setVisible(downloadStatus, true);

        generalLayout.setBackgroundResource(R.drawable.selector_local_item);

        title.setTextColor(ResourcesCompat.getColor(getResources(), R.color.reader_local_item_text, null));
        author.setTextColor(ResourcesCompat.getColor(getResources(), R.color.reader_local_item_text, null));
        details.setTextColor(ResourcesCompat.getColor(getResources(), R.color.reader_local_item_text, null));
        downloadStatus.setImageResource(R.drawable.open_avaible);
    }

    /**
     * Account-only styling: white selector, title, owner and details colours, and the gray
     * download icon.
     */
    public void hasAccount() {

        ViewUtils.setVisible(generalLayout, true);
        ViewUtils.setVisible(shareWithMeLayout, false);
        ViewUtils.setVisible(downloadStatus, true);

        generalLayout.setBackgroundResource(R.drawable.selector_white_item);

        title.setTextColor(ResourcesCompat.getColor(getResources(), R.color.folder_general_title, null));
        author.setTextColor(ResourcesCompat.getColor(getResources(), R.color.folder_general_owner, null));
        details.setTextColor(ResourcesCompat.getColor(getResources(), R.color.split_details, null));
        downloadStatus.setImageResource(R.drawable.gray_download);
    }

    /**
     * Same as hasAccount except for the green status icon, which setState uses when a local copy
     * also exists.
     */
    public void hasAccountAndLocalFile() {

        ViewUtils.setVisible(generalLayout, true);
        ViewUtils.setVisible(shareWithMeLayout, false);
        ViewUtils.setVisible(downloadStatus, true);

        generalLayout.setBackgroundResource(R.drawable.selector_white_item);

        title.setTextColor(ResourcesCompat.getColor(getResources(), R.color.folder_general_title, null));
        author.setTextColor(ResourcesCompat.getColor(getResources(), R.color.folder_general_owner, null));
        details.setTextColor(ResourcesCompat.getColor(getResources(), R.color.split_details, null));
        downloadStatus.setImageResource(R.drawable.green_download);
    }

    /**
     * Hides the progress layout and forces details visible. The presenter passes an empty author
     * for book rows, and null author and details for non-file rows.
     */
    public void templateGeneral(String t, String a, String d) {

        ViewUtils.setVisible(shareWithMeLayout, false);
        ViewUtils.setVisible(progressLayout, false);

        ViewUtils.setText(title, t);
        ViewUtils.setText(author, a);
        ViewUtils.setText(details, d);

        ViewUtils.setVisible(details, true);

    }

    /**
     * Shows the progress layout with t as the details text; title and author are left as they
     * were.
     */
    public void templateProgress(String t) {

        ViewUtils.setVisible(shareWithMeLayout, false);
        ViewUtils.setVisible(progressLayout, true);

        ViewUtils.setText(details, t);

    }



    /**
     * Shows the placeholder and hides the real thumbnail; INVISIBLE keeps its space in the layout.
     * The branch order matches setState. A media source gets a white background and a
     * half-transparent icon; otherwise the background is grey at full opacity, and the white icon
     * is used only when a local file exists.
     */
    public void setDefaultThumbnailByState(ContentsCursor contentsCursor) {

        ViewUtils.setVisible(thumbnailDefView, true);
        thumbnailImageView.setVisibility(View.INVISIBLE);

        if (contentsCursor.isMediaSource()) {
            thumbnailLayout.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.white_inner_item, null));
            thumbnailDefView.setImageResource(R.drawable.ic_download_thumbnail);
            thumbnailDefView.setAlpha(0.5f);
        } else if (contentsCursor.localFileExists()) {
            thumbnailLayout.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.grey_inner_item, null));
            thumbnailDefView.setImageResource(R.drawable.ic_download_thumbnail_white);
            thumbnailDefView.setAlpha(1f);
        } else {
            thumbnailLayout.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.grey_inner_item, null));
            thumbnailDefView.setImageResource(R.drawable.ic_download_thumbnail);
            thumbnailDefView.setAlpha(1f);
        }
    }

    @Override
    public void setSizeInfo(final Long sizeInfo) {
        // Counts as changed whenever nothing is stored yet, even if the new value is also null.
        // For example, a stored 2048 and a new 2048 cause no update, while a new 4096 is stored
        // and formatted. A null argument is stored, but no text is formatted for it.
        boolean isChanged = this.sizeInfo == null || !this.sizeInfo.equals(sizeInfo);
        if (isChanged) {
            this.sizeInfo = sizeInfo;
            if (sizeInfo != null) {
                setAdvInfo(ConvertUtils.formatFileSize(sizeInfo));
            }
        }
    }

    @Override
    public void setProgressInfo(float percent) {
        if (sizeInfo != null) {
            // Bytes done come from the fraction: a sizeInfo of 2000 and a percent of 0.25 give
            // 500, formatted as a ratio of 500 to 2000. The cast truncates, so 0.0004 of 2000
            // gives 0, yet the ratio branch is still taken because percent is above zero.
            long progress = (long) (sizeInfo * percent);
            if (percent > 0) {
                setAdvInfo(ConvertUtils.formatSizeRatio(progress, sizeInfo));
            } else {
                setAdvInfo(ConvertUtils.formatFileSize(sizeInfo));
            }
        }
    }

    public long getProgress() {
        return cancellableProgressBar.getProgress();
    }

    @Override
    public void setAdvInfo(String info) {
        // Do nothing
    }

    public void setOnOverflowButtonClick(View.OnClickListener listener) {
        overflow.setOnClickListener(listener);
    }

    public FilesRequestBuilder.ThumbnailSize getThumbnailSize() {
        // The same small size for every row; the presenter passes it to the thumbnail downloader.
        return FilesRequestBuilder.ThumbnailSize.SMALL;
    }

    @Override
    public void setSourceId(String sourceId, String secondarySourceId) {
        // The id goes into a view tag, which getSourceId and the presenter's click listeners read
        // back, and into the progress bar as its primary key, with the second id as its secondary
        // key.
        setTag(R.id.tagSourceId, sourceId);
        cancellableProgressBar.setPrimaryKey(sourceId);
        cancellableProgressBar.setSecondaryKey(secondarySourceId);
    }

    private void init(Context context) {

        // Inflates into this view as parent, so the lookups below search the inflated children;
        // each cast assumes that id exists with that widget type.
        RelativeLayout.inflate(context, R.layout.view_book_list_item, this);

        accept = (Button) findViewById(R.id.accept);
        reject = (Button) findViewById(R.id.reject);
        title = (TextView) findViewById(R.id.title);
        author = (TextView) findViewById(R.id.author);
        message = (TextView) findViewById(R.id.message);
        overflow = (ImageView) findViewById(R.id.overflow);
        // Points the overflow button back at this row, so the presenter's single overflow listener
        // can recover the row from the clicked button.
        overflow.setTag(R.id.overflow_cursor_tag, this);

        cancellableProgressBar = (CancellableProgressBar) findViewById(R.id.cancellable_progress_bar);
        cancelRetry = (Button) findViewById(R.id.cancel_button);
        retry = (Button) findViewById(R.id.retry_button);
        details = (TextView) findViewById(R.id.details);

        downloadStatus = (ImageView) findViewById(R.id.status_download);
        thumbnailImageView = (ImageView) findViewById(R.id.media_thumbnail);
        thumbnailDefView = (ImageView) findViewById(R.id.media_thumbnail_def);

        shareWithMeLayout = findViewById(R.id.share_with_me_layout);
        progressLayout = findViewById(R.id.progress_layout);
        generalLayout = findViewById(R.id.general_layout);
        thumbnailLayout = findViewById(R.id.thumbnail_layout);
    }

    public void setState(ContentsCursor contentsCursor) {

        // Same precedence as setDefaultThumbnailByState: media source first, then an existing
        // local file, otherwise account-only.
        if (contentsCursor.isMediaSource()) {
            hasLocalFile();
        } else if (contentsCursor.localFileExists()) {
            hasAccountAndLocalFile();
        } else {
            hasAccount();
        }
    }

    public void setThumbnailImageFile(File imageFile) {

        // The placeholder is hidden so that Picasso's target is what shows. A null file loads the
        // bundled default thumbnail instead, and noFade skips the fade-in for real files.
        ViewUtils.setVisible(thumbnailDefView, false);
        ViewUtils.setVisible(thumbnailImageView, true);

        if (imageFile != null) {
            Uri imageUri = Uri.fromFile(imageFile);
            Picasso.with(getContext()).load(imageUri).noFade().into(thumbnailImageView);
        } else {
            Picasso.with(getContext()).load(R.drawable.ico_default_thumbnail).into(thumbnailImageView);
        }
    }

    public View getMenuAnchor() {
        return overflow;
    }

    @Override
    public IItemsPresenter getItemsPresenter() {
        return itemsPresenterRef != null ? itemsPresenterRef.get() : null;
    }

    public void setItemsPresenter(IItemsPresenter presenter) {
        // Each bind replaces the reference, so the row reports whichever presenter bound it last.
        itemsPresenterRef = new WeakReference<IItemsPresenter>(presenter);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The cleared listeners are objects of the presenter, so a detached row no longer refers
        // to it through them.
        ReaderListItemsPresenter.unBind(this);
        super.onDetachedFromWindow();
    }
}
