/*
 * Binds a cursor of invited people to list rows, showing each person's name, email, avatar and
 * folder permission, and manages selecting several rows for removal. Row positions are the cursor
 * position plus one; that value is the key in checkedItems, and the offset is undone when invites
 * are removed. Selection changes go through setItemChecked, which starts the action mode bar when
 * the selection becomes non-empty and finishes it when it becomes empty. The bar's remove item
 * marks each selected invite as Removing in one batch and then requests an upload. Tapping an
 * unselected row opens a popup whose choice either uninvites the person or changes their
 * permission through SyncService.
 */
package com.lanvilor;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import animation.BarAnimator;
import com.lanvilor.app.R;
import com.lanvilor.client.CloudInvite;
import com.lanvilor.client.SourceItem;
import com.lanvilor.core.AvatarLoader;
import com.lanvilor.core.CursorWrapperEx;
import com.lanvilor.core.ShareFolderInvites;
import com.lanvilor.core.ShareFolderPrefs.FolderPermissions;
import com.lanvilor.core.SparseBooleanArrayParcelable;
import com.lanvilor.platform.BatchOperation;
import com.lanvilor.platform.InviteProcessor;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.syncadapter.SyncService;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.view.ActionMode;
import androidx.cursoradapter.widget.CursorAdapter;
import app.sync2.PermissionOperations;
import app.sync2.ShareUriCollector;

/**
 * Adapter for Invited people view
 */
public class InvitesAdapter extends CursorAdapter {

	private ListView listView;

	/**
	 * Permission label of the row whose popup was last opened; the menu handler reads the invitee
	 * from its tag and rewrites its text.
	 */
	private TextView anchorView;

	/**
	 * Keyed by row position (cursor position plus one); unchecking deletes the key, but a set
	 * passed to setCheckedItems may also hold false values.
	 */
	private SparseBooleanArrayParcelable checkedItems = new SparseBooleanArrayParcelable();
    /**
     * Shown only while no row is checked; see toggleSelectionMode.
     */
    private View[] hintViews;
	private ViewGroup container;
	private ShareFolderInvites.InvitesListener listener;
	private String folderId;
	private String ownerId;
	private ShareFolderFragment fragment;
	/**
	 * Non-null only while the selection bar is shown; cleared in onDestroyActionMode.
	 */
	private ActionMode actionMode;

	public InvitesAdapter(ShareFolderFragment fragment, Cursor c, int flags, String folderId,
			String ownerId, ListView listView, View[] hintViews, ViewGroup container,
			final ShareFolderInvites.InvitesListener listener) {
		super(fragment.getActivity(), null, flags);
		this.fragment = fragment;
		this.listView = listView;
        this.hintViews = hintViews;
		this.container = container;
		this.folderId = folderId;
		this.ownerId = ownerId;
		this.listener = listener;
	}

