/*
 * Bar that shows whether a virus was detected in a file and, once known, who uploaded or shared
 * it. mode picks colors and text styles, place picks the action label, and virusDetected picks
 * icons and text; setMode, setPlace and setVirusDetected restyle only on change. setFileId and
 * owner-updated broadcasts both lead to loadUser through PackageUtils.runInBackground, which looks
 * the owner up and hands it to applyUser through runInUIThread; applyUser fills the name and
 * reveals the owner block once, sliding the virus block aside when animated. The receiver is
 * registered only while attached.
 */
package com.lanvilor.views;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvilor.app.R;
import com.lanvilor.client.CloudUser;
import com.lanvilor.platform.UserQueries;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.syncadapter.SyncService;
import com.lanvilor.utils.UserUtils;
import com.lanvilor.utils.ViewUtils;

public class VirusBarView extends RelativeLayout {

    private static final int DEFAULT_LAYOUT = R.layout.view_virus_bar;

    public enum VirusBarMode {
        MODE_NONE,
        MODE_DETAILS,
        MODE_PREVIEW,
        MODE_APK
    }

    public enum VirusBarPlace {
        PLACE_NONE,
        PLACE_SHARES,
        PLACE_SEARCH
    }

    /**
     * Overridable through the layout_id attribute; onFinishInflate inflates it into this view.
     */
    private int layoutId = DEFAULT_LAYOUT;

    private View topLine;
    private LinearLayout layoutVirus;
    /**
     * Second copy of the virus indicator; its left edge is where the animated slide moves
     * layoutVirus to, and every virus-state update writes both copies.
     */
    private LinearLayout layoutVirus2;
    private ImageView imgVirusState;
    private ImageView imgVirusState2;
    private TextView textVirusState;
    private TextView textVirusState2;

    private LinearLayout layoutOwner;
    private TextView textAction;
    private TextView textOwnerName;

    private VirusBarMode mode = VirusBarMode.MODE_NONE;
    private VirusBarPlace place = VirusBarPlace.PLACE_NONE;
    private String fileId = null;
    private String ownerName = null;
    /**
     * Set once the owner block has been revealed so later owner updates do not repeat the reveal;
     * cleared by reset.
     */
    private boolean ownerShown = false;
    private boolean virusDetected = false;

