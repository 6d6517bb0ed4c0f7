/*
 * A grid cell for one book or folder: init inflates the item layout and caches its child views,
 * and the presenter then drives the cell through its public methods, choosing a colour scheme with
 * setState, a title or progress layout with templateGeneral or templateProgress, and a real or
 * default thumbnail. The cell keeps its source id as a view tag and its presenter as a weak
 * reference, and forwards progress, state and cancel listeners to its CancellableProgressBar.
 * Several interface methods, such as the favourite and progress-text setters, do nothing.
 */
package com.lanvilor.reader.list;

import android.content.Context;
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
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.CancellableProgressBar;
import com.lanvilor.views.FavouriteButton;
import com.lanvilor.views.items.IItemsPresenter;
import com.lanvilor.views.items.IProgressItem;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;

public class ReaderGridItemView extends RelativeLayout
        implements FavouriteSettable, IProgressItem {

    private TextView title;
    private TextView author;
    private TextView details;
    private ImageView overflow;
    private CancellableProgressBar cancellableProgressBar;
    private Button cancelRetry;
    private Button retry;
    private View progress_layout;
    private ImageView thumbnailImageView;
    private ImageView thumbnailDefView;
    private ImageView download_status;
    private View general_layout;
    private View thumbnailLayout;
    private View titleTint;
    private View thumbnailTint;
    /**
     * Held weakly, so the cell does not keep its presenter reachable; getItemsPresenter yields
     * null before one is set or once it is collected.
     */
    private WeakReference<IItemsPresenter> itemsPresenterRef;
    private View flipCard;

    @Override
    public void setProgressInfo(float percent) {
    }

    @Override
    public void setAdvInfo(String text) {
    }

    /**
     * The source id is stored as a view tag for getSourceId, and both ids become the progress
     * bar's keys.
     */
    @Override
    public void setSourceId(String sourceId, String linkSourceId) {
        setTag(R.id.item_sourceid, sourceId);
        cancellableProgressBar.setPrimaryKey(sourceId);
        cancellableProgressBar.setSecondaryKey(linkSourceId);
    }

    @Override
    public String getSourceId() {
        return (String) getTag(R.id.item_sourceid);
    }

    public void setItemsPresenter(IItemsPresenter itemsPresenter) {
        itemsPresenterRef = new WeakReference<>(itemsPresenter);
    }

    @Override
    public IItemsPresenter getItemsPresenter() {
        return itemsPresenterRef != null ? itemsPresenterRef.get() : null;
    }

    public void setOnOverflowButtonClick(OnClickListener onClickListener) {
        overflow.setOnClickListener(onClickListener);
    }

    public void setProgressUpdateCallback(IProgressItem.ProgressItemMarker progressItemMarker) {
    }

    public void setReady(boolean ready) {
    }

    /**
     * Always true, so the presenter's bind always installs its click listener on this cell.
     */
    public boolean isReady() {
        return true;
    }

    public View getMenuAnchor() {
        return overflow;
    }

    public long getProgress() {
        return cancellableProgressBar.getProgress();
    }

    /**
     * Thumbnail lookups for this cell always ask for the small size.
     */
    public FilesRequestBuilder.ThumbnailSize getThumbnailSize() {
        return FilesRequestBuilder.ThumbnailSize.SMALL;
    }

    public ReaderGridItemView(Context context) {
        super(context);
        init(context);
    }

    public ReaderGridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ReaderGridItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflating must come first, because every findViewById below looks up a child of the layout
     * just attached to this view.
     */
    private void init(Context context) {
        RelativeLayout.inflate(context, R.layout.reader_item_grid_layout, this);

        title = (TextView) findViewById(R.id.label);
        author = (TextView) findViewById(R.id.text1);
        details = (TextView) findViewById(R.id.progress_state_as_text);
        // The presenter's overflow click listener reads the tag set on this button to recover the
        // cell, and from it the position and source id.
        overflow = (ImageView) findViewById(R.id.popup_overflow);
        // the overflow button refers back to its item view
        overflow.setTag(R.id.items_list_presenter, this);
        cancellableProgressBar = (CancellableProgressBar) findViewById(R.id.cancellable_progress_bar);
        cancelRetry = (Button) findViewById(R.id.progress_layout_cancel_button);
        retry = (Button) findViewById(R.id.retry_button);
        download_status = (ImageView) findViewById(R.id.show_via_container);
        thumbnailImageView = (ImageView) findViewById(R.id.thumbnail);
        thumbnailDefView = (ImageView) findViewById(R.id.thumbnail_def);
        progress_layout = findViewById(R.id.progress_layout);
        general_layout = findViewById(R.id.text_spans_container);
        thumbnailLayout = findViewById(R.id.thumbnail_wrapper);
        flipCard = findViewById(R.id.flipCard);
        thumbnailTint = findViewById(R.id.thumbnail_tint);
    }

    public void setFavouriteButtonCallback(View v, FavouriteButton.OnFavouriteChangeListener listener) {
    }

    @Override
    public void setFavourite(boolean isFavourited, boolean saveState) {
    }

    /**
     * Shows or hides the progress layout and the progress bar as a pair.
     */
    public void setFavouritesButtonVisible(boolean visible) {
        progress_layout.setVisibility(visible ? VISIBLE : GONE);
        cancellableProgressBar.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Style for an item held only in the account: grey band, dark text and the border status icon.
     */
    public void hasAccount() {
        ViewUtils.setVisible(general_layout, true);
        ViewUtils.setVisible(download_status, true);
        general_layout.setBackgroundColor(getResources().getColor(R.color.graySecond));
        title.setTextColor(getResources().getColor(R.color.blackSecondOpacity84));
        author.setTextColor(getResources().getColor(R.color.blackSecondOpacity87));
        download_status.setImageResource(R.drawable.border);
    }

    /**
     * Style for a media-source item: blue band, grey text and the offline icon.
     */
    public void hasLocalFile() {
        ViewUtils.setVisible(general_layout, true);
        ViewUtils.setVisible(download_status, true);
        general_layout.setBackgroundColor(getResources().getColor(R.color.skyBlueSecond));
        title.setTextColor(getResources().getColor(R.color.greyFifth));
        author.setTextColor(getResources().getColor(R.color.greyFifth));
        download_status.setImageResource(R.drawable.icon_offline);
    }

    /**
     * Same colours as hasAccount, but with the show_via_container status icon for an account item
     * that also has a local copy.
     */
    public void hasAccountAndLocalFile() {
        ViewUtils.setVisible(general_layout, true);
        ViewUtils.setVisible(download_status, true);
        general_layout.setBackgroundColor(getResources().getColor(R.color.graySecond));
        title.setTextColor(getResources().getColor(R.color.blackSecondOpacity84));
        author.setTextColor(getResources().getColor(R.color.blackSecondOpacity87));
        download_status.setImageResource(R.drawable.show_via_container);
    }

    public void setOnCancelProgress(IProgressItem.ProgressListener progressListener) {
        cancellableProgressBar.setListener(progressListener);
    }

    public void setProgressAsCancel(boolean visible) {
        cancellableProgressBar.setProgressVisible(visible);
    }

    public void setProgressOnly(boolean visible) {
        cancellableProgressBar.setCancelVisible(visible);
    }

    @Override
    public void setProgress(ProgressType progressType, long currentBytes, long totalBytes) {
        cancellableProgressBar.updateProgress(progressType, currentBytes, totalBytes);
    }

    /**
     * Switches the text area to progress mode: the progress layout shows, and the details line
     * replaces the author line.
     */
    public void templateProgress(String detailsText) {
        ViewUtils.setVisible(progress_layout, true);
        author.setVisibility(GONE);
        details.setVisibility(VISIBLE);
        details.setText(detailsText);
    }

    /**
     * Reverses templateProgress: hides the progress layout, shows title and author, and hides
     * details.
     */
    public void templateGeneral(String titleText, String authorText) {
        ViewUtils.setVisible(progress_layout, false);
        title.setText(titleText);
        author.setText(authorText);
        author.setVisibility(VISIBLE);
        details.setVisibility(GONE);
    }

    /**
     * After a failed transfer the overflow button gives way to the retry and cancel buttons.
     */
    public void downloadingOrUploadingError() {
        ViewUtils.setVisible(overflow, false);
        ViewUtils.setVisible(retry, true);
        ViewUtils.setVisible(cancelRetry, true);
    }

    @Override
    public void setIndeterminate(boolean indeterminate) {
        cancellableProgressBar.setIndeterminate(indeterminate);
    }

    @Override
    public void setProgressState(ProgressType progressType, ProgressState progressState) {
        cancellableProgressBar.notifyState(progressType, progressState);
    }

    @Override
    public void setSizeInfo(Long size) {
    }

    /**
     * Calls templateProgress with a formatted size of an empty string first, then applies the
     * flag; with false the author line stays hidden, because only templateGeneral shows it again.
     */
    @Override
    public void setProgressVisible(boolean visible) {
        templateProgress(getResources().getString(R.string.formatted_size, ""));
        progress_layout.setVisibility(visible ? VISIBLE : GONE);
        cancellableProgressBar.setVisibility(visible ? VISIBLE : GONE);
        details.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setOverflowButtonVisible(boolean visible) {
        overflow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Disabling also makes the flip card non-clickable, so it stops taking taps.
     */
    public void setFlipEnabled(boolean enabled) {
        flipCard.setEnabled(enabled);
        flipCard.setClickable(enabled);
    }

    /**
     * Shows the default image and makes the real thumbnail INVISIBLE, which keeps its layout
     * space. Media sources get a white background and the files image at half alpha; other items
     * get full alpha on a light grey background, with the offline image if the local file exists
     * and the plain files image if not.
     */
    public void setDefaultThumbnailByState(ContentsCursor contentsCursor) {
        ViewUtils.setVisible(thumbnailDefView, true);
        thumbnailImageView.setVisibility(View.INVISIBLE);
        if (contentsCursor.isMediaSource()) {
            thumbnailLayout.setBackgroundColor(getResources().getColor(R.color.whiteSecond));
            thumbnailDefView.setImageResource(R.drawable.default_previewlist_files);
            thumbnailDefView.setAlpha(0.5f);
        } else {
            thumbnailDefView.setAlpha(1f);
            if (contentsCursor.localFileExists()) {
                thumbnailLayout.setBackgroundColor(getResources().getColor(R.color.graySecond_light));
                thumbnailDefView.setImageResource(R.drawable.default_previewlist_files_offline);
            } else {
                thumbnailLayout.setBackgroundColor(getResources().getColor(R.color.graySecond_light));
                thumbnailDefView.setImageResource(R.drawable.default_previewlist_files);
            }
        }
    }

    /**
     * Hides the default image and loads the file into the thumbnail view without fade; a null file
     * loads the book placeholder drawable instead.
     */
    public void setThumbnailImageFile(File file) {
        ViewUtils.setVisible(thumbnailDefView, false);
        ViewUtils.setVisible(thumbnailImageView, true);
        if (file != null) {
            Uri imageUri = Uri.fromFile(file);
            Picasso.with(getContext()).load(imageUri)
                    .noFade()
                    .into(thumbnailImageView);
        } else {
            Picasso.with(getContext()).load(R.drawable.book_placeholder).into(thumbnailImageView);
        }
    }

    public void showTints(boolean visible) {
        thumbnailTint.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * A media source maps to hasLocalFile; otherwise an existing local file picks
     * hasAccountAndLocalFile and its absence picks hasAccount.
     */
    public void setState(ContentsCursor contentsCursor) {
        if (contentsCursor.isMediaSource()) {
            hasLocalFile();
        } else {
            if (contentsCursor.localFileExists()) {
                hasAccountAndLocalFile();
            } else {
                hasAccount();
            }
        }
    }
}