	/* START Permissions menu click handlers */
	private PopupMenu.OnMenuItemClickListener permissionsMenuItemClickListener = item -> {
        final int itemId = item.getItemId();
        // Choosing None removes the person from the folder instead of changing a permission; it
        // needs an anchor, since the anchor's tag names the invitee.
        if (itemId == R.id.menuPermissionsNone) {
            if (listener != null && anchorView != null) {
                GoogleAnalyticsUtils.getInstance().trackAppEvent("Folder settings", "Collaborators - Can't access");

                // The tag holds the user ID, or the email when the row has no user ID, as set in
                // bindView.
                final String uninvitee = (String) anchorView.getTag();
                // The listener is cast to ShareFolderFragment to reach its folder prefs, so it
                // must be that fragment.
                final ShareFolderFragment folderFragment = (ShareFolderFragment) listener;
                if (folderFragment.prefs.getFolder() != null) {
                    SyncService.uninvite(folderFragment.prefs.getFolder().getSourceId(), uninvitee);
                }
            }
        } else {
            // Edit maps to WRITE; any other item ID reaching this branch maps to READ.
            final FolderPermissions folderPermission =
                    itemId == R.id.menuPermissionsEdit ? FolderPermissions.WRITE : FolderPermissions.READ;
            final String permission = folderPermission.toLabel();
            // Picking the permission already shown does nothing, so no event and no sync request
            // are sent.
            if (!permission.equals(anchorView.getText())) {
                if (folderPermission == FolderPermissions.WRITE)
                    GoogleAnalyticsUtils.getInstance().trackAppEvent("Folder settings", "Collaborators - Can edit");
                else
                    GoogleAnalyticsUtils.getInstance().trackAppEvent("Folder settings", "Collaborators - Can view");
                // The label changes at once, before the permission change is handed to
                // SyncService.
                anchorView.setText(permission);
                if (listener != null) {
                    final String invitee = (String) anchorView.getTag();
                    final ShareFolderFragment folderFragment = (ShareFolderFragment) listener;
                    if (folderFragment.prefs.getFolder() != null) {
                        GoogleAnalyticsUtils.getInstance().trackAppEvent("Folder settings", "Share link");
                        SyncService.setInvitePermission(folderFragment.prefs.getFolder().getSourceId(),
                                invitee, folderPermission.toString());
                    }
                }
            }
        }

        return true;
    };

	/**
	 * Shows the hint views when nothing is selected and hides them otherwise.
	 * 
	 * @param animate
	 */
	public void toggleSelectionMode(boolean animate) {
		// Hints are visible only while no row is checked; while selecting, the list dividers drop
		// to zero height.
		boolean showHintViews = !hasSelection();

		if (animate) {
            BarAnimator.animateVisibility(hintViews, showHintViews, 100, container);
		} else {
            setViewsVisible(showHintViews);
		}

		listView.setDividerHeight(showHintViews ? PackageUtils.getResources().getDimensionPixelSize(
				R.dimen.list_item_delimiter_height) : 0);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
        final InviteListItem inviteView = (InviteListItem) view;
        // Positions are one-based relative to the cursor, e.g. cursor row 0 becomes position 1;
        // removeSelectedInvites subtracts the one again.
        final int position = cursor.getPosition() + 1;

        // Set on every bind, since a recycled view may have shown another row.
        inviteView.setPosition(position);

		// Set up selection
		boolean noSelection;
		noSelection = !hasSelection();

		// Reads columns by name from the adapter's cursor; the wrapper is never closed here, so
		// its leak check is skipped.
		CursorWrapperEx wrapper = new CursorWrapperEx(cursor);
		wrapper.skipLeakCheck();

		String email = wrapper.getString("email");
		String userId = wrapper.getString("user_id");
		// Invites without a user ID fall back to the email as their identity, here and when
		// removing.
		userId = TextUtils.isEmpty(userId) ? email : userId;

		String firstName = wrapper.getString("first_name");
        String lastName = wrapper.getString("last_name");
        firstName = TextUtils.isEmpty(firstName) ? "" : firstName;
        lastName = TextUtils.isEmpty(lastName) ? "" : lastName;
        // Missing name parts become empty and the joined result is trimmed, e.g. first "" and last
        // "Lee" give "Lee"; if both are missing the email takes the name line and the email line
        // is hidden.
        String fullName = String.format("%s %s", firstName, lastName).trim();
		if (TextUtils.isEmpty(fullName)) {
			inviteView.getNameView().setText(email);
			inviteView.getEmailView().setVisibility(View.GONE);
		} else {
			inviteView.getEmailView().setVisibility(View.VISIBLE);
			inviteView.getNameView().setText(fullName);
			inviteView.getEmailView().setText(email);
		}

		// Each row handles its own taps, because isEnabled returns false for every position.
		inviteView.setOnClickListener(v -> InvitesAdapter.this.showPermissionsMenu(inviteView, position, v));

		TextView permissionView = inviteView.getPermissionView();
		// The owner's row shows the owner label without any invite lookup.
		if (TextUtils.equals(ownerId, userId)) {
			permissionView.setText(FolderPermissions.OWNER.toLabel());
			permissionView.setEnabled(true);
			permissionView.setVisibility(View.VISIBLE);
		} else {
			// Other people are looked up among the folder's invites; with none found the label is
			// hidden but keeps its space.
			final CloudInvite invite = InviteProcessor.findInvite(folderId, userId);
            if (invite != null) {
                final FolderPermissions permissions = FolderPermissions.fromString(invite.getFolderName());
                final String accessLabel = permissions.toLabel();
                permissionView.setText(accessLabel);
                // The tag lets the popup handler know which person the label belongs to.
                permissionView.setTag(userId);
                // Labels are disabled while any row is selected.
                permissionView.setEnabled(!hasSelection());
                permissionView.setVisibility(View.VISIBLE);
			} else {
				permissionView.setVisibility(View.INVISIBLE);
			}
		}
		// The bottom line shows on the last row or while a selection exists, and is hidden on
		// other rows otherwise.
		inviteView.getBottomLine().setVisibility(!cursor.isLast() && noSelection ? View.GONE : View.VISIBLE);

		// The avatar is keyed by the raw user_id column, not the email fallback, with noavatar as
		// the placeholder.
		AvatarLoader.getInstance().loadAvatar(wrapper.getString("user_id"), inviteView.getAvatarView(), true,
				R.drawable.noavatar);
	}

