/*
 * A square grid cell that also acts as an IProgressItem, so progress code can drive its embedded
 * CancellableProgressBar, overflow button and selection. The constructor inflates the layout and
 * caches its child views. Setters then change the title style, opacity, background, virus icon and
 * downloaded icon from three flags: ready, infected and local. The virus icon depends on both the
 * infected flag and the flip checkbox, so each method that changes either one recomputes it. The
 * presenter is held weakly, so getItemsPresenter can return null.
 */
package com.lanvilor.views.items.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvilor.app.R;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.sdk.apis.FilesRequestBuilder;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.CancellableProgressBar;
import com.lanvilor.views.FavouriteButton;
import com.lanvilor.views.ThumbnailView;
import com.lanvilor.views.items.IItemsPresenter;
import com.lanvilor.views.items.IProgressItem;
import com.franlopez.flipcheckbox.FlipCheckBox;
import com.nineoldandroids.view.ViewHelper;

import app.items.FavouriteSettable;

import java.lang.ref.WeakReference;

public class GridItemView extends RelativeLayout implements FavouriteSettable, IProgressItem {
    /**
     * Weak so the view does not keep the presenter alive; null until setPresenter is called.
     */
    private WeakReference<IItemsPresenter> presenterRef;

    private boolean ready = true;
    private boolean infected = false;
    private boolean local = false;

    private ViewGroup contentContainer;
    private ViewGroup adsContainer;
    private View border;
    private ThumbnailView thumbnail;
    private FlipCheckBox flipCheckBox;
    private ImageView virusIcon;
    private ImageView downloadedIcon;
    private ViewGroup bottomBar;
    private TextView titleView;
    private ImageView overflowButton;
    private FavouriteButton favouriteButton;
    private CancellableProgressBar progressBar;

    public GridItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(getContext(), R.layout.view_grid_item, this);
        setBackgroundResource(R.color.list_item_bg);

        contentContainer = (ViewGroup) ViewUtils.findView(this, R.id.contentGridItem);
        adsContainer = (ViewGroup) ViewUtils.findView(this, R.id.ads_container);
        border = ViewUtils.findView(this, R.id.border);

        thumbnail = (ThumbnailView) ViewUtils.findView(contentContainer, R.id.thumbnailImageView);
        flipCheckBox = (FlipCheckBox) ViewUtils.findView(contentContainer, R.id.flip_card);
        // The checkbox is not clickable; its checked state changes only through setSelected.
        flipCheckBox.setClickable(false);

        virusIcon = (ImageView) ViewUtils.findView(contentContainer, R.id.virusIcon);
        downloadedIcon = (ImageView) ViewUtils.findView(contentContainer, R.id.downloadedIcon);

        bottomBar = (ViewGroup) ViewUtils.findView(contentContainer, R.id.bottom_bar);
        titleView = (TextView) ViewUtils.findView(bottomBar, R.id.titleTextView);
        overflowButton = (ImageView) ViewUtils.findView(bottomBar, R.id.overflowImageView);
        // Stores this item on the button so a click listener can get from the button back to its
        // grid item.
        overflowButton.setTag(R.id.tag_parent, this);

        favouriteButton = (FavouriteButton) ViewUtils.findView(bottomBar, R.id.favouritesToggleButton);