    public VirusBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VirusBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VirusBarView, 0, 0);
        try {
            layoutId = a.getResourceId(R.styleable.VirusBarView_layout_id, DEFAULT_LAYOUT);
        } finally {
            a.recycle();
        }
    }

    /**
     * The fade runs from 0 to the value passed as from, e.g. 1 fades in; reset passes 0.0001f over
     * 1 ms so the view becomes practically invisible and fillAfter holds it there.
     */
    private void animateAlpha(View view, float from, int duration, int delay) {
        Animation anim = new AlphaAnimation(0, from);
        anim.setDuration(duration);
        anim.setStartOffset(delay);
        anim.setFillAfter(true);
        anim.setZAdjustment(Animation.ZORDER_BOTTOM);
        anim.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(anim);
    }

    /**
     * Moves the view horizontally by offset pixels; fillAfter keeps it displaced, since a view
     * Animation moves only the drawing, not the layout position.
     */
    private void animateTranslate(View view, int offset, int duration) {
        Animation anim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, offset, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        anim.setDuration(duration);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setFillAfter(true);
        view.startAnimation(anim);
    }

    private void animateOwnerLayout(boolean isAnimated) {
        if (isAnimated) {
            layoutVirus.measure(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            layoutVirus2.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            // The slide distance is the gap between the two blocks' left edges, e.g. layoutVirus2
            // at 40 and layoutVirus at 300 gives -260, so layoutVirus ends drawn at its copy's
            // position.
            animateTranslate(layoutVirus, layoutVirus2.getLeft() - layoutVirus.getLeft(), 200);
            // The owner block fades in over 200 ms after a 60 ms delay, overlapping the slide.
            animateAlpha(layoutOwner, 1, 200, 60);
        } else {
            // Without animation the block is placed by layout rules instead: right-aligned except
            // in MODE_APK, which aligns left.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutVirus.getLayoutParams();
            params.addRule(mode != VirusBarMode.MODE_APK ? ALIGN_PARENT_RIGHT : ALIGN_PARENT_LEFT);
            layoutVirus.setLayoutParams(params);

            // A 1 ms fade to full alpha replaces any earlier held alpha, such as the near-zero one
            // left by reset.
            animateAlpha(layoutOwner, 1, 1, 0);
            layoutOwner.setVisibility(VISIBLE);
        }
    }

    private void applyModeStyle() {
        final Context context = getContext();
        switch (mode) {
            case MODE_NONE:
                break;

            case MODE_DETAILS:
                setBackgroundColor(getResources().getColor(R.color.bg_virus_details));
                textAction.setTextAppearance(context, R.style.txt_uploaded_by_details);
                textOwnerName.setTextAppearance(context, R.style.txt_uploader_details);
                topLine.setVisibility(VISIBLE);
                break;

            case MODE_PREVIEW:
                setBackgroundColor(getResources().getColor(R.color.black_50));
                textAction.setTextAppearance(context, R.style.txt_uploaded_by_preview);
                textOwnerName.setTextAppearance(context, R.style.txt_uploader_preview);
                topLine.setVisibility(VISIBLE);
                break;

            case MODE_APK:
                setBackgroundColor(getResources().getColor(R.color.transparent));
                textAction.setTextAppearance(context, R.style.txt_apk_preview_uploaded);
                textOwnerName.setTextAppearance(context, R.style.txt_apk_preview_uploader);
                topLine.setVisibility(GONE);
                break;
        }
    }

    private void updateOwnerLabel() {
        // The owner name shows only when it is non-empty or a place is set; with PLACE_NONE and no
        // name the name view is emptied.
        final boolean titleEnabled = !TextUtils.isEmpty(ownerName) || place != VirusBarPlace.PLACE_NONE;
        switch (place) {
            case PLACE_NONE:
                ViewUtils.setTextRes(textAction, R.string.owner_uploaded);
                break;

            case PLACE_SHARES:
                ViewUtils.setTextRes(textAction, R.string.owner_shared);
                break;

            case PLACE_SEARCH:
                ViewUtils.setTextRes(textAction, R.string.owner_uploaded);
                break;
        }

        ViewUtils.setText(textOwnerName, titleEnabled ? ownerName : "");
    }

    private void updateVirusState() {
        final Context context = getContext();
        switch (mode) {
            case MODE_NONE:
                break;

            case MODE_DETAILS:
                textVirusState.setTextAppearance(context, virusDetected ? R.style.txt_virus_details_1 : R.style.txt_virus_details_0);
                textVirusState2.setTextAppearance(context, virusDetected ? R.style.txt_virus_details_1 : R.style.txt_virus_details_0);

                imgVirusState.setImageBitmap(BitmapFactory.decodeResource(getResources(), virusDetected ? R.drawable.virus_in_details : R.drawable.virus_in_details_no_black));
                imgVirusState2.setImageBitmap(BitmapFactory.decodeResource(getResources(), virusDetected ? R.drawable.virus_in_details : R.drawable.virus_in_details_no_black));
                break;

            // MODE_PREVIEW falls through and shares MODE_APK's styles and icons.
            case MODE_PREVIEW:

            case MODE_APK:
                textVirusState.setTextAppearance(context, virusDetected ? R.style.txt_virus_preview_1 : R.style.txt_virus_preview_0);
                textVirusState2.setTextAppearance(context, virusDetected ? R.style.txt_virus_preview_1 : R.style.txt_virus_preview_0);

                imgVirusState.setImageBitmap(BitmapFactory.decodeResource(getResources(), virusDetected ? R.drawable.virus_in_details : R.drawable.virus_in_details_no));
                imgVirusState2.setImageBitmap(BitmapFactory.decodeResource(getResources(), virusDetected ? R.drawable.virus_in_details : R.drawable.virus_in_details_no));
                break;
        }

        // Text is set in every mode, including MODE_NONE, which skips only the styling.
        textVirusState.setText(virusDetected ? R.string.virus_detected : R.string.virus_none);
        textVirusState2.setText(virusDetected ? R.string.virus_detected : R.string.virus_none);
    }

    private BroadcastReceiver ownerUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts for other files, or arriving while no file is bound, are ignored.
            if (fileId != null &&
                    TextUtils.equals(intent.getStringExtra("id"), fileId)) {

                final VirusBarView self = VirusBarView.this;
                final String fileId = self.fileId;
                final boolean animate = self.mode != VirusBarMode.MODE_APK;

                PackageUtils.runInBackground(() -> loadUser(self, fileId, animate));
            }
        }
    };

    public static void loadUser(
            final VirusBarView virusBarView, final String fileId,
            final boolean animate) {

        // The view may have been rebound to another file before this task ran; stale requests stop
        // here.
        if (!TextUtils.equals(fileId, virusBarView.fileId)) {
            return;
        }
        // The stored owner is looked up by fileId; when none is stored, SyncService.getFileOwner
        // is asked for it and nothing is applied now, and if an owner-updated broadcast for this
        // id arrives the receiver runs this method again.
        CloudUser user = UserQueries.findByUserId(fileId);
        if (user == null) {
            SyncService.getFileOwner(fileId);
        }
        if (user != null) {
            final CloudUser loadedUser = user;
            PackageUtils.runInUIThread(
                    () -> applyUser(virusBarView, loadedUser, animate));
        }
    }

    public static void applyUser(final VirusBarView self, final CloudUser user, final boolean animate) {
        boolean animOnVisible = false;
        // A missing user or empty display name changes nothing and leaves visibility as it is.
        if (user != null && !TextUtils.isEmpty(user.getDisplayName())) {
            final String desplayName = user.getDisplayName();
            // The label is rebuilt only when the name actually changed.
            if (!TextUtils.equals(self.ownerName, desplayName)) {
                self.ownerName = desplayName;
                self.updateOwnerLabel();
            }
            animOnVisible = true;
            // The owner block is revealed only for the first owner of this binding; later updates
            // just change the name.
            if (!self.ownerShown) {
                self.ownerShown = true;
                self.animateOwnerLayout(animate);
            }
        }

        // Without animation the bar is forced visible, e.g. on the first load from setFileId,
        // which always passes false.
        if (animOnVisible && !animate) {
            self.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // unregister update owner receiver
        final int defaultState = UserUtils.DEFAULT_STATE;
        // Pairs with the registration in onAttachedToWindow.
        PackageUtils.getLocalBroadcastManager().unregisterReceiver(ownerUpdateReceiver);

        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // register update owner receiver
        if (!isInEditMode() && ownerUpdateReceiver != null) {
            PackageUtils.getLocalBroadcastManager().registerReceiver(
                    ownerUpdateReceiver, new IntentFilter("event.file.owner.updated"));
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        inflate(getContext(), layoutId, this);

        topLine = findViewById(R.id.topLine);

        layoutVirus = (LinearLayout) findViewById(R.id.layoutVirus);
        layoutVirus2 = (LinearLayout) findViewById(R.id.layoutVirus2);
        imgVirusState = (ImageView) findViewById(R.id.imgVirusState);
        imgVirusState2 = (ImageView) findViewById(R.id.imgVirusState2);
        textVirusState = (TextView) findViewById(R.id.textVirusState);
        textVirusState2 = (TextView) findViewById(R.id.textVirusState2);

        layoutOwner = (LinearLayout) findViewById(R.id.layoutOwner);
        textAction = (TextView) findViewById(R.id.textAction);
        textOwnerName = (TextView) findViewById(R.id.textOwnerName);

        // layout for edit mode
        if (isInEditMode()) {
            // Edit mode stops after the lookups, so previews show the raw layout without styling.
            return;
        }

        applyModeStyle();
        updateOwnerLabel();
        updateVirusState();

        // If the owner was already revealed, the block is shown again in its final place without
        // animating.
        if (ownerShown) {
            animateOwnerLayout(false);
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Only a Bundle holding a State under this key is restored; anything else falls
            // through to restoring an empty state.
            View.BaseSavedState savedState = bundle.getParcelable("VirusBarView.STATE");

            if (savedState != null && savedState instanceof State) {
                State s = (State) savedState;
                s.restoreTo(this);
                // Fields are restored first, then the three style passes repaint from them;
                // ownerShown is not saved, so the owner block stays hidden until applyUser runs
                // again.
                applyModeStyle();
                updateOwnerLabel();
                updateVirusState();

                super.onRestoreInstanceState(s.getSuperState());
                return;
            }
        }
        // in case of error
        super.onRestoreInstanceState(View.BaseSavedState.EMPTY_STATE);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("VirusBarView.STATE", new State(super.onSaveInstanceState(), this));
        return bundle;
    }

    @SuppressLint("ParcelCreator")
    protected static class State extends BaseSavedState {
        private VirusBarMode mode;
        private VirusBarPlace place;
        private String fileId;
        private String ownerName;
        private boolean virusDetected;

        public State(Parcelable parcelable, VirusBarView virusView) {
            super(parcelable);
            mode = virusView.mode;
            place = virusView.place;
            fileId = virusView.fileId;
            ownerName = virusView.ownerName;
            virusDetected = virusView.virusDetected;
        }

        public void restoreTo(VirusBarView virusView) {
            virusView.mode = mode;
            virusView.place = place;
            virusView.fileId = fileId;
            virusView.ownerName = ownerName;
            virusView.virusDetected = virusDetected;
        }
    }

    public String getFileId() {
        return fileId;
    }

    public boolean isOwnerShown() {
        return ownerShown;
    }

    /**
     * Clears owner data and undoes the reveal: the owner block is faded to near zero, the
     * right-alignment rule removed, and layoutVirus moved by 1 px over 1 ms to replace the earlier
     * slide's held offset; mode, place and virusDetected are kept.
     */
    public void reset() {
        ownerShown = false;
        fileId = null;
        ownerName = null;
        animateAlpha(layoutOwner, 0.0001f, 1, 0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutVirus.getLayoutParams();
        params.addRule(ALIGN_PARENT_RIGHT, 0);
        layoutVirus.setLayoutParams(params);
        animateTranslate(layoutVirus, 1, 1);
    }

    public void setMode(VirusBarMode mode) {
        // Restyles only on change; the owner label does not depend on mode, so it is not rebuilt.
        if (this.mode != mode) {
            this.mode = mode;
            applyModeStyle();
            updateVirusState();
        }
    }

    public void setFileId(String fileId) {
        // null or empty ids clear the binding and hide the bar.
        if (!TextUtils.isEmpty(fileId)) {
            this.fileId = fileId;

            // The owner is fetched only when fileId differs from UserUtils.getId(); the bar shows
            // when a virus is flagged or the ids differ, e.g. an id equal to UserUtils.getId()
            // with no virus leaves it GONE.
            boolean notOwned = !TextUtils.equals(UserUtils.getId(), fileId);
            if (notOwned) {
                PackageUtils.runInBackground(() -> loadUser(this, fileId, false));
            }
            setVisibility(virusDetected || notOwned ? VISIBLE : GONE);
        } else {
            this.fileId = null;
            setVisibility(GONE);
        }
    }

    public void setPlace(VirusBarPlace place) {
        if (this.place != place) {
            this.place = place;
            updateOwnerLabel();
        }
    }

    public void setVirusDetected(boolean virusDetected) {
        // Repaints only on change; visibility is not recomputed here, only in setFileId.
        if (this.virusDetected != virusDetected) {
            this.virusDetected = virusDetected;
            updateVirusState();
        }
    }
}
