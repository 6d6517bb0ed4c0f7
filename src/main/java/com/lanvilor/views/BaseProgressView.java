/*
 * Abstract progress widget that follows one item, matched by a primary key and an optional
 * secondary key. It turns broadcast updates into bar changes, which subclasses draw through
 * setProgressValue and setIndeterminate. A receiver registered on attach posts each update to the
 * UI thread, checks the key, and calls notifyState or updateProgress. Both also forward to the
 * shared ProgressItemUpdater together with the weakly held item. The last type and state are kept
 * so a click can report them with both keys, and a new primary key resets them to NONE.
 */
package com.lanvilor.views;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ViewUtils;
import com.lanvilor.views.items.DefaultProgressItemListener;
import com.lanvilor.views.items.IProgressItem;
import com.lanvilor.views.items.IProgressItem.ProgressState;
import com.lanvilor.views.items.IProgressItem.ProgressType;
import com.lanvilor.views.items.ProgressItemUpdater;
import com.lanvilor.views.items.UpdateProgressReceiver;

import java.lang.ref.WeakReference;

public abstract class BaseProgressView extends FrameLayout {
    @Deprecated
    private boolean legacyFlag = false;

    /**
     * A weak reference, so the view does not keep the item alive. getItem returns null before
     * setItem or after the item is collected, and that null is passed on to the updater and the
     * listener.
     */
    private WeakReference<IProgressItem> itemRef;

    private String primaryKey;
    private String secondaryKey;

    /**
     * Both start at NONE, and reset returns them there. notifyState updates them and a click
     * reports them.
     */
    private IProgressItem.ProgressType progressType = IProgressItem.ProgressType.NONE;
    private IProgressItem.ProgressState progressState = IProgressItem.ProgressState.NONE;

    private IProgressItem.ProgressListener listener = DefaultProgressItemListener.getInstance();

    /**
     * Callbacks are posted to the UI thread through the view's activity, and the key check runs
     * there, inside the posted task.
     */
    private final UpdateProgressReceiver progressReceiver = new UpdateProgressReceiver() {
        @Override
        public void onProgressUpdated(final String key,
                                      final IProgressItem.ProgressType type,
                                      final long progress,
                                      final long max) {
            PackageUtils.runInUIThread(new PackageUtils.ActivityRunnable(ViewUtils.getActivity(BaseProgressView.this)) {
                @Override
                public void run(final Activity activity) {
                    if(matchesSourceId(key)) {
                        // Marking the state PROGRESS first makes applyState turn indeterminate
                        // mode off before the new value is drawn.
                        notifyState(type, IProgressItem.ProgressState.PROGRESS);
                        updateProgress(type, progress, max);
                    }
                }
            });
        }

        @Override
        public void onStateUpdated(final String key,
                                   final IProgressItem.ProgressType type,
                                   final IProgressItem.ProgressState state) {
            PackageUtils.runInUIThread(new PackageUtils.ActivityRunnable(ViewUtils.getActivity(BaseProgressView.this)) {
                @Override
                public void run(final Activity activity) {
                    if(matchesSourceId(key)) {
                        notifyState(type, state);
                    }
                }
            });
        }
    };

    /**
     * A click passes the item, the last type and state, and both keys, so the listener can act on
     * whatever the view currently shows.
     */
    final View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(final View view) {
            if(listener != null) {
                listener.onProgressChanged(getItem(), progressType, progressState, primaryKey, secondaryKey);
            }
        }
    };

    public BaseProgressView(final Context context) {
        super(context);
    }

    public BaseProgressView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseProgressView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected IProgressItem getItem() {
        return itemRef != null ? itemRef.get() : null;
    }

    public ProgressState getProgressState() {
        return progressState;
    }

    /**
     * Queued and waiting states show an indeterminate bar at 0. Completed is full, canceled and
     * error are empty, and paused and PROGRESS keep the current value. NONE and any other state
     * change nothing here.
     */
    protected void applyState(ProgressType type, ProgressState state) {
        switch (state) {
            case IN_QUEUE:
            case WAIT_FOR_CONNECT:
                setProgressValue(0, 1);
                setIndeterminate(true);
                break;
            case PROGRESS:
            case PAUSED:
                setIndeterminate(false);
                break;
            case COMPLETED:
                setProgressValue(1, 1);
                setIndeterminate(false);
                break;
            case CANCELED:
                setProgressValue(0, 1);
                setIndeterminate(false);
                break;
            case ERROR:
                setProgressValue(0, 1);
                setIndeterminate(false);
                break;
            default:
                break;
        }
    }

    /**
     * The assignment and notifyState store the same NONE values. The ProgressItemUpdater is still
     * told, but applyState leaves the bar unchanged for NONE.
     */
    protected void reset() {
        notifyState(progressType = ProgressType.NONE, progressState = ProgressState.NONE);
    }

    public abstract void setIndeterminate(boolean indeterminate);

    public abstract void setProgressValue(long progress, long max);

    public void setListener(IProgressItem.ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * A changed secondary key only updates the receiver's filter. Unlike setPrimaryKey, it keeps
     * the current state.
     */
    public void setSecondaryKey(String secondaryKey) {
        if (!TextUtils.equals(this.secondaryKey, secondaryKey)) {
            this.secondaryKey = secondaryKey;
            progressReceiver.setSecondarySourceId(secondaryKey);
        }
    }

    @Deprecated
    public void setLegacyFlag(boolean flag) {
        legacyFlag = flag;
    }

    public void setItem(IProgressItem item) {
        itemRef = new WeakReference<>(item);
    }

    @Override
    protected void onAttachedToWindow() {
        // In the layout editor preview the method returns before registering the receiver or
        // setting the click handler.
        if(isInEditMode()) {
            return;
        }

        super.onAttachedToWindow();

        // Registering here and unregistering on detach pairs the receiver with the window
        // lifetime.
        this.progressReceiver.register();
        setOnClickListener(clickListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detach clears the click handler and the listener. A view attached again needs
        // setListener before clicks report anything.
        setOnClickListener(null);
        this.listener = null;

        PackageUtils.getLocalBroadcastManager().unregisterReceiver(progressReceiver);

        super.onDetachedFromWindow();
    }

    /**
     * Only a changed key resets the state to NONE, so the previous item's state does not stay on
     * screen. Setting the same key again keeps the state.
     */
    public void setPrimaryKey(String primaryKey) {
        if (!TextUtils.equals(this.primaryKey, primaryKey)) {
            this.primaryKey = primaryKey;
            progressReceiver.setPrimarySourceId(primaryKey);
            reset();
        }
    }

    /**
     * Draws the value, then forwards the same numbers to the ProgressItemUpdater singleton along
     * with the item, which may be null.
     */
    public void updateProgress(final ProgressType type, final long progress, final long max) {
        setProgressValue(progress, max);
        ((ProgressItemUpdater) ProgressItemUpdater.getInstance()).updateProgress(getItem(), type, progress, max);
    }

    /**
     * applyState runs before the fields are stored, so during a subclass override getProgressState
     * still returns the previous state.
     */
    public void notifyState(final ProgressType type, final ProgressState state) {
        applyState(type, state);
        progressType = type;
        progressState = state;

        ((ProgressItemUpdater) ProgressItemUpdater.getInstance()).updateState(getItem(), type, state, legacyFlag);
    }
}
