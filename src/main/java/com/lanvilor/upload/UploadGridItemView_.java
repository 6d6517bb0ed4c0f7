/*
 * Builds a grid cell for camera uploads. On the first onFinishInflate it inflates
 * list_item_camera_upload into itself, then fires its own notifier so that onViewChanged can look
 * up the thumbnail and the two video image views. Construction must come before inflation, because
 * initialize registers this view as the listener on the private notifier that onFinishInflate
 * later triggers.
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
import android.widget.RelativeLayout;

import com.lanvilor.app.R;

@Deprecated
public final class UploadGridItemView_
        extends UploadGridItemView
        implements HasViews, OnViewChangedListener {

    /**
     * Guards onFinishInflate so the layout is inflated and the listener notified at most once,
     * even if the framework calls it again.
     */
    private boolean inflated = false;

    private final OnViewChangedNotifier viewChangedNotifier_ =
            new OnViewChangedNotifier();

    public UploadGridItemView_(
            Context context, AttributeSet attrs
    ) {
        super(context, attrs);
        initialize();
    }

    public UploadGridItemView_(
            Context context, AttributeSet attrs, int defStyleAttr
    ) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        // Makes viewChangedNotifier_ the current notifier, so the static registration below goes
        // into it rather than into whichever notifier was current before.
        OnViewChangedNotifier viewInjector = OnViewChangedNotifier.replaceNotifier(
                viewChangedNotifier_);
        Resources resources_ = getContext().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        resources_.getDimensionPixelSize(
                R.dimen.thumbnail_frame_width);
        resources_.getDimensionPixelSize(
                R.dimen.thumbnail_frame_height);
        ThumbnailCache
                .getInstance(getContext());
        // Puts the previous notifier back, so later registrations by other views do not reach this
        // view's notifier.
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
            RelativeLayout.inflate(
                    getContext(),
                    R.layout.list_item_camera_upload,
                    this
            );
            // Runs onViewChanged with this view only after the child views exist; before inflation
            // the lookups there would find nothing.
            viewChangedNotifier_.notifyViewChanged((HasViews) this);
        }
        super.onFinishInflate();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each id is looked up in this view's own hierarchy through internalFindViewById, and an
        // id missing from the layout yields null.
        ImageView thumbnailImageView = hasViews.internalFindViewById(
                R.id.thumbnailImageView
        );
        hasViews.internalFindViewById(
                R.id.videoLeftImageView
        );
        hasViews.internalFindViewById(
                R.id.videoRightImageView
        );
    }
}
