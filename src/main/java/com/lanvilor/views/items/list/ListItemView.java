/*
 * Renders one row of an items list: a flip check box holding the thumbnail, a title, an info bar
 * with up to two extra text fields, favourite and overflow buttons, a cancellable progress bar,
 * and virus and downloaded icons. onFinishInflate builds all child views, and it must run before
 * any setter that touches them, since every child field is null until then. Progress updates
 * arrive through IProgressItem and go to the progress bar. The source id is kept as a view tag and
 * is also the progress bar's key. The virus, ready and local flags pick the title style, thumbnail
 * alpha and background. The check box's flip callback decides when a hidden virus icon is shown
 * again.
 */
package com.lanvilor.views.items.list;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.items.FavouriteSettable;

import com.lanvilor.app.R;
import com.lanvilor.core.ContentsCursor;
import com.lanvilor.sdk.apis.FilesRequestBuilder;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ConvertUtils;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.CancellableProgressBar;
import com.lanvilor.views.FavouriteButton;
import com.lanvilor.views.ThumbnailView;
import com.lanvilor.views.VisibilityListener;
import com.lanvilor.views.items.IItemsPresenter;
import com.lanvilor.views.items.IProgressItem;
import com.franlopez.flipcheckbox.FlipCheckBox;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.lang.ref.WeakReference;

