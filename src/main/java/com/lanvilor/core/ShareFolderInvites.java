/*
 * A list panel for a shared folder. Once both a folder id and a presenter are set, it adds a
 * header with the folder preferences and an invite row, attaches an InvitesAdapter, starts a
 * cursor loader and asks SyncService for the folder and its invites. Each finished load swaps the
 * cursor into the adapter and hands the folder id to the preferences view. Checked items, list
 * state and position survive configuration changes through InvitesState, which holds the scroll
 * restore back until the next load finishes.
 */
package com.lanvilor.core;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.lanvilor.InvitesAdapter;
import com.lanvilor.ShareFolderFragment;
import com.lanvilor.app.R;
import com.lanvilor.provider.CloudContract;
import com.lanvilor.syncadapter.SyncService;
import com.lanvilor.utils.UserUtils;

import app.adapters.ContentCursorLoader;

public class ShareFolderInvites extends LinearLayout implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Serves both as the loader id and as the top offset when restoring the scroll position.
     */
    public static final int ZERO_VALUE = 0;

    /**
     * listView is set by ShareFolderInvites_ after inflation, headerView by setUpList, and
     * invitePeopleLayout and prefs by bindViews.
     */
    LinearLayout invitePeopleLayout;
    ListView listView;
    ShareFolderPrefs prefs;
    LinearLayout headerView;

    private ShareFolderFragment presenter;
    private String folderId;
    private String accountId;
    private InvitesListener listener = null;
    private InvitesAdapter adapter;

    /**
     * Held from state restore until the next onLoadFinished, which applies them once the list has
     * data and then clears them.
     */
    private Parcelable savedListState;
    private Integer savedPosition;

    public ShareFolderInvites(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing until setUpList has inflated headerView, so it only takes effect after both
     * folder id and presenter are set.
     */
    public void bindViews() {
        if (headerView != null) {
            invitePeopleLayout = (LinearLayout) headerView.findViewById(R.id.layoutInvitePeople);
            TextView invitePeople = (TextView) headerView.findViewById(R.id.textInvitePeople);

            prefs = (ShareFolderPrefs) headerView.findViewById(R.id.shareFolderPrefs);
            invitePeopleLayout.setOnClickListener(
                    view -> onInviteClick(this, view));
        }
    }

    /**
     * The listener is cast to ShareFolderFragment, so any listener set on this panel must be one.
     * With no listener, the click is ignored.
     */
    public static void onInviteClick(ShareFolderInvites panel, View view) {
        if (panel.listener != null) {
            ShareFolderFragment presenter = (ShareFolderFragment) panel.listener;
            presenter.onInvitePeopleClicked();
        }
    }

    /**
     * Called from both setters and proceeds only when both values are present, so setFolderId and
     * setPresenter can come in either order. listView must already be bound, so the panel must be
     * inflated first.
     */
    private void setUpList() {
        if (!TextUtils.isEmpty(folderId) && presenter != null) {
            accountId = UserUtils.getId();

            headerView = (LinearLayout) LayoutInflater.from(getContext()).inflate(
                    R.layout.fragment_invite_header, listView, false);
            // The header is added before setAdapter and is marked not selectable, with no data
            // object.
            listView.addHeaderView(headerView, null, false);
            View[] views = {
                    headerView.findViewById(R.id.shareFolderPrefs),
                    headerView.findViewById(R.id.layoutInvitePeople)
            };
            adapter = new InvitesAdapter(presenter, null, 0, folderId, accountId, listView, views,
                    headerView, listener);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(NoOpItemClickListener.INSTANCE);
            // The loader lives in the presenter's LoaderManager with this panel as its callbacks.
            // onCreateLoader reads the accountId set just above.
            LoaderManager.getInstance(presenter).initLoader(ZERO_VALUE, null, this);

            SyncService.getFolder(folderId);
            SyncService.getInvites(folderId);
        }
    }

    public ShareFolderPrefs getPrefs() {
        return prefs;
    }

    public boolean isEmpty() {
        return adapter.hasSelection();
    }

    public void setEditable(boolean active) {
        adapter.setActionModeActive(active);
    }

    public ShareFolderInvites setPresenter(ShareFolderFragment presenter) {
        this.presenter = presenter;

        setUpList();

        return this;
    }

    public void setSelectable(boolean visible) {
        adapter.setViewsVisible(visible);
    }

    public ShareFolderInvites setListener(InvitesListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareFolderInvites setFolderId(String folderId) {
        this.folderId = folderId;

        setUpList();

        return this;
    }

    /**
     * Restores only a Bundle carrying an InvitesState under the key onSaveInstanceState uses;
     * anything else falls back to an empty super state. The adapter must already exist, since
     * restore writes checked items into it.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            final BaseSavedState baseSavedState = bundle.getParcelable(
                    "InvitesState.STATE");
            if (baseSavedState != null && baseSavedState instanceof InvitesState) {
                InvitesState savedState = (InvitesState) baseSavedState;
                savedState.restore(this);
                super.onRestoreInstanceState(savedState.getSuperState());
                return;
            }
        }

        super.onRestoreInstanceState(BaseSavedState.EMPTY_STATE);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("InvitesState.STATE",
                new InvitesState(super.onSaveInstanceState(), this));

        return bundle;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The selection is null, so how the account and folder ids filter rows is left to the
        // provider behind the users_owner path.
        String[] selectionArgs = new String[] {accountId, folderId};

        Uri uri = Uri.withAppendedPath(CloudContract.getBaseUri(), "users_owner");

        return new ContentCursorLoader(
                getContext(), uri, null, null, selectionArgs, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);

        // Restores only when both values were saved. setSelectionFromTop runs after the list state
        // is applied and puts the saved row at the top edge.
        if (savedListState != null && savedPosition != null) {
            listView.onRestoreInstanceState(savedListState);
            listView.setSelectionFromTop(savedPosition, ZERO_VALUE);

            savedListState = null;
            savedPosition = null;
        }

        // Runs on every finished load, so each load restarts the preferences' background folder
        // load and clears any permission chosen there.
        prefs.setFolderId(folderId);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    /**
     * Saves the adapter's checked items plus the pending savedListState and savedPosition held by
     * the panel, not the list view's live state.
     */
    protected static class InvitesState extends BaseSavedState {
        private SparseBooleanArrayParcelable adapterState;
        private Parcelable listState;
        private Integer position;

        public InvitesState(Parcelable superState, ShareFolderInvites panel) {
            super(superState);

            adapterState = panel.adapter.getCheckedItems();
            listState = panel.savedListState;
            position = panel.savedPosition;
        }

        /**
         * Reads in the order writeToParcel writes: checked items, list state, then position, which
         * may be null.
         */
        InvitesState(Parcel source) {
            super(source);
            adapterState = source.readParcelable(SparseBooleanArrayParcelable.class.getClassLoader());
            listState = source.readParcelable(ShareFolderInvites.class.getClassLoader());
            position = (Integer) source.readValue(null);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeParcelable(adapterState, flags);
            out.writeParcelable(listState, flags);
            out.writeValue(position);
        }

        public static final Creator<InvitesState> CREATOR = new Creator<InvitesState>() {
            @Override
            public InvitesState createFromParcel(Parcel source) {
                return new InvitesState(source);
            }

            @Override
            public InvitesState[] newArray(int size) {
                return new InvitesState[size];
            }
        };

        /**
         * Checked items go to the adapter at once, while list state and position wait in the panel
         * for onLoadFinished.
         */
        public void restore(ShareFolderInvites panel) {
            panel.adapter.setCheckedItems(adapterState);
            panel.savedListState = listState;
            panel.savedPosition = position;
        }
    }

    public interface InvitesListener {}
}
