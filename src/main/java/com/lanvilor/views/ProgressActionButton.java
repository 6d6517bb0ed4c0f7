/*
 * Round button that shows one of four states as an icon from a table, with a progress ring in the
 * progress state. Transfer updates arrive through the IProgressItem methods, several of which
 * forward to notifyState and updateProgress. notifyState maps a ProgressState to a button state,
 * starting or skipping animations, and tells the listener only when the type or state changed.
 * Animated changes go through runInUIThread, using helper tasks and listeners that are handed this
 * button.
 */
package com.lanvilor.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.items.IItemsPresenter;
import com.lanvilor.views.items.IProgressItem;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Round action button of the preview screens. Its icon follows the state of the shown item: the
 * action (download or share), a transfer in progress (pulsing cancel icon over a progress ring),
 * done (check icon, then back to the default state) or the secondary action.
 */
public class ProgressActionButton extends FrameLayout implements IProgressItem {

    /**
     * These values index the icons array, so they must stay 0 to 3.
     */
    public static final int STATE_ACTION = 0;
    public static final int STATE_PROGRESS = 1;
    public static final int STATE_DONE = 2;
    public static final int STATE_SECONDARY = 3;

    final ImageView iconView;
    /**
     * Set while a pulse or fade runs; notifyState reads it so that it does not restart a running
     * pulse.
     */
    final AtomicBoolean animating = new AtomicBoolean(false);
    /**
     * The state taken without animation when a completion arrives while no progress was shown.
     */
    int defaultState = STATE_ACTION;

    private final ProgressBar progressBar;
    /**
     * A zero entry means the state has no icon, and applyState then keeps the current image.
     */
    private final int[] icons = new int[4];
    private int state = STATE_ACTION;
    private String primaryKey;
    private String secondaryKey;
    private ProgressListener progressListener;
    private ProgressType progressType = ProgressType.NONE;
    private ProgressState progressState = ProgressState.NONE;

    public ProgressActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added after the ring, so the frame draws the icon on top of it.
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Icons of the action, progress, done and secondary states. */
    public void setIcons(int actionIcon, int progressIcon, int doneIcon, int secondaryIcon) {
        icons[STATE_ACTION] = actionIcon;
        icons[STATE_PROGRESS] = progressIcon;
        icons[STATE_DONE] = doneIcon;
        icons[STATE_SECONDARY] = secondaryIcon;
        // Re-applies the current state so the new icons show at once.
        applyState(state);
    }

    public void setPrimaryKey(String key) {
        primaryKey = key;
    }

    public void setSecondaryKey(String key) {
        secondaryKey = key;
    }

    /** Listener told of every state change of the shown item. */
    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    /**
     * newState must be 0 to 3 or the icons lookup throws; the ring is visible only in the progress
     * state.
     */
    void applyState(int newState) {
        state = newState;
        if (icons[newState] != 0) {
            iconView.setImageResource(icons[newState]);
        }
        ViewUtils.setVisible(progressBar, newState == STATE_PROGRESS);
    }

    /** Shows a state; without animation any running animation is stopped first. */
    public void setState(int newState, boolean animate) {
        if (!animate) {
            iconView.clearAnimation();
            animating.set(false);
            applyState(newState);
            return;
        }
        Activity activity = ViewUtils.getActivity(this);
        if (newState == STATE_PROGRESS) {
            // Pulses while the transfer runs; the end handler restarts it while shown.
            Animation pulse = new AlphaAnimation(1f, 0.3f);
            // One repeat in reverse mode gives a single 600 ms fade down to 30% opacity and 600 ms
            // back up, so each pulse takes 1.2 s.
            pulse.setDuration(600L);
            pulse.setRepeatMode(Animation.REVERSE);
            pulse.setRepeatCount(1);
            pulse.setAnimationListener(new ProgressAnimationEndHandler(this, iconView, newState, pulse));
            animating.set(true);
            // Applied before the pulse is posted, so the progress icon and ring show at once.
            applyState(newState);
            PackageUtils.runInUIThread(new StartProgressAnimationTask(this, activity, pulse));
        } else {
            // Fades the new icon in; a done state goes back to the default state afterwards.
            Animation fade = new AlphaAnimation(0f, 1f);
            fade.setDuration(300L);
            fade.setAnimationListener(new ProgressAnimationResetListener(this, iconView, newState == STATE_DONE));
            animating.set(true);
            // Any running pulse is stopped before the two tasks are posted.
            iconView.clearAnimation();
            PackageUtils.runInUIThread(new SetProgressTask(this, activity, false, newState));
            PackageUtils.runInUIThread(new StartProgressAnimationTask(this, activity, fade));
        }
    }