public class ListItemView extends RelativeLayout
        implements VisibilityListener, FavouriteSettable, IProgressItem {

    /**
     * Held weakly so the row does not keep its presenter alive; getItemsPresenter yields null
     * before setItemsPresenter runs or once the presenter has been collected.
     */
    private WeakReference<IItemsPresenter> presenterRef;
    private FlipCheckBox checkBox;
    private TextView title;
    private ViewGroup itemInfo;
    private ViewGroup infoBar;
    private TextView extraInfo1;
    private TextView extraDivider;
    private TextView extraInfo2;
    private ThumbnailView thumbnail;
    private FavouriteButton favouriteButton;
    private ImageView overflowButton;
    private CancellableProgressBar progressBar;
    /**
     * Package-private so VirusIconRevealer can show it from the delayed runnable.
     */
    ImageView virusIcon;
    private ImageView downloadedIcon;
    private View divider;
    private View downShadow;
    private View upShadow;
    /**
     * Loaded from resources in onFinishInflate; used for the shadow fades and as the delay before
     * a virus icon is shown again.
     */
    private int menuAnimDuration;
    /**
     * True while a VirusIconRevealer is scheduled; set in tryAcquireCheck under the row's lock and
     * cleared by the revealer once the icon is visible, so only one reveal is queued at a time.
     */
    boolean checkPending = false;

    /**
     * Starts true, so a row shows the normal title style until setReady(false) dims it.
     */
    private boolean ready = true;
    private boolean virus = false;
    /**
     * Only affects the background the next time setSelected or setSelectedBackground runs;
     * setLocal does not repaint it.
     */
    private boolean local = false;
    /**
     * Total size for the info text; null means unknown, and setProgressInfo then leaves the text
     * alone.
     */
    private Long sizeBytes = null;

    public ListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setThumbnailPlaceholder(int placeholderResourceId) {
        thumbnail.clearWithResource(placeholderResourceId);
    }

    public void setTitle(CharSequence text) {
        ViewUtils.setText(title, text);
    }

    /**
     * Hides the virus icon only while the box is unchecked, then resets the box's face without
     * animation.
     */
    public void resetCheck() {
        if (!checkBox.isChecked()) {
            ViewUtils.setVisible(virusIcon, false);
        }
        checkBox.showFrontImmediately();
    }

    @Override
    public void onShowStateChanged(boolean show, boolean updateWithoutAnimation) {
        // updateWithoutAnimation gives a zero duration, so the alpha jumps at once; otherwise it
        // fades over menuAnimDuration.
        int duration = updateWithoutAnimation ? 0 : menuAnimDuration;

        if (show) {
            ViewPropertyAnimator.animate(downShadow).alpha(1f).setDuration(duration);
        } else {
            ViewPropertyAnimator.animate(downShadow).alpha(0f).setDuration(duration);
        }
    }

    @Override
    public void onHideStateChanged(boolean visible, boolean updateWithoutAnimation) {
        // Same timing rule as onShowStateChanged, applied to the upper shadow.
        int duration = updateWithoutAnimation ? 0 : menuAnimDuration;

        if (visible) {
            ViewPropertyAnimator.animate(upShadow).alpha(1f).setDuration(duration);
        } else {
            ViewPropertyAnimator.animate(upShadow).alpha(0f).setDuration(duration);
        }
    }

    @Override
    public IItemsPresenter getItemsPresenter() {
        return (presenterRef != null) ? presenterRef.get() : null;
    }

    @Override
    public String getSourceId() {
        // Reads the tag written by setSourceId; null until that has been called.
        return (String) getTag(R.id.tag_source_id);
    }

    public void showThumbnail() {
        ViewUtils.setVisible(thumbnail, true);
    }

    public View getOverflowButton() {
        return overflowButton;
    }

    public void setChildrenCount(int count) {
        String text;

        // Zero uses the empty-folder text instead of the plural form; for example count 3 passes 3
        // both as the quantity that selects the plural and as its format argument.
        if (count == 0) {
            text = PackageUtils.getString(R.string.empty_folder);
        } else {
            text = PackageUtils.getResources().getQuantityString(
                    R.plurals.folder_num_children, count, count);
        }

        // Like setAdvInfo and setShareOwner, only the first info field is used, so the second
        // field and its divider are hidden.
        ViewUtils.setText(extraInfo1, text);
        ViewUtils.setVisible(extraInfo2, false);
        ViewUtils.setVisible(extraDivider, false);
    }

    public void setDividerVisible(boolean isVisible) {
        ViewUtils.setVisible(divider, isVisible);
    }

    @Deprecated
    public void setCancellableEnabled(boolean isCancel) {
        progressBar.setLegacyFlag(isCancel);
    }

    public void setSelectedBackground(boolean isSelected) {
        final int bg;

        // Selection wins over the local background, which wins over the default one.
        if (isSelected) {
            bg = R.color.bg_list_selected;
        } else if (local) {
            bg = R.color.bg_list_local;
        } else {
            bg = R.color.bg_list;
        }

        setBackgroundResource(bg);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Inflates the row's content into this view; every child lookup below depends on it.
        inflate(getContext(), R.layout.view_list_item, this);

        ViewGroup contentListItem = (ViewGroup) ViewUtils.findView(this, R.id.contentListItem);
        ViewGroup thumbnailLayout = (ViewGroup) ViewUtils.findView(contentListItem, R.id.thumbnailLayout);

        checkBox = (FlipCheckBox) ViewUtils.findView(thumbnailLayout, R.id.flip_card);
        // Lets code holding only the check box or overflow button reach this row through
        // tag_parent.
        checkBox.setTag(R.id.tag_parent, this);

        thumbnail = (ThumbnailView) ViewUtils.findView(checkBox, R.id.thumbnailImageView);
        virusIcon = (ImageView) ViewUtils.findView(thumbnailLayout, R.id.virusIcon);
        downloadedIcon = (ImageView) ViewUtils.findView(thumbnailLayout, R.id.downloadedIcon);
        itemInfo = (ViewGroup) ViewUtils.findView(contentListItem, R.id.itemInfo);

        title = (TextView) ViewUtils.findView(itemInfo, R.id.titleTextView);
        infoBar = (ViewGroup) ViewUtils.findView(itemInfo, R.id.info_bar);
        favouriteButton = (FavouriteButton) ViewUtils.findView(infoBar, R.id.favouritesToggleButton);

        extraInfo1 = (TextView) ViewUtils.findView(infoBar, R.id.extra1TextView);
        extraDivider = (TextView) ViewUtils.findView(infoBar, R.id.extraDividerTextView);
        extraInfo2 = (TextView) ViewUtils.findView(infoBar, R.id.extra2TextView);

        overflowButton = (ImageView) ViewUtils.findView(contentListItem, R.id.overflowImageView);
        overflowButton.setTag(R.id.tag_parent, this);

        progressBar = (CancellableProgressBar) ViewUtils.findView(contentListItem, R.id.cancellable_progress_bar);
        progressBar.setItem(this);

        divider = ViewUtils.findView(this, R.id.divider);
        downShadow = ViewUtils.findView(this, R.id.down_shadow);
        upShadow = ViewUtils.findView(this, R.id.up_shadow);

        menuAnimDuration = getResources().getInteger(R.integer.list_item_menu_anim_duration);

        // Both shadows start invisible and only appear through onShowStateChanged and
        // onHideStateChanged.
        ViewHelper.setAlpha(downShadow, 0f);
        ViewHelper.setAlpha(upShadow, 0f);
        // The box ignores taps until setCheckClickListener installs a listener and makes it
        // clickable.
        checkBox.setClickable(false);
        // Registers checkListener, whose b callback may schedule the virus icon reveal.
        checkBox.i(checkListener);
    }

    public void setVirusState(boolean isVirus) {
        // The icon changes only when the state changes, and it stays hidden while checkBox.isChecked() is
        // true.
        if (virus != isVirus) {
            ViewUtils.setVisible(virusIcon, isVirus && !checkBox.isChecked());
            virus = isVirus;
        }
        // Flipping ready first makes setReady see a change. With ready true, ready becomes false
        // and setReady(true) sets it back. The flag ends unchanged, but the title style and
        // thumbnail alpha are redone for the new virus value.
        boolean wasReady = ready;
        ready = !wasReady;
        setReady(wasReady);
    }

    public void setInfoBarVisible(boolean visible) {
        ViewUtils.setVisible(infoBar, visible);
    }

    /** Shows or hides the first info line, which holds the row's description. */
    public void setDescriptionVisible(boolean visible) {
        ViewUtils.setVisible(extraInfo1, visible);
    }

    /** A row can be checked when its check box is shown. */
    public boolean isCheckable() {
        return checkBox.getVisibility() == VISIBLE;
    }

    public void setIsFile(boolean isFile) {
        setTag(R.id.tag_is_file, isFile);
        // setFavourite reads this tag on the favourite button to choose the file or folder icon.
        favouriteButton.setTag(isFile ? "file" : "folder");
    }

    public void setItemsPresenter(IItemsPresenter itemsPresenter) {
        presenterRef = new WeakReference<>(itemsPresenter);
    }

    @Override
    public void setAdvInfo(String text) {
        ViewUtils.setText(extraInfo1, text);
        ViewUtils.setVisible(extraInfo2, false);
        ViewUtils.setVisible(extraDivider, false);
    }

    @Override
    public void setFavourite(boolean isFavourite, boolean animate) {
        // Any tag other than "file" keeps the folder drawable; when isFavourite is false the icon
        // is only hidden, its image left as it was.
        if (isFavourite) {
            int drawable = R.drawable.downloaded_folder;
            if ("file".equals(favouriteButton.getTag())) {
                drawable = R.drawable.downloaded_file;
            }
            downloadedIcon.setImageResource(drawable);
        }
        ViewUtils.setVisible(downloadedIcon, isFavourite);
    }

    @Override
    public void setIndeterminate(boolean isIndeterminate) {
        progressBar.setIndeterminate(isIndeterminate);
    }

    @Override
    public void setOverflowButtonVisible(boolean isVisible) {
        ViewUtils.setVisible(overflowButton, isVisible);
    }

    @Override
    public void setProgress(ProgressType type, long progress, long total) {
        progressBar.updateProgress(type, progress, total);
    }

    @Override
    public void setProgressInfo(float progress) {
        if (sizeBytes != null) {
            // Only a fraction strictly between 0 and 1 shows a ratio. With 2000 bytes and 0.25,
            // current is 500 and the text is built from 500 and 2000. A value of 0, 1 or outside
            // that range shows the full size.
            if (progress > 0 && progress < 1) {
                long current = (long) (sizeBytes * progress);
                setAdvInfo(ConvertUtils.formatSizeRatio(current, sizeBytes));
            } else {
                setAdvInfo(ConvertUtils.formatFileSize(sizeBytes));
            }
        }
    }

    @Override
    public void setProgressState(ProgressType type, ProgressState state) {
        progressBar.notifyState(type, state);
    }

    @Override
    public void setProgressVisible(boolean isVisible) {
        ViewUtils.setVisible(progressBar, isVisible);
    }

    @Override
    public void setSelected(boolean isSelected) {
        // Picks the background in the same order as setSelectedBackground.
        final int bg;

        if (isSelected) {
            bg = R.color.bg_list_selected;
        } else if (local) {
            bg = R.color.bg_list_local;
        } else {
            bg = R.color.bg_list;
        }

        setBackgroundResource(bg);

        // True only when checkBox.isChecked() is true and isSelected is false.
        if (isSelected != checkBox.isChecked() && checkBox.isChecked()) {
            ViewUtils.setVisible(virusIcon, false);
        }

        checkBox.setChecked(isSelected);
    }

    @Override
    public void setSizeInfo(Long byteSized) {
        // Stored even when null, which turns later setProgressInfo calls into no-ops; the info
        // text is only rewritten for a non-null size.
        sizeBytes = byteSized;
        if (byteSized != null) {
            setAdvInfo(ConvertUtils.formatFileSize(byteSized));
        }
    }

    @Override
    public void setSourceId(String sourceId, String uid) {
        // The source id is both the view tag read by getSourceId and the progress bar's primary
        // key, with uid as its secondary key.
        setTag(R.id.tag_source_id, sourceId);
        progressBar.setPrimaryKey(sourceId);
        progressBar.setSecondaryKey(uid);
    }

    public void setLocal(boolean local) {
        this.local = local;
        // Local rows dim the check box and info area to half opacity.
        checkBox.setAlpha(local ? 0.5f : 1f);
        itemInfo.setAlpha(local ? 0.5f : 1f);
    }

    public void setProgressCallback(ProgressListener callback) {
        progressBar.setListener(callback);
    }

    public void setOverflowClickListener(OnClickListener l) {
        overflowButton.setOnClickListener(l);
    }

    public void setOverflowIcon(int resourcesId) {
        overflowButton.setImageResource(resourcesId);
    }

    public void setShareOwner(String shareOwnerEmail) {
        String text = PackageUtils.getResources()
                .getString(R.string.share_folder_owner, shareOwnerEmail);
        ViewUtils.setText(extraInfo1, text);
        ViewUtils.setVisible(extraInfo2, false);
        ViewUtils.setVisible(extraDivider, false);
    }

    public void setThumbnail(ContentsCursor content, int errorResId) {
        // Files request an extra-small thumbnail with errorResId passed along; other entries just
        // show errorResId.
        if (content.isFile()) {
            thumbnail.setThumbnail(
                    content.getSourceId(),
                    FilesRequestBuilder.ThumbnailSize.XSMALL,
                    errorResId,
                    content.isGlobalRequest());
        } else {
            thumbnail.clearWithResource(errorResId);
        }
    }

    @Deprecated
    public void setReady(boolean isReady) {
        // Does nothing when the state is unchanged, which is why setVirusState flips ready before
        // calling it.
        if (ready != isReady) {
            ready = isReady;
            if (ready) {
                // The virus title style overrides both the ready and not-ready styles; only the
                // thumbnail alpha still reflects readiness, 1 when ready and 0.5 otherwise.
                title.setTextAppearance(getContext(), virus
                        ? R.style.txt_list_file_name_virus2
                        : R.style.Item_Title);
                ViewHelper.setAlpha(thumbnail, 1f);
            } else {
                title.setTextAppearance(getContext(), virus
                        ? R.style.txt_list_file_name_virus2
                        : R.style.Item_Title_NotReady);
                ViewHelper.setAlpha(thumbnail, 0.5f);
            }
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void setCheckClickListener(OnClickListener listener) {
        checkBox.setOnClickListener(listener);
        checkBox.setClickable(true);
    }

    /**
     * Flip callbacks from the check box; a does nothing and b handles the virus icon.
     */
    private com.franlopez.flipcheckbox.a_2 checkListener = new com.franlopez.flipcheckbox.a_2() {
        @Override
        public void a(FlipCheckBox checkBox, boolean newState) {
            //no op
        }

        @Override
        public void b(FlipCheckBox checkBox, boolean newState) {
            // When a virus row's box turns unchecked, the icon is shown again after
            // menuAnimDuration on the main thread, unless a reveal is already pending.
            if (virus && !newState) {
                if (!tryAcquireCheck(ListItemView.this)) {
                    new Handler(Looper.getMainLooper()).postDelayed(new VirusIconRevealer(ListItemView.this), menuAnimDuration);
                }
            }
        }
    };

    // Marks a virus icon reveal as pending; returns true if one was already pending.
    static boolean tryAcquireCheck(ListItemView listItemView) {
        // Synchronizing on the row makes the test and the set of checkPending one step. The first
        // caller gets false and posts the reveal; later callers get true until the revealer clears
        // the flag.
        synchronized (listItemView) {
            if (!listItemView.checkPending) {
                listItemView.checkPending = true;
                return false;
            }
            return true;
        }
    }
}
