/*
 * Builds an upload list row. On the first onFinishInflate it inflates list_item_upload, then
 * triggers onViewChanged, which fills the base class's cancel, refresh and skip fields and wires
 * their clicks to upload actions. Each click handler reads an UploadInfo from the clicked view's
 * tag and passes its local id, or the info itself, to the Api singleton. Construction registers
 * this view on a private notifier, so initialize must run before onFinishInflate.
 */
package com.lanvilor.upload;

import app.dispatch.ThumbnailCache;

import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import analytics.AnalyticsKeys;

import com.lanvilor.app.R;
import com.lanvilor.sdk.upload.UploadInfo;
import com.lanvilor.sdk.wrapper.Api;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;

@Deprecated
public final class UploadItemView_
        extends UploadItemView
        implements HasViews, OnViewChangedListener {

    /**
     * Set on the first onFinishInflate, so a repeat call neither inflates the layout again nor
     * wires the click listeners twice.
     */
    private boolean inflated = false;

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    public UploadItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public UploadItemView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        // Swaps in this view's notifier for the registration below; the last line of the method
        // restores the previous one so other views are unaffected.
        OnViewChangedNotifier viewInjector = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        Resources resources_ = getContext().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        resources_.getDimensionPixelSize(R.dimen.thumbnail_width);
        resources_.getDimensionPixelSize(R.dimen.thumbnail_height);
        ContextCompat.getColor(getContext(), R.color.background_error);
        ContextCompat.getColor(getContext(), R.color.background_none);
        ThumbnailCache.getInstance(getContext());
        OnViewChangedNotifier.replaceNotifier(viewInjector);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            RelativeLayout.inflate(getContext(), R.layout.list_item_upload, this);
            // The ids only exist after inflation, so onViewChanged can find the children only at
            // this point.
            viewChangedNotifier_.notifyViewChanged((HasViews) this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        ImageView thumbnailImageView = hasViews.internalFindViewById(R.id.thumbnailImageView);
        refreshImage = hasViews.internalFindViewById(R.id.refreshImageView);
        cancelImage = hasViews.internalFindViewById(R.id.cancelImageView);
        skipImage = hasViews.internalFindViewById(R.id.skipImageView);
        ImageView pauseImageView = hasViews.internalFindViewById(R.id.pauseImageView);
        ImageView resumeImageView = hasViews.internalFindViewById(R.id.resumeImageView);
        TextView nameTextView = hasViews.internalFindViewById(R.id.nameTextView);
        TextView descriptionTextView = hasViews.internalFindViewById(R.id.descriptionTextView);
        TextView progressTextView = hasViews.internalFindViewById(R.id.progressTextView);
        ProgressBar progressBar = hasViews.internalFindViewById(R.id.progressBar);

        // A listener is attached only when its view exists in the layout, so a layout without one
        // of these ids does not fail here.
        if (cancelImage != null) {
            cancelImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag must hold an UploadInfo before the click, and the same holds for
                    // refresh and skip. Any other tag throws ClassCastException, and with no tag
                    // uploadInfo is null, so getLocalId throws NullPointerException.
                    UploadInfo uploadInfo = (UploadInfo) view.getTag();
                    // Removes the upload by its local id, on the click thread.
                    Api.getInstance().removeUpload(uploadInfo.getLocalId());
                }
            });
        }

        if (refreshImage != null) {
            refreshImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    UploadInfo uploadInfo = (UploadInfo) view.getTag();
                    // Resumes the upload with the same local id that cancel would remove.
                    Api.getInstance().resumeUpload(uploadInfo.getLocalId());
                }
            });
        }

        if (skipImage != null) {
            skipImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    UploadInfo uploadInfo = (UploadInfo) view.getTag();
                    Api api = Api.getInstance();
                    // The restart runs off the click thread, and the Api instance and uploadInfo
                    // are captured before the task is handed over.
                    PackageUtils.runInBackground(() -> Api.restartUpload(api, uploadInfo));

                    // Tracked on the click thread right after the restart is handed off.
                    AnalyticsKeys.trackUploadSkipped(uploadInfo);
                }
            });
        }
    }
}