    /** Follows the transfer state of the shown item and tells the listener. */
    public void notifyState(ProgressType type, ProgressState newState) {
        // Computed before the fields are overwritten; e.g. a second PROGRESS report for the same
        // type leaves changed false, and the listener is not called.
        boolean changed = type != progressType || newState != progressState;
        progressType = type;
        progressState = newState;
        switch (newState) {
            case IN_QUEUE:
            case PROGRESS:
            case PAUSED:
            case WAIT_FOR_CONNECT:
                // Skips a restart while the pulse is already running, so frequent updates do not
                // reset it.
                if (state != STATE_PROGRESS || !animating.get()) {
                    setState(STATE_PROGRESS, true);
                }
                // Only a running transfer has a known share; the queued, paused and waiting states
                // spin instead.
                progressBar.setIndeterminate(newState != ProgressState.PROGRESS);
                break;
            case COMPLETED:
                // A completion seen during progress plays the done fade; any other completion
                // jumps straight to the default state.
                if (state == STATE_PROGRESS) {
                    setState(STATE_DONE, true);
                } else {
                    setState(defaultState, false);
                }
                break;
            default:
                // Every other state, NONE included, posts a SetProgressTask with true and 0 and
                // stops any animation.
                PackageUtils.runInUIThread(new SetProgressTask(this, ViewUtils.getActivity(this), true, 0));
                iconView.clearAnimation();
                animating.set(false);
                break;
        }
        if (changed && progressListener != null) {
            // The last two arguments are always null here.
            progressListener.onProgressChanged(this, type, newState, null, null);
        }
    }

    /** Shows the transferred share of the total on the progress ring. */
    public void updateProgress(ProgressType type, long total, long loaded) {
        // Guards the division below; an unknown total of zero or less gives a spinning ring.
        if (total > 0) {
            progressBar.setIndeterminate(false);
            progressBar.setMax(100);
            // The product is computed as a long before dividing, e.g. 1,500,000 of 3,000,000 gives
            // 50.
            progressBar.setProgress((int) (loaded * 100 / total));
        } else {
            progressBar.setIndeterminate(true);
        }
    }

    @Override
    public void setSourceId(String sourceId, String md5) {
        // Writes the same fields as setPrimaryKey and setSecondaryKey, so whichever call runs last
        // wins.
        primaryKey = sourceId;
        secondaryKey = md5;
    }

    @Override
    public String getSourceId() {
        return primaryKey;
    }

    public String getSecondaryKey() {
        return secondaryKey;
    }

    @Override
    public void setSizeInfo(Long contentSize) {
    }

    @Override
    public void setAdvInfo(String advInfo) {
        setContentDescription(advInfo);
    }

    @Override
    public void setProgress(ProgressType type, long current, long total) {
        // The arguments swap order to match updateProgress, which takes the total before the
        // loaded amount.
        updateProgress(type, total, current);
    }

    @Override
    public void setProgressInfo(float progress) {
        progressBar.setIndeterminate(false);
        progressBar.setMax(100);
        // Expects a fraction, e.g. 0.42 becomes 42 of 100.
        progressBar.setProgress((int) (progress * 100));
    }

    @Override
    public void setProgressState(ProgressType type, ProgressState newState) {
        notifyState(type, newState);
    }

    @Override
    public void setIndeterminate(boolean indeterminate) {
        progressBar.setIndeterminate(indeterminate);
    }

    @Override
    public void setProgressVisible(boolean visible) {
        ViewUtils.setVisible(progressBar, visible);
    }

    @Override
    public void setOverflowButtonVisible(boolean visible) {
    }

    @Override
    public IItemsPresenter getItemsPresenter() {
        return null;
    }
}