        progressBar = (CancellableProgressBar) ViewUtils.findView(bottomBar, R.id.cancellable_progress_bar);
        // Links the bar back to this item so it can reach the item.
        progressBar.setItem(this);
    }

    public View getOverflowView() {
        return overflowButton;
    }

    public void bindThumbnail(final ContentsCursor info,
                              final int imageStub) {

        // A null cursor resets the thumbnail to the stub image instead of loading one; either way
        // the thumbnail is then made visible.
        if (info != null) {
            thumbnail.setThumbnail(info.getSourceId(),
                    FilesRequestBuilder.ThumbnailSize.SMALL, imageStub, info.isGlobalRequest());
        } else {
            thumbnail.clearWithResource(imageStub);
        }

        ViewUtils.setVisible(thumbnail, true);
        flipCheckBox.setRearColorRes(R.color.bg_thumbnail_selected);
    }

    public boolean isReady() {
        return ready;
    }

    public void updateBackground(boolean selected) {
        // Selection wins over local: a selected item uses the selected colour, otherwise the local
        // or plain list colour; the border shows only when selected.
        bottomBar.setBackgroundResource(selected ? R.color.bg_list_selected: local ? R.color.bg_list_local : R.color.bg_list);

        ViewUtils.setVisible(border, selected);
    }

    public void setInfected(final boolean infected) {
        if (this.infected != infected) {
            // The virus icon shows only when infected and flipCheckBox.isChecked() is false.
            ViewUtils.setVisible(virusIcon, infected && !flipCheckBox.isChecked());
            this.infected = infected;
        }
        // Called even when the flag did not change, so the title style always reflects the current
        // infected value.
        setReady(ready);
    }

    public void setFileFlag(final boolean isFile) {
        setTag(R.id.tag_is_file, isFile);

        // setFavourite reads this tag to choose the file or folder downloaded icon, so this must
        // be called before setFavourite.
        favouriteButton.setTag(isFile ? "file" : "folder");
    }

    public void setPresenter(IItemsPresenter presenter) {
        presenterRef = new WeakReference<>(presenter);
    }

    @Override
    public IItemsPresenter getItemsPresenter() {
        return presenterRef != null ? presenterRef.get() : null;
    }

    @Override
    public String getSourceId() {
        // Reads the tag written by setSourceId; null before the first call.
        return (String) getTag(R.id.tag_source_id);
    }

    @Override
    public void setIndeterminate(boolean indeterminate) {
        progressBar.setIndeterminate(indeterminate);
    }

    @Override
    public void setProgressState(ProgressType type, ProgressState state) {
        progressBar.notifyState(type, state);
    }

    @Override
    public void setProgress(ProgressType type, long progress, long total) {
        progressBar.updateProgress(type, progress, total);
    }

    @Override
    public void setAdvInfo(String info) {

    }

    @Override
    public void setProgressInfo(float progress) {
    }

    @Override
    public void setSizeInfo(Long totalSize) {
    }

    @Override
    public void setProgressVisible(boolean visible) {
        ViewUtils.setVisible(progressBar, visible);
    }

    @Override
    public void setOverflowButtonVisible(boolean visible) {
        ViewUtils.setVisible(overflowButton, visible);
    }

    @Override
    public void setSelected(boolean isSelected) {
        updateBackground(isSelected);

        // Only a real change flips the checkbox and recomputes the virus icon, which hides while
        // the item is checked.
        if (flipCheckBox.isChecked() != isSelected) {
            flipCheckBox.setChecked(isSelected);

            ViewUtils.setVisible(virusIcon, infected && !flipCheckBox.isChecked());
        }
    }

    @Override
    public void setSourceId(String sourceId, String linkSourceId) {
        setTag(R.id.tag_source_id, sourceId);

        progressBar.setPrimaryKey(sourceId);
        progressBar.setSecondaryKey(linkSourceId);
    }

    public void setLocal(boolean isLocal) {
        this.local = isLocal;

        // Local items are dimmed to half opacity on the checkbox, bottom bar and thumbnail;
        // updateBackground also reads this flag.
        flipCheckBox.setAlpha(local ? 0.5f : 1.0f);

        bottomBar.setAlpha(local ? 0.5f : 1.0f);
        thumbnail.setAlpha(local ? 0.5f : 1.0f);

        setBackgroundResource(this.local ? R.color.bg_list_local : R.color.bg_list);
    }

    public void setOverflowClickListener(View.OnClickListener listener) {
        overflowButton.setOnClickListener(listener);
    }

    public void setOverflowIcon(int resId) {
        overflowButton.setImageResource(resId);
    }

    public void setReady(boolean ready) {
        this.ready = ready;
        if (ready) {
            // Infected items keep the virus title style whether ready or not; readiness otherwise
            // switches the title style and dims the thumbnail to half opacity.
            titleView.setTextAppearance(getContext(), infected ? R.style.txt_grid_file_name_virus2 : R.style.Item_Title);
            ViewHelper.setAlpha(thumbnail, 1.0f);
        } else {
            titleView.setTextAppearance(getContext(), infected ? R.style.txt_grid_file_name_virus2 : R.style.Item_Title_NotReady);
            ViewHelper.setAlpha(thumbnail, 0.5f);
        }
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void refreshVirusIcon() {
        // Turns the flip card to its front face, then reapplies the infected-and-unchecked rule to
        // the virus icon.
        flipCheckBox.showFrontImmediately();
        ViewUtils.setVisible(virusIcon, infected && !flipCheckBox.isChecked());
    }

    @Override
    protected void onDetachedFromWindow() {
        // Resets to content shown and ads hidden, so the view starts in that state if it is
        // attached again.
        ViewUtils.setVisible(contentContainer, true);
        ViewUtils.setVisible(adsContainer, false);
        super.onDetachedFromWindow();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec); // ratio 1:1
    }

    @Override
    public void setFavourite(boolean favourite, boolean fromUser) {
        // When favourite is false the icon is only hidden and keeps its last image; fromUser does
        // not affect the result.
        if (favourite) {
            downloadedIcon.setImageResource("file".equals(favouriteButton.getTag()) ?
                    R.drawable.downloaded_file : R.drawable.downloaded_folder);
        }
        ViewUtils.setVisible(downloadedIcon, favourite);
    }
}
