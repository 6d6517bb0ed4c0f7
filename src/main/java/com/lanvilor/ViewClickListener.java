/*
 * One click listener that dispatches on an integer type to the handler for its target object:
 * types 0 to 5 each expect a specific class, and any other value is treated as a toolbar
 * navigation click. The target must match the class its type expects, or the cast throws
 * ClassCastException. Types 1 to 5 and the default pass the target and the clicked view to a
 * static method on that class; type 0 instead builds the invite permission popup here.
 */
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
                final InvitePeopleActivity activity = (InvitePeopleActivity) this.target;

                // The popup is anchored to the activity's permission label with right gravity.
                PopupMenu menu = new PopupMenu(activity, activity.permissionText, Gravity.RIGHT);
                menu.getMenuInflater().inflate(R.menu.fragment_share_folder_permissions_menu,
                        menu.getMenu());

                // The None choice is hidden, so an invitation can only be given view or edit
                // access.
                MenuItem menuPermissionsNone =
                        menu.getMenu().findItem(R.id.menuPermissionsNone);
                if (menuPermissionsNone != null) {
                    menuPermissionsNone.setVisible(false);
                }

                // The chosen item goes to the activity's static selectPermission together with the
                // activity.
                menu.setOnMenuItemClickListener(item -> InvitePeopleActivity.selectPermission(activity, item));
                menu.show();

                break;
            }
            case 1: {
                final ChangeSettingsFragment fragment = (ChangeSettingsFragment) this.target;
                ChangeSettingsFragment.openFolderPicker(fragment, view);
                break;
            }
            case 2: {
                final ChangeAvatarDialog dialog = (ChangeAvatarDialog) this.target;

                ChangeAvatarDialog.onGalleryClicked(dialog, view);

                break;
            }
            case 3: {
                final PaginationView paginationView = (PaginationView) this.target;
                PaginationView.onCurrentPageClick(paginationView, view);
                break;
            }
            case 4: {
                final NotificationBarView barView = (NotificationBarView) this.target;
                NotificationBarView.runRejectAction(barView, view);
                break;
            }
            case 5: {
                final DevicesView devicesView = (DevicesView) this.target;
                DevicesView.onRefreshClicked(devicesView, view);
                break;
            }
            // Any type outside 0 to 5 lands here, so the target must then be a
            // ToolbarWithActionMode.
            default: {
                final ToolbarWithActionMode toolbar = (ToolbarWithActionMode) this.target;
                ToolbarWithActionMode.onNavigationClick(toolbar, view);
                break;
            }
        }
    }
}