	@Override
	public View newView(final Context context, Cursor cursor, ViewGroup parent) {
		// Inflate view
		InviteListItem inviteView = new InviteListItem(context);
		inviteView.setAdapter(this);
		inviteView.setListView(listView);
		// Set here for the new view and set again in bindView, which runs for every row.
		inviteView.setPosition(cursor.getPosition() + 1);

		return inviteView;
	}

	/**
	 * Drops this adapter's selection and the ListView's choices, redraws rows and brings the hints
	 * back; runs when the selection bar closes.
	 */
	protected void resetSelection() {
		checkedItems.clear();
		listView.clearChoices();
		notifyDataSetChanged();

		toggleSelectionMode(true);
	}

	/**
	 * Counts only entries whose value is true; the result is used as the selection bar's title.
	 */
	public int getSelectedCount() {
		int count = 0;
		for (int j = 0; j < checkedItems.size(); j++) {
			if (checkedItems.valueAt(j)) {
				count++;
			}
		}
		return count;
	}

	public SparseBooleanArrayParcelable getCheckedItems() {
		return checkedItems;
	}

	public boolean hasSelection() {
		// An empty set has no true value and gives false.
		return checkedItems.indexOfValue(true) >= 0;
	}

	public void setActionModeActive(boolean active) {
		if (active) {
			// The screen's own bar shows the selection: the host's bar is hidden while the screen is shown.
			actionMode = fragment.getToolbar().startSupportActionMode(actionModeCallback);
		} else if (actionMode != null) {
			// Finishing the mode leads to onDestroyActionMode, which clears the selection.
			actionMode.finish();
		}
	}

	ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.menu_invites_remove, menu);

			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// The title is the count of selected rows, e.g. "3".
			mode.setTitle(getSelectedCount() + "");

			// Returning false tells the framework the menu itself was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
			// Only the remove item is handled; any other item returns false so it is passed on.
			if (menuItem.getItemId() == R.id.menu_remove) {
                removeSelectedInvites();
			} else {
				return false;
			}

			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Cleared first so later setItemChecked calls do not touch a finished mode; then any
			// remaining selection is dropped, whether the user closed the bar or
			// setActionModeActive(false) did.
			actionMode = null;
			resetSelection();
		}
	};

	public void removeSelectedInvites() {
		// An empty set returns at once; a set holding only false entries goes on with no invitees.
		if (checkedItems.size() == 0) {
			return ;
		}

        List<String> userIds = new ArrayList<String>();

        for (int i = 0; i < checkedItems.size(); i++) {
            if (checkedItems.valueAt(i)) {
                // Keys are one-based, so key 3 reads cursor row 2; rows the cursor cannot move to
                // are skipped.
                final int position = checkedItems.keyAt(i) - 1;
                Cursor cursor = getCursor();
                if (cursor.moveToPosition(position)) {
                    String userId = cursor.getString(cursor.getColumnIndexOrThrow("user_id"));
                    if (TextUtils.isEmpty(userId)) {
                        userId = cursor.getString(cursor.getColumnIndexOrThrow("email"));
                    }
                    // Duplicate IDs are dropped so each invitee is marked only once.
                    if (!userIds.contains(userId)) {
                        userIds.add(userId);
                    }
                }
            }
        }

        final String[] invitees = new String[userIds.size()];
        userIds.toArray(invitees);

        final String folderSourceId = this.folderId;

        BatchOperation batch = new BatchOperation();

        for (String invitee: invitees) {
            final SourceItem invite =
                    InviteProcessor.findInvite(folderSourceId, invitee);
            // Invitees with no invite found are skipped; the rest are marked Removing in the
            // shared batch rather than deleted here.
            if (invite != null) {
                PermissionOperations.updatePermissionValues(invite.localId,
                        null, invitee, null, "Removing", true, batch);
            }
            // Called after each invitee so the batch can be written out as it fills.
            batch.flushIfFull(null);
        }
        // On the UI thread the batch runs later in the background: the upload is asked for once the marks are stored.
        batch.execute(uris -> {
            ShareUriCollector.MODE_ZERO.onChanged(uris);
            SyncService.uploadChangesDeferred();
        });

		// Selection state is cleared the same way as in resetSelection.
		checkedItems.clear();
		listView.clearChoices();
		notifyDataSetChanged();

		toggleSelectionMode(true);
	}

	/* START Selection stuff */
	public void setCheckedItems(SparseBooleanArrayParcelable checkedItems) {
		// The old set is emptied before the given one replaces it; the given set itself is kept
		// from then on.
		this.checkedItems.clear();
		this.checkedItems = checkedItems;
	}

    public void setViewsVisible(boolean visible) {
        for (View v : hintViews) {
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

	/**
	 * Only the first checked row starts the action mode and only unchecking the last one ends it;
	 * e.g. checking rows 2 then 4 starts it once, and each real change refreshes the bar title.
	 */
	public void setItemChecked(int position, boolean value) {
		boolean hasSelectionBefore = hasSelection();
		boolean changed = false;

		int index = checkedItems.indexOfKey(position);

		// Checking a checked row or unchecking an unchecked one changes nothing, so no redraw
		// happens.
		if (value && index < 0) {
			checkedItems.put(position, true);
			changed = true;
		} else if (!value && index > -1) {
			checkedItems.delete(position);
			changed = true;
		}

		boolean hasSelectionAfter = hasSelection();
		if (hasSelectionBefore != hasSelectionAfter) {
			setActionModeActive(hasSelectionAfter);
		}

		if (changed) {
			listView.invalidate();

			if (actionMode != null) {
				actionMode.invalidate();
			}
		}
	}

	@Override
	public boolean isEnabled(final int position) {
		// Every row is disabled for the ListView, so its own item clicks never fire and taps reach
		// each row's listener instead.
		return false;
	}

	public void showPermissionsMenu(InviteListItem itemView, int position, final View view) {
		// The popup opens only for an unchecked row past position 1, so never for the first cursor
		// row, and only when the tapped view is a RelativeLayout holding its label under
		// R.id.anchor_key.
		if (!itemView.isChecked() && position > 1 && view instanceof RelativeLayout) {
			anchorView = (TextView) view.getTag(R.id.anchor_key);
            PopupMenu menu = new PopupMenu(mContext, anchorView, Gravity.NO_GRAVITY);
			menu.getMenuInflater().inflate(R.menu.fragment_share_folder_permissions_menu, menu.getMenu());
			menu.setOnMenuItemClickListener(permissionsMenuItemClickListener);
			menu.show();
		}
	}
}
