/*
 * A settings panel for a shared folder's link: an access switch, a link-permission menu, and copy
 * and share actions. setFolderId starts a background load of the folder, which sets access and
 * permissions from it and posts a refresh task to the UI thread. Clicks post tasks or call the
 * listener, which is cast to ShareFolderFragment. A permission picked in the menu is marked under
 * the panel's lock, so a load that finishes later does not overwrite it.
 */
package com.lanvilor.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;

import animation.BarAnimator;
import com.andexert.library.RippleView;
import com.lanvilor.ShareFolderFragment;
import com.lanvilor.app.R;
import com.lanvilor.client.CloudItem;
import com.lanvilor.platform.CloudItemRepository;
import com.lanvilor.sdk.wrapper.utils.GoogleAnalyticsUtils;
import com.lanvilor.sdk.wrapper.utils.PackageUtils;
import com.lanvilor.utils.ViewUtils;

public class ShareFolderPrefs extends LinearLayout {

    public static final int ZERO_VALUE = 0;

    /**
     * Set by ShareFolderPrefs_ after inflation; bindClicks and the static handlers need them
     * non-null.
     */
    protected TextView folderLink;
    protected TextView copyLink;
    protected TextView shareLink;
    protected SwitchCompat folderAccessSwitch;
    protected RippleView folderAccess;
    protected RippleView folderPermissions;
    protected TextView folderPermissionsLabel;
    protected View folderPermissionsLayout;

    PrefsListener listener = null;
    CloudItem folder = null;

    /**
     * Defaults that getAccess and getPermissions return until loadFolder has read the folder.
     */
    FolderAccess access = FolderAccess.PUBLIC;
    FolderPermissions permissions = FolderPermissions.READ;

    private String folderId;

    /**
     * True once a permission is picked in the menu and cleared by setFolderId. It is read and
     * written under this object's lock because loadFolder runs on a background thread.
     */
    private boolean permissionsChosen = false;

