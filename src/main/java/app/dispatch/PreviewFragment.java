/*
 * Adds view binding, state saving and source-id tracking on top of PreviewSwipeFragment, reading
 * and writing its fields directly. onCreate makes this fragment's notifier current, restores saved
 * fields, registers a local broadcast receiver, then puts the earlier notifier back. onViewCreated
 * triggers onViewChanged, which finds the action button and toolbar and then calls bindActions.
 * The receiver lives from onCreate to onDestroy, so it outlasts each view.
 */
package app.dispatch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.androidannotations.api.builder.FragmentBuilder;
import events.FullscreenModeChangeEvent;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

import com.lanvilor.app.R;
import com.lanvilor.views.ProgressActionButton;
import com.lanvilor.views.ToolbarWithActionMode;
import com.squareup.otto.Subscribe;

/**
 * Preview fragment that owns its own OnViewChangedNotifier and follows source id changes for the file it
 * shows. Its state round-trips through the bundle keys written in onSaveInstanceState and read
 * back in onCreate.
 */
public final class PreviewFragment extends PreviewSwipeFragment implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier lifecycleHelper = new OnViewChangedNotifier();
    private final IntentFilter changeFilter = FilterFactory.create();
    public static final int INITIAL_VALUE = 0;
    /**
     * Missing extras are replaced by an empty bundle, so both id lookups return null instead of
     * throwing.
     */
    private final BroadcastReceiver sourceChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras;
            if (intent.getExtras() != null) {
                extras = intent.getExtras();
            } else {
                extras = new Bundle();
            }
            String originalId = extras.getString("original_id");
            String newId = extras.getString("new_id");
            PreviewSwipeFragment fragment = PreviewFragment.this;
            // keep following the previewed file when its source id is replaced
            if (TextUtils.equals(fragment.sourceId, originalId)) {
                // Example: with sourceId "a", a broadcast carrying original_id "a" and new_id "b"
                // changes it to "b". Because TextUtils.equals also matches two nulls, a null
                // sourceId takes the new id when original_id is missing.
                fragment.sourceId = newId;
            }
        }
    };
    private View fragmentView;

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Each key must match the one read in onCreate, or that field is silently lost after the
        // fragment is recreated.
        bundle.putString("mPreviewSourceId", this.sourceId);
        bundle.putString("mPreviewMimeType", this.mimeType);
        bundle.putString("mPreviewFileExt", this.fileExt);
        bundle.putInt("mPreviewPosition", this.cursorPosition);
        bundle.putBoolean("mIsSoleFilePreview", this.soleFilePreview);
        bundle.putBoolean("mIsFullscreenMode", this.fullscreen);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // Calls onViewChanged on the listeners registered during onCreate, with this fragment as
        // the HasViews finder.
        this.lifecycleHelper.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, because fragmentView is set
        // only between them.
        View view = this.fragmentView;
        if (view == null) {
            return null;
        }
        return view.findViewById(id);
    }

    @Override
    @Subscribe
    public void onFullscreenModeChangeEvent(FullscreenModeChangeEvent event) {
        // Carries the Subscribe annotation on this class and otherwise defers to the superclass.
        super.onFullscreenModeChangeEvent(event);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        finder.internalFindViewById(R.id.previewFragment);
        // The casts require the layout to hold views of these types under these ids. bindActions
        // runs only after both fields have been assigned.
        this.actionButton = (ProgressActionButton) finder.internalFindViewById(R.id.fab);
        this.toolbar = (ToolbarWithActionMode) finder.internalFindViewById(R.id.toolbarWithActionMode);
        bindActions();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Makes this fragment's notifier current so the registration below goes into it. The
        // notifier active on entry is kept so it can be restored.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(this.lifecycleHelper);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // A null bundle means a fresh start, so the fields keep whatever values they already hold.
        if (bundle != null) {
            this.sourceId = bundle.getString("mPreviewSourceId");
            this.mimeType = bundle.getString("mPreviewMimeType");
            this.fileExt = bundle.getString("mPreviewFileExt");
            this.cursorPosition = bundle.getInt("mPreviewPosition");
            this.soleFilePreview = bundle.getBoolean("mIsSoleFilePreview");
            this.fullscreen = bundle.getBoolean("mIsFullscreenMode");
        }
        // The action has to be on the filter before the receiver is registered below.
        this.changeFilter.addAction("file_change_source_id");
        super.onCreate(bundle);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(this.sourceChangeReceiver, this.changeFilter);
        // Puts back the notifier that was active on entry, so later registrations do not land in
        // this fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previous);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.fragmentView = layoutInflater.inflate(R.layout.activity_preview, viewGroup, false);
        return this.fragmentView;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this.sourceChangeReceiver);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references so the destroyed hierarchy is not kept alive;
        // internalFindViewById returns null after this.
        this.fragmentView = null;
        this.actionButton = null;
        this.toolbar = null;
    }

    public static class Builder extends FragmentBuilder<Builder, PreviewSwipeFragment> {
        public PreviewSwipeFragment build() {
            PreviewFragment fragment = new PreviewFragment();
            fragment.setArguments(this.args);
            return fragment;
        }
    }
}
