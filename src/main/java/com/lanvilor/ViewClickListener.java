package com.lanvilor;

import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.lanvilor.app.ChangeSettingsFragment;
import com.lanvilor.app.R;
import com.lanvilor.reader.pdf.PaginationView;
import com.lanvilor.reader.views.NotificationBarView;
import com.lanvilor.share.view.DevicesView;
import com.lanvilor.views.ToolbarWithActionMode;

import app.dialogs.ChangeAvatarDialog;

/**
 * Dispatches a click according to type; target must be of the class that type expects, or the cast
 * throws.
 */
public final class ViewClickListener implements View.OnClickListener {
    public final int type;
    public final Object target;

    public ViewClickListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0: {
                // Type 0 opens the permissions popup on the invite screen.
                final InvitePeopleActivity user = (InvitePeopleActivity) this.target;

                PopupMenu menu = new PopupMenu(user, user.permissionText, Gravity.RIGHT);
                menu.getMenuInflater().inflate(R.menu.fragment_share_folder_permissions_menu,
                        menu.getMenu());

                MenuItem menuPermissionsNone =
                        menu.getMenu().findItem(R.id.menuPermissionsNone);
                // "None" is hidden, so only view or edit can be picked when inviting.
                if (menuPermissionsNone != null) {
                    menuPermissionsNone.setVisible(false);
                }

                menu.setOnMenuItemClickListener(item -> InvitePeopleActivity.selectPermission(user, item));
                menu.show();

                break;
            }
            case 1: {
                final ChangeSettingsFragment user = (ChangeSettingsFragment) this.target;
                ChangeSettingsFragment.openFolderPicker(user, view);
                break;
            }
            case 2: {
                final ChangeAvatarDialog user = (ChangeAvatarDialog) this.target;

                ChangeAvatarDialog.onGalleryClicked(user, view);

                break;
            }
            case 3: {
                final PaginationView user = (PaginationView) this.target;
                PaginationView.onCurrentPageClick(user, view);
                break;
            }
            case 4: {
                final NotificationBarView user = (NotificationBarView) this.target;
                NotificationBarView.runRejectAction(user, view);
                break;
            }
            case 5: {
                final DevicesView user = (DevicesView) this.target;
                DevicesView.onRefreshClicked(user, view);
                break;
            }
            // Any type other than 0–5, not just 6, is treated as a toolbar navigation click.
            default: {
                final ToolbarWithActionMode user = (ToolbarWithActionMode) this.target;
                ToolbarWithActionMode.onNavigationClick(user, view);
                break;
            }
        }
    }
}