    public ShareFolderPrefs(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Built once per panel, so bindClicks attaches the same instances each time it runs.
     */
    private View.OnClickListener accessClickListener =
            view -> onAccessClick(this, view);
    private View.OnClickListener permissionsClickListener =
            view -> onPermissionsMenuOpen(this, view);
    private View.OnClickListener copyClickListener =
            view -> onCopyClick(this, view);
    private View.OnClickListener shareClickListener =
            view -> onShareLinkClick(this, view);

    /**
     * Called by ShareFolderPrefs_.onViewChanged once every view has been looked up.
     */
    void bindClicks() {
        copyLink.setOnClickListener(copyClickListener);
        shareLink.setOnClickListener(shareClickListener);

        folderAccess.setOnClickListener(accessClickListener);
        folderPermissions.setOnClickListener(permissionsClickListener);
    }

    /**
     * Records the analytics event even when no listener is set.
     */
    public static void onShareLinkClick(ShareFolderPrefs prefs, View view) {
        GoogleAnalyticsUtils.getInstance().trackAppEvent("Folder settings", "Share link");

        if (prefs.listener != null) {
            ((ShareFolderFragment) prefs.listener).showAccessDialog();
        }
    }

    /**
     * Runs on a background thread via setFolderId, and a null folder leaves every field and view
     * unchanged. Example: access "public" and permissions "write" give PUBLIC and WRITE, but a
     * permission already picked in the menu is kept instead. The refresh task gets the context
     * cast to Activity, so the panel must sit in an Activity context.
     */
    public static void loadFolder(ShareFolderPrefs prefs) {
        prefs.folder = CloudItemRepository.getItemBySourceIdAndSync(
                prefs.folderId);

        if (prefs.folder != null) {
            prefs.access = ShareFolderPrefs.FolderAccess.fromString(
                    prefs.folder.getAccess());

            FolderPermissions loadedPermissions = ShareFolderPrefs.FolderPermissions.fromString(
                    prefs.folder.getPermissions());

            synchronized (prefs) {
                if (!prefs.permissionsChosen) {
                    prefs.permissions = loadedPermissions;
                }
            }

            PackageUtils.runInUIThread(new RefreshPrefsTask(prefs, (Activity) prefs.getContext()));
        }
    }

    /**
     * Animates the permission row's visibility when asked and otherwise sets it directly; either
     * way the row is visible only while the switch is checked.
     */
    static void setAccessChecked(ShareFolderPrefs prefs, boolean checked, boolean animate) {
        prefs.folderAccessSwitch.setChecked(checked);

        if (animate) {
            BarAnimator.animateVisibility(new View[]{prefs.folderPermissionsLayout},
                    checked,
                    100,
                    (ViewGroup) prefs.folderPermissionsLayout.getParent());
        } else {
            prefs.folderPermissionsLayout.setVisibility(checked ? View.VISIBLE : View.GONE);
        }
    }

    public static void onAccessClick(ShareFolderPrefs prefs, View view) {
        PackageUtils.runInUIThread(new ToggleSharingTask(prefs, ViewUtils.activityOf(prefs)));
    }

    public static void onCopyClick(ShareFolderPrefs prefs, View view) {
        PackageUtils.runInUIThread(new CopyLinkTask(prefs, ViewUtils.activityOf(prefs)));
    }

    /**
     * The popup is anchored on the permissions row, and the "none" entry is hidden so it cannot be
     * chosen from this menu.
     */
    public static void onPermissionsMenuOpen(ShareFolderPrefs prefs, View view) {
        PopupMenu permissions =
                new PopupMenu(prefs.getContext(),
                        prefs.folderPermissions, Gravity.FILL
        );

        permissions.getMenuInflater().inflate(
                R.menu.fragment_share_folder_permissions_menu,
                permissions.getMenu());

        MenuItem item = permissions.getMenu().findItem(R.id.menuPermissionsNone);

        if (item != null) {
            item.setVisible(false);
        }

        permissions.setOnMenuItemClickListener(menuItem -> onPermissionSelected(prefs, menuItem));
        permissions.show();
    }

    /**
     * Any item other than the edit entry maps to READ. Example: from READ, choosing edit sets
     * WRITE, marks the choice so a later load keeps it, logs the edit event, updates the label and
     * notifies the listener. Choosing the current value again changes nothing. Always returns
     * true, marking the click as handled.
     */
    public static boolean onPermissionSelected(ShareFolderPrefs prefs, MenuItem item) {
        FolderPermissions newPermissions =
                item.getItemId() == R.id.menuPermissionsEdit
                        ? FolderPermissions.WRITE : FolderPermissions.READ;

        if (!newPermissions.equals(prefs.permissions)) {
            synchronized (prefs) {
                prefs.permissions = newPermissions;
                prefs.permissionsChosen = true;
            }

            if (prefs.permissions == FolderPermissions.WRITE) {
                GoogleAnalyticsUtils.getInstance().trackAppEvent(
                        "Folder settings",
                        "Anyone with the link - Can edit");
            } else {
                GoogleAnalyticsUtils.getInstance().trackAppEvent(
                        "Folder settings",
                        "Anyone with the link - Can view");
            }

            ViewUtils.setText(prefs.folderPermissionsLabel, prefs.permissions.toLabel());

            if (prefs.listener != null) {
                ((ShareFolderFragment) prefs.listener).onPermissionsChanged(prefs.permissions);
            }
        }

        return true;
    }

    public CloudItem getFolder() {
        return folder;
    }

    public FolderAccess getAccess() {
        return access;
    }

    public FolderPermissions getPermissions() {
        return permissions;
    }

    public ShareFolderPrefs setListener(PrefsListener listener) {
        this.listener = listener;

        return this;
    }

    /**
     * Clears permissionsChosen before starting the load, so the new folder's own permissions are
     * applied. An empty id is stored, but nothing is loaded.
     */
    public ShareFolderPrefs setFolderId(String folderId) {
        this.folderId = folderId;

        if (!TextUtils.isEmpty(folderId)) {
            synchronized (this) {
                permissionsChosen = false;
            }
            PackageUtils.runInBackground(() -> loadFolder(this));
        }

        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        ViewUtils.cleanUp(this);
        super.onDetachedFromWindow();
    }

    /**
     * toString gives the lowercase string that fromString parses, and toLabel gives the localized
     * text shown in the panel.
     */
    public enum FolderPermissions {
        READ,
        WRITE,
        OWNER;

        private static final String READ_LABEL = "read";
        private static final String WRITE_LABEL = "write";
        private static final String OWNER_LABEL = "owner";

        @Override
        public String toString() {
            if (this == READ) {
                return READ_LABEL;
            } else if (this == WRITE) {
                return WRITE_LABEL;
            } else {
                return OWNER_LABEL;
            }
        }

        /**
         * Anything other than "read" or "write", including null, becomes OWNER.
         */
        public static FolderPermissions fromString(String value) {
            if (TextUtils.equals(value, READ_LABEL)) {
                return FolderPermissions.READ;
            } else {
                if (TextUtils.equals(value, WRITE_LABEL)) {
                    return FolderPermissions.WRITE;
                } else {
                    return FolderPermissions.OWNER;
                }
            }
        }

        public String toLabel() {
            if (this == READ) {
                return PackageUtils.getString(R.string.permission_view_label);
            } else if (this == WRITE) {
                return PackageUtils.getString(R.string.permission_edit_label);
            } else {
                return PackageUtils.getString(R.string.permission_owner_label);
            }
        }
    }

    public enum FolderAccess {
        PUBLIC,
        PRIVATE;

        private static final String PUBLIC_LABEL = "public";
        private static final String PRIVATE_LABEL = "private";

        @Override
        public String toString() {
            if (this == PUBLIC) {
                return PUBLIC_LABEL;
            } else {
                return PRIVATE_LABEL;
            }
        }

        /**
         * Anything other than "public", including null, becomes PRIVATE.
         */
        public static FolderAccess fromString(String value) {
            if (TextUtils.equals(value, PUBLIC_LABEL)) {
                return FolderAccess.PUBLIC;
            } else {
                return FolderAccess.PRIVATE;
            }
        }

        public String toLabel() {
            return this == PUBLIC ?
                    PackageUtils.getString(R.string.type_public_label) :
                    PackageUtils.getString(R.string.type_private_label);
        }
    }

    public interface PrefsListener {}
}
